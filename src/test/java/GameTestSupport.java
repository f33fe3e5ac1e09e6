import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in the emulator's headless host, so that the MIDP classes work, then
 * stops its game thread: the tests run the frames themselves.
 */
public abstract class GameTestSupport
{
    @BeforeClass
    public static void startHost() throws Exception
    {
        if (GloftACRE.gameCanvas == null)
        {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "480", "320", "GloftACRE"});
        }

        GameCanvas.running = false;
        Thread.sleep(150);
    }

    /** Runs n frames with keys held (a mask of GameCanvas's key bits). */
    static void frames(int n, int keys)
    {
        for (int i = 0; i < n; i++)
        {
            GameCanvas.keysHeld = keys;
            GameCanvas.updateFrame();
        }

        GameCanvas.keysHeld = 0;
    }

    /** Presses the key codes for one frame. */
    static void press(int keyCode)
    {
        GameCanvas.instance.keyPressed(keyCode);
        GameCanvas.updateFrame();
        GameCanvas.instance.keyReleased(keyCode);
    }
}

/*
 * The test starts the GloftACRE MIDlet in MicroEmulator's headless host at 480x320, using the
 * system class loader so that the test and the MIDlet share static state. It checks that frames
 * advance on exactly one thread running GameCanvas.run. Pause and resume must keep the same canvas
 * and clear held keys, a key press must move the player, and destroyApp must stop the loop and let
 * that thread end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start job: the MIDlet in the emulator's headless host. */
public class StartTest
{
    /**
     * Counts live threads with GameCanvas.run anywhere on their stack; the break counts each
     * thread once.
     */
    private static int gameThreads()
    {
        int count = 0;

        for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext(); )
        {
            StackTraceElement[] stack = (StackTraceElement[]) it.next();

            for (int i = 0; i < stack.length; i++)
            {
                if (stack[i].getClassName().equals("GameCanvas") && stack[i].getMethodName().equals("run"))
                {
                    count++;
                    break;
                }
            }
        }

        return count;
    }

    @Test
    public void startRunsFramesUntilDestroyedAndAResumeGoesOnInTheSameThread() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "480", "320", "GloftACRE"});
        GameCanvas canvas = GloftACRE.gameCanvas;
        int frames = GameCanvas.frameCount;
        Thread.sleep(400);
        assertTrue(GameCanvas.frameCount > frames + 2);
        assertEquals(1, gameThreads());

        // A held key is set first, so the later 0 shows that the pause and resume cleared it.
        GameCanvas.keysHeld = 0x1000;
        GloftACRE.instance.pauseApp();
        GloftACRE.instance.startApp();
        assertSame(canvas, GloftACRE.gameCanvas);
        assertEquals(0, GameCanvas.keysHeld);
        assertEquals(1, gameThreads());

        // the host's hideNotify for the canvas that was already current comes after startApp
        for (int i = 0; i < 20 && !GameCanvas.paused; i++)
        {
            Thread.sleep(50);
        }

        int x = GameCanvas.player.posX;
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        Thread.sleep(400);
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        assertTrue(GameCanvas.player.posX > x);

        GloftACRE.instance.destroyApp(true);
        assertFalse(GameCanvas.running);

        // Polls for up to three seconds for the game thread to leave run.
        for (int i = 0; i < 30 && gameThreads() > 0; i++)
        {
            Thread.sleep(100);
        }

        assertEquals(0, gameThreads());
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet once in the emulator's headless host, so that the MIDP classes work, then
 * stops its game thread: the tests run the frames themselves.
 */
public abstract class GameTestSupport
{
    static final int LEFT = 0x1000;
    static final int RIGHT = 0x2000;
    static final int UP = 0x4000;
    static final int DOWN = 0x8000;

    @BeforeClass
    public static void startHost() throws Exception
    {
        // The host starts only once per JVM; later test classes find gameCanvas already set and
        // reuse the running MIDlet.
        if (GloftACRE.gameCanvas == null)
        {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "480", "320", "GloftACRE"});
        }

        // With the game thread stopped, the frames the tests run are the only ones that move the
        // game. The sleep gives the thread time to leave its loop first.
        GameCanvas.running = false;
        Thread.sleep(150);
    }

    /** Runs n frames with keys held (a mask of GameCanvas's key bits). */
    static void frames(int n, int keys)
    {
        for (int i = 0; i < n; i++)
        {
            // The mask is set again before every frame, then cleared after the last one so held
            // keys never carry into the next call.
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

    /** Walks right, while the game is in play, until the player's x passes x. */
    static void walkTo(int x)
    {
        // This stops after at most 300 frames, or as soon as play (state 8) ends, so a death or a
        // level end cannot make it loop for ever.
        for (int i = 0; i < 300 && GameCanvas.player.posX < x && GameCanvas.gameState == 8; i++)
        {
            frames(1, RIGHT);
        }
    }

    /** The player's health. */
    static int hp()
    {
        return Actor.playerStats[1];
    }

    /** The player falls from (x, y). */
    static void drop(Actor player, int x, int y)
    {
        player.posX = x;
        player.posY = y;
        player.speedX = 0;
        player.setCell(47);
    }

    /** Calls a private method of Actor: an Integer argument stands for an int, a Boolean for a boolean. */
    static Object call(Actor actor, String name, Object... args) throws Exception
    {
        Class<?>[] types = new Class<?>[args.length];

        for (int i = 0; i < args.length; i++)
        {
            // getDeclaredMethod matches exact parameter types, so an Integer or Boolean is taken
            // as the primitive. Any other argument goes by its own class, so no argument may be
            // null.
            types[i] = args[i] instanceof Boolean ? boolean.class : args[i] instanceof Integer ? int.class : args[i].getClass();
        }

        Method method = Actor.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(actor, args);
    }

    /** A private field of Actor (of actor, or static when actor is null). */
    static Field field(String name) throws Exception
    {
        Field field = Actor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

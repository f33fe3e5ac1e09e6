/*
 * The tests check how GameCanvas.playSound, startTrack and stopMusic queue sound events and how a
 * frame carries them out. They read and set SoundManager's private static state by reflection: the
 * players, playState, playingSound and playPriority arrays, the event queue with its head and
 * count, and the private prepareSound and wrapIndex methods. Only slot 0 of each per-channel array
 * is checked. silence() runs before each test so that every test starts with nothing queued and
 * channel 0 released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * The sounds: the actors' GameCanvas.playSound and stopMusic queue events that
 * SoundManager.update plays through MMAPI. The tests run on the silent stand-in audio device in
 * stubs/ where the machine has none.
 */
public class SoundTest extends GameTestSupport
{
    /**
     * Reads a declared field by reflection; setAccessible lets private fields be read, and a null
     * owner reads a static one.
     */
    private static Object field(Class type, Object owner, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object sound(String name) throws Exception
    {
        return field(SoundManager.class, null, name);
    }

    /**
     * Invokes a static SoundManager method with a null receiver; types must match the declared
     * parameters exactly (int.class, not Integer.class), and invoke unboxes the Integer arguments.
     */
    private static Object call(String name, Class[] types, Object[] args) throws Exception
    {
        Method m = SoundManager.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** An empty queue and no player. */
    @Before
    public void silence()
    {
        GameCanvas.stopMusic();
        SoundManager.update();
    }

    @Test
    public void playSoundStartsAPlayerOnTheFrameAndStopMusicReleasesIt() throws Exception
    {
        GameCanvas.playSound(15);
        // The event only takes effect when the frame runs SoundManager, so the checks come after
        // updateFrame.
        GameCanvas.updateFrame();
        Player player = ((Player[]) sound("players"))[0];
        assertNotNull(player);
        assertEquals(2, ((int[]) sound("playState"))[0]);
        assertEquals(15, ((int[]) sound("playingSound"))[0]);

        GameCanvas.stopMusic();
        GameCanvas.updateFrame();
        assertNull(((Player[]) sound("players"))[0]);
        assertEquals(0, ((int[]) sound("playState"))[0]);
        assertEquals(-1, ((int[]) sound("playingSound"))[0]);
    }

    @Test
    public void aRequestOfLargerPriorityValueThanThePlayingSoundIsDropped() throws Exception
    {
        ((int[]) sound("playState"))[0] = 2;
        ((int[]) sound("playPriority"))[0] = 0;
        // Channel 0 is made to look busy with priority 0; a request of priority 1 is dropped, and
        // priority 0 is accepted.
        Class[] types = {int.class, int.class, int.class};
        call("prepareSound", types, new Object[] {0, 15, 1});
        assertNull(((Player[]) sound("players"))[0]);
        assertEquals(-1, ((int[]) sound("playingSound"))[0]);

        call("prepareSound", types, new Object[] {0, 15, 0});
        assertNotNull(((Player[]) sound("players"))[0]);
        assertEquals(15, ((int[]) sound("playingSound"))[0]);
    }

    @Test
    public void aRepeatedEventCancelsTheQueuedOneOfItsTypeUnlessItOutranksTheNewPlay() throws Exception
    {
        int[] queue = (int[]) sound("eventQueue");
        // The head is read before the four calls, so their events occupy the next four slots in
        // order; each event takes five ints with its type first, and the slot index wraps after
        // seven.
        int head = ((int[]) sound("queueHead"))[0];
        GameCanvas.startTrack(13);
        GameCanvas.playSound(14);
        GameCanvas.stopMusic();
        GameCanvas.stopMusic();
        int[] types = new int[4];

        for (int i = 0; i < 4; i++)
        {
            types[i] = queue[((head + i) % 7) * 5];
        }

        // The track (priority 0) is kept from the sound's priority 1; the first stop is cancelled.
        assertEquals("[3, 3, 0, 4]", java.util.Arrays.toString(types));
        assertEquals(4, ((int[]) sound("queueCount"))[0]);
    }

    @Test
    public void wrapIndexBringsSlotsIntoTheSevenOfTheQueue() throws Exception
    {
        Class[] types = {int.class};
        // wrapIndex keeps the result in 0..6 even for negative slots: 8 gives 1 and -1 gives 6,
        // where Java's % would give -1.
        assertEquals(1, call("wrapIndex", types, new Object[] {8}));
        assertEquals(6, call("wrapIndex", types, new Object[] {-1}));
    }
}

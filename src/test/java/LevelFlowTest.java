/*
 * Walks the player right through level 82: a treasure runs two queued scripts, a clock runs
 * between two triggers, a counter rises while walking, and the level end leads to level 83. A
 * second test lets the clock run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Scripts of treasure, the timed run, the tallies, and the level's end. */
public class LevelFlowTest extends GameTestSupport
{

    @Before
    public void level()
    {
        GameCanvas.loadLevel(82);
    }

    @Test
    public void treasureRunsItsScriptTheClockRunsBetweenTriggersAndTheLevelEnds()
    {
        Actor target = GameCanvas.findEntity(10);
        walkTo(105);
        frames(1, 0);
        // both scripts ran, in the order they were queued: set, then clear flag 0x20
        assertEquals(0, target.flags & 0x20);
        assertEquals(2, GameCanvas.progress);

        GameCanvas.findEntity(31).state = 2;
        walkTo(200);
        frames(1, 0);
        assertTrue(GameCanvas.timerActive);
        long left = GameCanvas.timeLeft;
        frames(4, 0);
        // While the clock runs, each frame takes FRAME_MS off timeLeft.
        assertEquals(left - 4 * GameCanvas.FRAME_MS, GameCanvas.timeLeft);
        assertEquals(5, GameCanvas.stageMode);

        walkTo(400);
        frames(1, 0);
        assertFalse(GameCanvas.timerActive);

        int time = GameCanvas.counters[2];
        walkTo(600);
        assertTrue(GameCanvas.counters[2] > time);
        frames(2, 0);
        // 15 is the level-end state. After 12 frames, a '5' press starts level 83 in play state 8.
        assertEquals(15, GameCanvas.gameState);
        frames(12, 0);
        press('5');
        assertEquals(83, GameCanvas.level);
        assertEquals(8, GameCanvas.gameState);
    }

    @Test
    public void theClockRunningOutFailsTheRun()
    {
        // With entity 30 gone and two frames left on the clock, the first frame still plays (8).
        // The second runs out, giving state 12 and stopping the clock.
        GameCanvas.removeEntity(GameCanvas.findEntity(30));
        GameCanvas.timerActive = true;
        GameCanvas.timeLeft = 2 * GameCanvas.FRAME_MS;
        frames(1, 0);
        assertEquals(8, GameCanvas.gameState);
        frames(1, 0);
        assertEquals(12, GameCanvas.gameState);
        assertFalse(GameCanvas.timerActive);
    }
}

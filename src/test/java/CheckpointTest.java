/*
 * Runs level 80 through its checkpoints and checks what reaches saveData and the records. Each
 * test starts from an empty 48-value saveData and a zero changeCount, then walks the player to x
 * 300 so a checkpoint stores. One test rebuilds GameCanvas to load the checkpoint back; the other
 * two read saveData directly or call loadCheckpoint.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** Checkpoints: what they store lasts in the record store and the game goes on from it. */
public class CheckpointTest extends GameTestSupport
{

    @Before
    public void level()
    {
        GameCanvas.saveData = new short[48];
        GameCanvas.changeCount = 0;
        GameCanvas.loadLevel(80);
    }

    @Test
    public void aStartedGameGoesOnFromTheCheckpointWithWhatItStored()
    {
        walkTo(150);
        frames(10, 0);
        // Pressing and releasing '5' one frame apart sets the second dirty flag, which the restart
        // must bring back.
        GameCanvas.instance.keyPressed('5');
        frames(1, 0);
        GameCanvas.instance.keyReleased('5');
        frames(10, 0);
        assertEquals(1, GameCanvas.dirtyFlags[1]);
        GameCanvas.score = 1234;
        walkTo(300);
        frames(10, 0);
        // A rising changeCount shows that the checkpoint at 300 wrote to the record store.
        assertTrue(GameCanvas.changeCount > 0);

        // the game starts again: everything comes from the record store
        GameCanvas.saveData = new short[48];
        // records holds 14 values per record, so it is cleared to the same size.
        GameCanvas.records = new short[GameCanvas.recordCount * 14];
        GameCanvas.dirtyFlags = new int[GameCanvas.recordCount];
        GameCanvas.score = 0;
        new GameCanvas(GloftACRE.instance, Display.getDisplay(GloftACRE.instance));

        assertEquals(80, GameCanvas.level);
        assertEquals(300, GameCanvas.player.posX);
        assertEquals(199, GameCanvas.player.posY);
        assertEquals(1234, GameCanvas.score);
        assertNull(GameCanvas.findEntity(4));
        assertNull(GameCanvas.findEntity(7));
        assertNotNull(GameCanvas.findEntity(8));
        assertEquals(1, GameCanvas.dirtyFlags[1]);
        // Index 14 is the first value of record 1, at 14 values per record.
        assertEquals(-99, GameCanvas.records[14]);
    }

    @Test
    public void theStoredLevelOnlyRisesAndValuesKeepSixteenBits()
    {
        GameCanvas.saveData[14] = 85;
        GameCanvas.score = 70000;
        walkTo(300);
        frames(10, 0);
        // The stored level of 85 stays because the checkpoint's level, 80, is lower.
        assertEquals(85, GameCanvas.readValue(GameCanvas.saveData, 14));
        // Only the low 16 bits of 70000 are kept: 70000 - 65536 = 4464.
        assertEquals((short) 70000, GameCanvas.readValue(GameCanvas.saveData, 28));

        GameCanvas.saveData[14] = 3;
        // Reloaded so the checkpoint at 300 is reached again, this time over a stored level of 3,
        // which is below 80.
        GameCanvas.loadLevel(80);
        walkTo(300);
        frames(10, 0);
        assertEquals(80, GameCanvas.readValue(GameCanvas.saveData, 14));
    }

    @Test
    public void objectsWithHealthMinus98AreNotStored()
    {
        GameCanvas.findEntity(8).health = -98;
        walkTo(300);
        frames(10, 0);
        // Loading the checkpoint back leaves entity 8 out, while the player is still rebuilt.
        GameCanvas.loadCheckpoint();
        assertNull(GameCanvas.findEntity(8));
        assertNotNull(GameCanvas.player);
    }
}

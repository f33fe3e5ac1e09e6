/*
 * Checks GameCanvas.updateCamera on level 90. Each test sets the player's position and the static
 * camera inputs, calls updateCamera, then reads cameraX, cameraY and cameraBounds. The expected
 * values imply a 480 by 320 view that is centred on the player and clamped to the level's edges or
 * to a barrier's limit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The camera centres on the player within the level and the barriers' limits. */
public class CameraRulesTest extends GameTestSupport
{
    Actor player;

    @Before
    public void level()
    {
        GameCanvas.loadLevel(90);
        player = GameCanvas.player;
    }

    @Test
    public void centresOnThePlayerAndStopsAtTheLevelEdges()
    {
        player.posX = 400;
        player.posY = 200;
        GameCanvas.updateCamera();
        // 160 is 400 minus 240, half the 480 wide view.
        assertEquals(160, GameCanvas.cameraX);
        // 12 rows of 20 pixels leave 240 - 320 < 0 below: the top edge wins
        assertEquals(0, GameCanvas.cameraY);
        // Left, top, right, bottom: a 480 by 320 view from (160, 0).
        assertArrayEquals(new int[] {160, 0, 640, 320}, GameCanvas.cameraBounds);

        player.posX = 100;
        GameCanvas.updateCamera();
        assertEquals(0, GameCanvas.cameraX);

        player.posX = 790;
        GameCanvas.updateCamera();
        // Clamped at the right: an 800 wide level minus the 480 wide view.
        assertEquals(800 - 480, GameCanvas.cameraX);
    }

    @Test
    public void aBarriersRightLimitTakesThePlaceOfTheLevelsEdge()
    {
        player.posX = 400;
        GameCanvas.limitRight = 500;
        GameCanvas.updateCamera();
        // 500 - 480 = 20, well short of the unclamped 160, so the limit stands in for the level's
        // right edge.
        assertEquals(20, GameCanvas.cameraX);
        // GameCanvas fields are static and outlive this test, so the limit is set back for the
        // other tests.
        GameCanvas.limitRight = 0;
    }

    @Test
    public void aCameraZoneShiftsTheCameraByItsOffset()
    {
        player.posX = 400;
        GameCanvas.targetCameraX = player.posX + 60;
        GameCanvas.updateCamera();
        // 460 - 240 = 220.
        assertEquals(220, GameCanvas.cameraX);
        player.posX = 420;
        GameCanvas.updateCamera();
        // 420 + 60 - 240 = 240: the 60 pixel offset moves with the player rather than staying at
        // the fixed target 460.
        assertEquals(240, GameCanvas.cameraX);
    }

    @Test
    public void aQuakeShakesTheCameraUntilItsTimerEnds()
    {
        player.posX = 400;
        player.posY = 400;
        GameCanvas.mapHeight = 40;
        GameCanvas.quakeTimer = 4;
        // Half the 320 high view above the player; with 40 rows of 20 pixels no edge clamps it.
        int still = 400 - 160;
        boolean moved = false;

        for (int i = 0; i < 4; i++)
        {
            GameCanvas.updateCamera();
            moved |= GameCanvas.cameraY != still;
        }

        assertTrue(moved);
        GameCanvas.updateCamera();
        // On the fifth update the timer has run out and the camera is back at rest.
        assertEquals(still, GameCanvas.cameraY);
    }
}

/*
 * Loads level 90 and drives the player with held keys: he walks right, jumps and lands back on the
 * floor. He then falls into a pit, and after a restart he stands at his starting x again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level job: the loader and the loop run the player with the keys. */
public class LevelPlayTest extends GameTestSupport
{

    @Test
    public void playerWalksJumpsLandsAndGoesOnAfterFallingOut()
    {
        GameCanvas.loadLevel(90);
        Actor player = GameCanvas.player;
        int startX = player.posX;
        int floorY = player.posY;
        assertEquals(8, GameCanvas.gameState);

        frames(20, RIGHT);
        assertTrue(player.posX > startX + 100);
        assertEquals(floorY, player.posY);

        frames(10, 0);
        press(-1);
        int top = player.posY;

        for (int i = 0; i < 30; i++)
        {
            GameCanvas.updateFrame();
            // y grows downward, so the smallest y is the top of the jump.
            top = Math.min(top, player.posY);
        }

        assertTrue(top < floorY - 20);
        assertEquals(floorY, player.posY);

        // over the pit of columns 20 to 22
        player.posX = 430;
        player.posY = 200;
        frames(60, 0);
        // State 12 follows the fall. After 12 frames, fire (-5) resumes play in state 8.
        assertEquals(12, GameCanvas.gameState);

        frames(12, 0);
        press(-5);
        assertEquals(8, GameCanvas.gameState);
        assertEquals(startX, GameCanvas.player.posX);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the enemies and objects rest on: how an enemy rates the player (threatLevel), when
 * an actor stands against a wall (canTurn), the rope's swing (updateRope) and the tiles an
 * object writes (markTiles). They are private, so they are called by reflection.
 */
public class KindRulesTest extends GameTestSupport
{
    Actor player;
    Actor enemy;

    @Before
    public void level()
    {
        GameCanvas.loadLevel(95);
        player = GameCanvas.player;
        // the patrolling enemy at (300, 201), 20 x 40, facing right
        enemy = GameCanvas.findEntity(2);
        // The box is refreshed so that it matches the enemy's position before threatLevel reads
        // it.
        enemy.getBounds();
    }

    int threat(int dx, int dy) throws Exception
    {
        // Offsets are from the enemy's position. The player's box is refreshed too, since the
        // attack-box case reads it.
        player.posX = enemy.posX + dx;
        player.posY = enemy.posY + dy;
        player.getBounds();
        return (Integer) call(enemy, "threatLevel");
    }

    @Test
    public void threatLevelRatesThePlayerByWhereHeIsSeen() throws Exception
    {
        // in front on its level: near, mid, far, out of sight
        assertEquals(5, threat(70, 0));
        assertEquals(2, threat(106, 0));
        assertEquals(1, threat(177, 0));
        assertEquals(0, threat(178, 0));
        // behind it, or out of the band from one body height above to 20 below
        assertEquals(0, threat(-30, 0));
        assertEquals(0, threat(30, 20));
        assertEquals(0, threat(30, -41));
        // just above its head, in front
        assertEquals(7, threat(10, -30));
        // more than 13 above: not near
        assertEquals(2, threat(50, -20));
        // a fighting player (mode 3) a bit further is rated 4
        enemy.state = 3;
        assertEquals(4, threat(80, 0));
        enemy.state = 0;
        // his attack box on it
        player.setCell(74);
        assertEquals(6, threat(-20, 0));
    }

    @Test
    public void canTurnTellsAnActorThatAWallIsOnTheSideItMovesOrFaces() throws Exception
    {
        // against the wall at x 600 on the right
        player.posX = 589;
        player.posY = 199;
        // After each move, advance(true) runs before canTurn is asked. canTurn goes by the sign of
        // speedX while moving, and by facingLeft when speedX is 0.
        call(player, "advance", Boolean.TRUE);
        player.speedX = 100;
        assertTrue((Boolean) call(player, "canTurn"));
        player.speedX = -100;
        assertFalse((Boolean) call(player, "canTurn"));
        player.speedX = 0;
        player.facingLeft = false;
        assertTrue((Boolean) call(player, "canTurn"));
        player.facingLeft = true;
        assertFalse((Boolean) call(player, "canTurn"));
        // against its other side, moving left
        player.posX = 630;
        call(player, "advance", Boolean.TRUE);
        player.speedX = -100;
        assertTrue((Boolean) call(player, "canTurn"));
        // against the level's left wall: the first two columns never count
        player.posX = 30;
        call(player, "advance", Boolean.TRUE);
        assertFalse((Boolean) call(player, "canTurn"));
    }

    @Test
    public void theRopeSwingsLikeAPendulumLosingAnEighthAtTheBottom() throws Exception
    {
        GameCanvas.loadLevel(98);
        Actor rope = GameCanvas.findEntity(6);
        // swinging right: the angle moves by twice the push, and the push is pulled back by
        // twice the sine of the new angle (4 degrees)
        field("groundState").setInt(rope, 1);
        field("swingAngle").setInt(rope, 0);
        field("swingSpeed").setInt(rope, 512);
        call(rope, "updateRope");
        assertEquals(1024, field("swingAngle").getInt(rope));
        assertEquals(512 - 2 * GameCanvas.sinDeg(4), field("swingSpeed").getInt(rope));

        // crossing the bottom from the left costs an eighth of the push
        field("groundState").setInt(rope, -1);
        field("swingAngle").setInt(rope, -100);
        field("swingSpeed").setInt(rope, 800);
        call(rope, "updateRope");
        assertEquals(1500, field("swingAngle").getInt(rope));
        int pulled = 800 - 2 * GameCanvas.sinDeg(5);
        assertEquals(pulled - (pulled >> 3), field("swingSpeed").getInt(rope));

        // the swing is held at 80 degrees, where the push ends
        field("swingAngle").setInt(rope, 20400);
        field("swingSpeed").setInt(rope, 800);
        call(rope, "updateRope");
        assertEquals(20480, field("swingAngle").getInt(rope));
        assertEquals(0, field("swingSpeed").getInt(rope));

        // a small swing to the right comes to rest
        field("swingAngle").setInt(rope, 100);
        call(rope, "updateRope");
        assertEquals(0, field("swingAngle").getInt(rope));

        // a rope let go (-1) no longer moves
        rope.state = -1;
        field("swingAngle").setInt(rope, 5000);
        call(rope, "updateRope");
        assertEquals(5000, field("swingAngle").getInt(rope));
    }

    @Test
    public void markTilesWritesTheTilesWhoseCentreIsInTheArea() throws Exception
    {
        // x 315..340 holds only the centre of column 16 (x 320..339), y 170..190 only row 9's
        call(enemy, "markTiles", new int[] {315, 170, 340, 190}, Boolean.FALSE);
        assertEquals(20, GameCanvas.getTile(16, 9));
        assertEquals(0, GameCanvas.getTile(15, 9));
        assertEquals(0, GameCanvas.getTile(17, 9));
        assertEquals(0, GameCanvas.getTile(16, 8));
        // The same area with true clears what the call before wrote.
        call(enemy, "markTiles", new int[] {315, 170, 340, 190}, Boolean.TRUE);
        assertEquals(0, GameCanvas.getTile(16, 9));
        // an item breaking (kind 3, action 30) writes 2 instead
        Actor item = new Actor(new short[] {3, 50, 100, 199, 0, 30, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0});
        call(item, "markTiles", new int[] {80, 150, 120, 190}, Boolean.FALSE);
        assertEquals(2, GameCanvas.getTile(4, 8));
        assertEquals(2, GameCanvas.getTile(5, 9));
        assertEquals(0, GameCanvas.getTile(6, 9));
    }
}

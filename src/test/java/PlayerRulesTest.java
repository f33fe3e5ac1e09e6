import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the player's jobs rest on: the tiles computeCollisionFlags samples and the depths it
 * gives, the snapping rules of applyAnchors, and the cooldown of applyHitCost.
 */
public class PlayerRulesTest extends GameTestSupport
{
    Actor player;

    @Before
    public void level()
    {
        // open ground at cols 5-28, top row 12
        GameCanvas.loadLevel(91);
        player = GameCanvas.player;
    }

    /** computeCollisionFlags for the player with feet at (x, 239): the foot row is 12. */
    int depth(int x, int footTile) throws Exception
    {
        player.posX = x;
        player.posY = 239;
        // Columns are 20 px wide, so x / 20 is the player's column.
        GameCanvas.setTile(x / 20, 12, footTile);
        return ((Integer) call(player, "computeCollisionFlags")).intValue();
    }

    @Test
    public void collisionFlagsSampleTheColumnAtTopAndFeetAndTheSidesOfTheFootRow() throws Exception
    {
        // the player's box is rows 9 (its top pixel) to 11; col 11
        GameCanvas.setTile(11, 9, 5);
        GameCanvas.setTile(11, 10, 6);
        GameCanvas.setTile(11, 11, 7);
        GameCanvas.setTile(10, 12, 18);
        GameCanvas.setTile(12, 12, 19);
        GameCanvas.setTile(11, 13, 22);

        // x 225 is column 11.
        assertEquals(0, depth(225, 21));
        assertEquals(5, field("headTile").get(null));
        assertEquals(6, field("belowHeadTile").get(null));
        assertEquals(7, field("aboveFootTile").get(null));
        assertEquals(21, Actor.footTile);
        assertEquals(22, field("underFootTile").get(null));
        assertEquals(18, field("footLeftTile").get(null));
        assertEquals(19, field("footRightTile").get(null));
        assertTrue(Actor.onGround);

        // a solid tile (10 or more) over the foot tile moves the foot a row up: 20 deeper
        GameCanvas.setTile(11, 11, 10);
        assertEquals(20, depth(225, 21));
        assertEquals(10, Actor.footTile);
        assertEquals(21, field("underFootTile").get(null));

        // under 10 (7 aside) the feet find no ground
        GameCanvas.setTile(11, 11, 0);
        assertEquals(0, depth(225, 9));
        assertFalse(Actor.onGround);
        // tile 18 is ground for the depth, but not for standing
        assertEquals(0, depth(225, 18));
        assertFalse(Actor.onGround);
    }

    @Test
    public void slopeTilesGiveTheDepthOfTheirSurfaceAtX() throws Exception
    {
        // x 226 is 6 px into its column: half of it is 3
        assertEquals(-3, depth(226, 14));
        assertEquals(-13, depth(226, 15));
        assertEquals(-17, depth(226, 16));
        assertEquals(-7, depth(226, 17));
        assertEquals(-6, depth(226, 12));
        assertEquals(-14, depth(226, 13));
        // 24-27 are 14-17 five pixels lower, and so are 14-17 while the player slides (29)
        assertEquals(-8, depth(226, 24));
        player.setCell(29);
        assertEquals(-8, depth(226, 14));
    }

    /** applyAnchors from standing (0) with the box at x 37-57, y 175-215 (feet at 215). */
    Actor anchor(int id, int flags) throws Exception
    {
        // x 47 is in column 2 (40..59), and the feet at 215 are in row 10 (200..219).
        player.setCell(0);
        player.posX = 47;
        player.posY = 215;
        player.getBounds();
        call(player, "applyAnchors", Integer.valueOf(id), Integer.valueOf(flags));
        return player;
    }

    @Test
    public void anchorsSnapToColumnsRowsAndBoxEdges() throws Exception
    {
        // 0x8 moves x to the centre of its column (50); 0x800 and 0x1000 move it to the box's left
        // and right edges.
        assertEquals(50, anchor(0, 8).posX);
        assertEquals(37, anchor(0, 0x800).posX);
        assertEquals(57, anchor(0, 0x1000).posX);
        // 0x2000 puts the feet on 199, the last pixel of the row above; 0x4000 puts them on 219,
        // the last of their own row; 0x40 puts them on the box's top.
        assertEquals(199, anchor(0, 0x2000).posY);
        assertEquals(219, anchor(0, 0x4000).posY);
        assertEquals(175, anchor(0, 0x40).posY);
        assertEquals(210, anchor(0, 0x10).posY);
        // 0x10 runs after the other vertical rules: 199 becomes 190
        assertEquals(190, anchor(0, 0x2010).posY);

        // bit 1 clear: the cell (163, 30 px wide ahead) is set first and its box is used; set:
        // the box held before, then the cell
        assertEquals(67, anchor(163, 0x1000).posX);
        assertEquals(163, player.action);
        assertEquals(57, anchor(164, 0x1001).posX);
        assertEquals(164, player.action);
    }

    @Test
    public void aHitCostsOnceUntilThreePlayerFramesHavePassed() throws Exception
    {
        // Kind 27 costs 3 for character 0: 12 leaves 9.
        Actor hazard = new Actor();
        hazard.kind = 27;
        int hits = GameCanvas.counters[3];
        assertEquals(12, Actor.playerStats[1]);
        assertEquals(Boolean.TRUE, call(null, "applyHitCost", hazard));
        assertEquals(9, Actor.playerStats[1]);
        // A second hit in the same frame costs nothing and returns false.
        assertEquals(Boolean.FALSE, call(null, "applyHitCost", hazard));
        assertEquals(9, Actor.playerStats[1]);
        // a hit that costs health is counted
        assertEquals(hits + 1, GameCanvas.counters[3]);

        // Two frames are fewer than the three the cooldown needs, so the hit still costs nothing.
        frames(2, 0);
        assertEquals(Boolean.FALSE, call(null, "applyHitCost", hazard));
    }
}

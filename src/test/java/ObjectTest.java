import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level objects through Actor's update when the player meets them: traps, items and
 * treasure, the lever, the launcher and the bomb, the rope, and what carries the player (the
 * balance, the carrier and the platforms).
 */
public class ObjectTest extends GameTestSupport
{

    /** The player stands at x with full health. */
    static void place(Actor player, int x)
    {
        player.posX = x;
        player.posY = 199;
        player.speedX = 0;
        player.setCell(0);
        // playerStats[1] is the health that hp() reads; 12 is full.
        Actor.playerStats[1] = 12;
    }

    /** Walks right until the player's action is action, at most n frames. */
    static void walkUntil(Actor player, int action, int n)
    {
        for (int i = 0; i < n && player.action != action; i++)
        {
            frames(1, RIGHT);
        }
    }

    @Test
    public void aTrapHurtsOnceAndAHazardHurtsAndPushesOut()
    {
        GameCanvas.loadLevel(97);
        Actor player = GameCanvas.player;
        Actor trap = GameCanvas.findEntity(2);
        Actor hazard = GameCanvas.findEntity(3);
        place(player, 170);
        walkUntil(player, 12, 10);
        // three times the usual cost (3 for character 0)
        assertEquals(3, hp());
        assertEquals(1, trap.action);
        // With health full again, eight more frames show that the sprung trap (action 1) costs
        // nothing more while he walks past its box.
        Actor.playerStats[1] = 12;
        frames(8, RIGHT);
        assertEquals(12, hp());
        assertTrue(player.posX > trap.bounds[2]);

        place(player, 270);
        walkUntil(player, 12, 10);
        // The hazard costs the usual 3: 12 leaves 9.
        assertEquals(9, hp());
        frames(8, 0);
        assertTrue(player.bounds[2] < hazard.bounds[0]);
    }

    @Test
    public void itemsAndTreasureAreTakenWhenThePlayerMeetsThem()
    {
        GameCanvas.loadLevel(97);
        Actor player = GameCanvas.player;
        // the spring throws him up and along his facing
        place(player, 370);
        walkUntil(player, 24, 10);
        assertEquals(24, player.action);
        // Speeds are in 256ths of a pixel per frame, so 4 << 8 is 4 px per frame.
        assertEquals(4 << 8, player.speedX);
        assertEquals(5, GameCanvas.findEntity(4).action);
        int y = player.posY;
        frames(2, 0);
        assertTrue(player.posY < y - 30);

        // the relic is taken (44) and goes
        place(player, 470);
        Actor relic = GameCanvas.findEntity(5);
        // This stops as soon as the relic leaves action 43.
        for (int i = 0; i < 10 && relic.action == 43; i++)
        {
            frames(1, RIGHT);
        }

        assertEquals(44, relic.action);
        frames(10, 0);
        assertNull(GameCanvas.findEntity(5));

        // the coin goes when he has stepped off it
        place(player, 585);
        frames(3, RIGHT);
        // After three frames the coin is still there; five more take it away.
        assertTrue(GameCanvas.findEntity(6) != null);
        frames(5, RIGHT);
        assertNull(GameCanvas.findEntity(6));

        // treasure 0 turns enabled on and goes
        Actor.enabled = false;
        place(player, 665);
        frames(3, RIGHT);
        assertTrue(Actor.enabled);
        assertNull(GameCanvas.findEntity(7));

        // treasure 4 without goods ends the level
        place(player, 1680);
        frames(3, RIGHT);
        assertEquals(15, GameCanvas.gameState);
    }

    @Test
    public void aBlockSettlesIntoTheFloorAndThePlayerStandsOnIt()
    {
        GameCanvas.loadLevel(97);
        Actor player = GameCanvas.player;
        Actor block = GameCanvas.findEntity(16);
        frames(5, 0);
        // it rests one pixel into the floor row (37) and its own tile turns solid
        assertEquals(37, block.action);
        assertEquals(201, block.posY);
        assertEquals(20, GameCanvas.getTile(80, 9));
        // Dropped on column 80 (x 1600), he lands on the block's tile.
        drop(player, 1600, 100);
        frames(15, 0);
        assertEquals(179, player.posY);
    }

    @Test
    public void theLeverWorkedOnTheGaugesBeatOpensTheGate()
    {
        GameCanvas.loadLevel(97);
        Actor player = GameCanvas.player;
        Actor lever = GameCanvas.findEntity(10);
        Actor gauge = GameCanvas.findEntity(11);
        Actor gate = GameCanvas.findEntity(12);
        // the box before it says the lever is worked facing right
        place(player, 785);
        frames(3, RIGHT);
        assertNull(GameCanvas.findEntity(9));
        assertTrue(Actor.enabled);
        assertEquals(121, gate.action);

        // the left soft key braces him at the lever (240) and runs the gauge (1)
        place(player, 865);
        frames(2, 0);
        // -6 is the left soft key (mask 0x20000).
        press(-6);
        assertEquals(240, player.action);
        frames(1, 0);
        assertEquals(1, gauge.action);

        // a press off the beat misses (241) and the lever stays
        while (gauge.frameIndex > 3)
        {
            frames(1, 0);
        }

        press(-5);
        assertEquals(241, player.action);
        assertSame(lever, GameCanvas.findEntity(10));
        assertTrue(Actor.enabled);

        // a press on the beat (past part 3) works it: the gate opens (123, then 122)
        while (gauge.frameIndex <= 3)
        {
            frames(1, 0);
        }

        press(-5);
        assertNull(GameCanvas.findEntity(10));
        assertFalse(Actor.enabled);
        frames(1, 0);
        assertEquals(123, gate.action);
        frames(10, 0);
        assertEquals(122, gate.action);
    }

    @Test
    public void theLauncherThrowsThePlayerAndTheBombBlastHurtsAround()
    {
        GameCanvas.loadLevel(97);
        Actor player = GameCanvas.player;
        Actor launcher = GameCanvas.findEntity(13);
        // held (236) at its box while it winds up (233), then thrown (24) the way it faces
        place(player, 1170);
        walkUntil(player, 236, 10);
        assertEquals(233, launcher.action);
        // He is held at the launcher's left edge.
        assertEquals(launcher.bounds[0], player.posX);
        frames(1, 0);
        assertEquals(236, player.action);
        walkUntil(player, 24, 10);
        assertEquals(235, launcher.action);
        assertFalse(player.facingLeft);
        // 2275 is about 8.9 px per frame.
        assertEquals(2275, player.speedX);
        int y = player.posY;
        frames(2, 0);
        assertTrue(player.posY < y - 20);

        // lit, the bomb blasts (14): it hurts the player and downs the enemy next to it
        Actor bomb = GameCanvas.findEntity(14);
        Actor enemy = GameCanvas.findEntity(15);
        place(player, 1370);
        // Cell 13 lights the bomb; it blasts (14) within nine frames.
        bomb.setCell(13);
        frames(9, 0);
        assertEquals(14, bomb.action);
        assertTrue(hp() < 12);
        assertEquals(70, enemy.action);
        assertEquals(0, enemy.charge);
        frames(10, 0);
        assertNull(GameCanvas.findEntity(14));
    }

    @Test
    public void theRopeCatchesTheJumpingPlayerSwingsHimAndLetsGo()
    {
        GameCanvas.loadLevel(98);
        Actor player = GameCanvas.player;
        Actor rope = GameCanvas.findEntity(6);
        // The drop at x 1390 reaches the rope within two frames. He takes it (102), and the rope's
        // state becomes 1.
        drop(player, 1390, 100);
        frames(2, 0);
        assertEquals(102, player.action);
        assertEquals(1, rope.state);
        int min = player.posX;
        int max = player.posX;

        for (int i = 0; i < 30; i++)
        {
            frames(1, 0);
            min = Math.min(min, player.posX);
            max = Math.max(max, player.posX);
        }

        // hanging below the hook, he swings to both sides of it
        assertTrue(min < 1397 && max > 1403);
        assertTrue(player.posY > 100 && player.posY < 130);

        // key 3 lets go to the right; the rope is not taken again
        press('3');
        assertEquals(47, player.action);
        // 2730 is about 10.7 px per frame. A rope state of -1 is the one updateRope no longer
        // moves.
        assertEquals(2730, player.speedX);
        assertEquals(-1, rope.state);
    }

    @Test
    public void theBalanceHoldsThePlayerInAPanThatSinks()
    {
        GameCanvas.loadLevel(98);
        Actor player = GameCanvas.player;
        Actor balance = GameCanvas.findEntity(2);
        drop(player, 230, 120);
        frames(30, 0);
        // the loaded pan sank 10 (the other rose 10), and he is held 25 below its top
        assertSame(balance, Actor.playerHolder);
        assertEquals(0, player.action);
        // 200 + 10 + 25 is 235.
        assertEquals(200 + 10 + 25, player.posY);
    }

    @Test
    public void theCarrierTakesThePlayerAtItsLeftEdgeAndMovesHimOff()
    {
        GameCanvas.loadLevel(98);
        Actor player = GameCanvas.player;
        Actor carrier = GameCanvas.findEntity(3);
        // standing against its left end, a second carrier (7) behind him
        place(player, 462);
        // In the first frame he is set at the carrier's left edge; in the second he is 10 px on.
        frames(1, 0);
        assertEquals(244, player.action);
        assertEquals(carrier.bounds[0], player.posX);
        frames(1, 0);
        assertEquals(carrier.bounds[0] + 10, player.posX);
        frames(10, 0);
        assertTrue(player.posX > carrier.bounds[2]);
    }

    @Test
    public void platformsCarryThePlayer()
    {
        GameCanvas.loadLevel(98);
        Actor player = GameCanvas.player;
        Actor platform = GameCanvas.findEntity(4);
        // he lands on it over the pit and stands, one pixel into its top
        drop(player, 650, 60);
        frames(30, 0);
        assertSame(platform, Actor.playerHolder);
        assertEquals(0, player.action);
        assertEquals(platform.bounds[1] + 1, player.posY);

        // off its edge he falls
        walkUntil(player, 47, 20);
        assertNull(Actor.playerHolder);
        frames(5, 0);
        assertTrue(player.posY > 160);

        // a moving platform takes him along
        Actor moving = GameCanvas.findEntity(5);
        drop(player, 1050, 60);
        frames(30, 0);
        assertSame(moving, Actor.playerHolder);
        moving.speedX = 512;
        int x = player.posX;
        frames(10, 0);
        // 512 is 2 px per frame, so ten frames move him 20 px, and he keeps his height on it.
        assertEquals(x + 20, player.posX);
        assertEquals(moving.bounds[1] + 1, player.posY);
    }
}

/*
 * Drives the player through level 81 with walkTo, frames and press, then checks hint, dialogText,
 * gameState and nextDialog, which GameCanvas keeps in static fields. The expected gameState is 21
 * while a dialog is open and 8 once play goes on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Dialog and hint triggers, messages of pickups, and the talk prompt. */
public class DialogTest extends GameTestSupport
{

    @Before
    public void level()
    {
        GameCanvas.loadLevel(81);
    }

    @Test
    public void triggersOpenDialogsThatPageAndHintsThatGo()
    {
        walkTo(140);
        assertEquals("Test hint 82.1", GameCanvas.hint);
        walkTo(200);
        frames(2, 0);
        // Leaving the trigger plus two more frames clears the hint.
        assertNull(GameCanvas.hint);

        walkTo(260);
        assertEquals(21, GameCanvas.gameState);
        assertEquals("Test dialog 82.2 page 1", GameCanvas.page(GameCanvas.dialogText, 0));
        // The dialog trigger is removed once it fires, so the dialog opens only once.
        assertNull(GameCanvas.findEntity(5));
        press('5');
        // The first press turns to the next page; the second one closes the dialog.
        assertEquals(21, GameCanvas.gameState);
        press('5');
        assertEquals(8, GameCanvas.gameState);

        int x = GameCanvas.player.posX;
        frames(5, RIGHT);
        // Movement to the right shows that control is back after the dialog.
        assertEquals(true, GameCanvas.player.posX > x);

        // the pickup freezes the player, then says its line 0.29
        walkTo(400);
        frames(20, 0);
        assertEquals(21, GameCanvas.gameState);
        assertEquals(GameCanvas.getText(0, 29), GameCanvas.dialogText);
    }

    @Test
    public void onLevelZeroTrigger9WaitsWhileNothingIsHeld()
    {
        // Set after loadLevel(81), so the map of level 81 stays while the level number reads 0.
        GameCanvas.level = 0;
        Actor trigger = GameCanvas.findEntity(5);
        trigger.hitTimer = 9;
        GameCanvas.player.state = 2;
        walkTo(260);
        frames(3, 0);
        // No dialog opens, and the trigger stays in place.
        assertEquals(8, GameCanvas.gameState);
        assertNotNull(GameCanvas.findEntity(5));
    }

    @Test
    public void thePendingDialogGoesWhenItsActorLeavesTheTalkZone()
    {
        Actor npc = new Actor(new short[] {9, 40, 100, 199, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0});
        GameCanvas.addEntity(npc);
        frames(1, 0);
        // One frame after the actor is added, it is queued as nextDialog.
        assertEquals(npc, GameCanvas.nextDialog);
        npc.posX = 400;
        frames(2, 0);
        // Once moved to x 400, it has left the zone, and the pending dialog is dropped within two
        // frames.
        assertNull(GameCanvas.nextDialog);
    }
}

/*
 * Checks GameCanvas's input rules in the headless host. keyMask turns phone and direction key
 * codes into bits. keyPressed and keyReleased feed a state that updateFrame turns into a press
 * lasting one frame, then a held key, then a repeat. Pointer presses are tested against
 * rectangles. Each test loads level 90 first, and most tests release the keys they press so the
 * next test starts with none held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The key masks that the actors test, and when a press counts. */
public class KeyRulesTest extends GameTestSupport
{
    @Before
    public void level()
    {
        GameCanvas.loadLevel(90);
    }

    @Test
    public void phoneKeysMapToTheirBits()
    {
        // The digit keys take one bit each from 0x1 up: KEY_NUM0 is bit 0, KEY_NUM5 is bit 5
        // (0x20) and KEY_NUM9 is bit 9 (0x200).
        assertEquals(0x1, GameCanvas.keyMask(Canvas.KEY_NUM0));
        assertEquals(0x20, GameCanvas.keyMask(Canvas.KEY_NUM5));
        assertEquals(0x200, GameCanvas.keyMask(Canvas.KEY_NUM9));
        assertEquals(0x1000, GameCanvas.keyMask(-3));
        assertEquals(0x2000, GameCanvas.keyMask(-4));
        assertEquals(0x4000, GameCanvas.keyMask(-1));
        assertEquals(0x8000, GameCanvas.keyMask(-2));
        assertEquals(0x10000, GameCanvas.keyMask(-5));
        assertEquals(0x20000, GameCanvas.keyMask(-6));
        // 4112 is left or 4, 16388 up or 2, 65568 fire or 5
        assertEquals(4112, GameCanvas.keyMask(-3) | GameCanvas.keyMask(Canvas.KEY_NUM4));
        assertEquals(16388, GameCanvas.keyMask(-1) | GameCanvas.keyMask(Canvas.KEY_NUM2));
        assertEquals(65568, GameCanvas.keyMask(-5) | GameCanvas.keyMask(Canvas.KEY_NUM5));
    }

    @Test
    public void aPressCountsForOneFrameThenTheKeyIsHeld()
    {
        GameCanvas.instance.keyPressed(Canvas.KEY_NUM5);
        // The press is not seen until updateFrame runs.
        assertFalse(GameCanvas.isKeyDown(65568));
        GameCanvas.updateFrame();
        assertTrue(GameCanvas.isKeyDown(65568));
        assertFalse(GameCanvas.isKeyHeld(65568));
        // 4112 is 0x1010 and 65568 is 0x10020, so a mask sharing no bit with the pressed key is
        // not down.
        assertFalse(GameCanvas.isKeyDown(4112));
        // the player's own poll in the same frame keeps the press
        GameCanvas.pollInput();
        assertTrue(GameCanvas.isKeyDown(65568));

        GameCanvas.updateFrame();
        // The next frame clears the press, and the key counts as held until keyReleased.
        assertFalse(GameCanvas.isKeyDown(65568));
        assertTrue(GameCanvas.isKeyHeld(65568));
        GameCanvas.instance.keyReleased(Canvas.KEY_NUM5);
        // Releasing the key clears held at once, with no frame in between.
        assertFalse(GameCanvas.isKeyHeld(65568));
    }

    @Test
    public void aTapWithinOneFrameIsAPressNeverHeld()
    {
        GameCanvas.instance.keyPressed(-3);
        GameCanvas.instance.keyReleased(-3);
        GameCanvas.updateFrame();
        // A key pressed and released before the frame still counts as one press, but it is never
        // held.
        assertTrue(GameCanvas.isKeyDown(4112));
        assertFalse(GameCanvas.isKeyHeld(4112));
    }

    @Test
    public void downOnceUsesThePressUp()
    {
        GameCanvas.instance.keyPressed(-4);
        GameCanvas.updateFrame();
        // 8256 is 0x2040 (right or 6). The first call reports the press and uses it up, so a
        // second call and isKeyDown both see nothing in the same frame.
        assertTrue(GameCanvas.isKeyDownOnce(8256));
        assertFalse(GameCanvas.isKeyDownOnce(8256));
        assertFalse(GameCanvas.isKeyDown(8256));
        GameCanvas.instance.keyReleased(-4);
    }

    @Test
    public void aHeldKeyRepeatsAfterEightFrames()
    {
        GameCanvas.instance.keyPressed(-4);

        for (int i = 0; i < 7; i++)
        {
            // The first seven frames after the press give no repeat.
            GameCanvas.updateFrame();
            assertFalse(GameCanvas.isKeyRepeated(8256));
        }

        GameCanvas.updateFrame();
        assertTrue(GameCanvas.isKeyRepeated(8256));
        assertFalse(GameCanvas.isKeyRepeated(4112));
        GameCanvas.instance.keyReleased(-4);
    }

    @Test
    public void resetInputForgetsHeldAndPressedKeys()
    {
        GameCanvas.instance.keyPressed(-1);
        GameCanvas.updateFrame();
        GameCanvas.resetInput();
        assertFalse(GameCanvas.isKeyHeld(16388));
        assertFalse(GameCanvas.isKeyDown(16388));
        // Key -1 was never released, yet after resetInput a new frame does not bring it back as
        // held.
        GameCanvas.updateFrame();
        assertFalse(GameCanvas.isKeyHeld(16388));
    }

    @Test
    public void touchCountsInsideTheRectangleWhilePressed()
    {
        GameCanvas.instance.pointerPressed(470, 300);
        // The rectangle is given as x, y, width and height, so (470, 300) lies in x 440 to 480 and
        // y 285 to 320.
        assertTrue(GameCanvas.isTouchIn(440, 285, 40, 35));
        assertFalse(GameCanvas.isTouchIn(0, 0, 40, 35));
        GameCanvas.instance.pointerReleased(470, 300);
        assertFalse(GameCanvas.isTouchIn(440, 285, 40, 35));
    }
}

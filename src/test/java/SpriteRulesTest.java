/*
 * Before each test, level 90 is loaded and sheet 39 is taken as a TextBox. The tests check that
 * layoutPart mirrors a part's box for facing 1 unless the part's own flag cancels it. They also
 * check that a frame of duration zero holds the cell, and that textHeight wraps at a width that
 * depends on gameState and dialogState.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

/** The rules of the sheets: mirroring, part flags, held frames, and the wrap width per state. */
public class SpriteRulesTest extends GameTestSupport
{
    TextBox sheet;

    @Before
    public void sheet()
    {
        GameCanvas.loadLevel(90);
        sheet = GameCanvas.getSprite(39);
    }

    @Test
    public void orientationMirrorsBoxAndOffsetAndPartFlagsCancelIt()
    {
        int[] box = new int[4];
        sheet.layoutPart(box, 0, 0, 0, 0);
        // The box is x1, y1, x2, y2; mirroring negates and swaps the x edges, so -2..8 becomes
        // -8..2 while y stays -22..-2.
        assertArrayEquals(new int[] {-2, -22, 8, -2}, box);
        sheet.layoutPart(box, 0, 0, 0, 1);
        assertArrayEquals(new int[] {-8, -22, 2, -2}, box);
        // part 1 mirrors itself: facing left shows it unmirrored
        sheet.layoutPart(box, 0, 1, 0, 1);
        assertArrayEquals(new int[] {-2, -22, 8, -2}, box);
        sheet.layoutPart(box, 0, 0, 1, 1);
        assertArrayEquals(new int[] {-16, -17, -8, -11}, box);
        sheet.layoutRect(box, 1, 0, 0);
        assertArrayEquals(new int[] {0, 0, 4, 4}, box);
    }

    @Test
    public void aFrameOfDurationZeroHoldsAndEndsTheCell()
    {
        Actor actor = new Actor();
        actor.animation = sheet;
        actor.setCell(0);
        // Frame 0 lasts two advances, so the first advance stays on it; frame 1, of duration zero,
        // is never left.
        assertFalse(actor.isAtCellEnd());
        actor.advanceFrame();
        assertEquals(0, actor.frameIndex);
        actor.advanceFrame();
        assertEquals(1, actor.frameIndex);
        assertTrue(actor.isAtCellEnd());

        for (int i = 0; i < 5; i++)
        {
            actor.advanceFrame();
        }

        assertEquals(1, actor.frameIndex);
        assertEquals(2, sheet.getPeriod(0));
    }

    @Test
    public void textWrapsAtTheWidthOfTheGameState()
    {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        String text = "a";

        // Builds the longest run of "a a a..." no wider than 420 pixels in this font; one more "
        // a" would pass 420.
        while (font.stringWidth(text + " a") <= 420)
        {
            text += " a";
        }

        int line = TextBox.getFontHeight() + TextBox.getLineSpacing();
        // Height is lines times (font height plus spacing), plus 8, minus half a line; with a
        // 20-pixel line, one line gives 20 + 8 - 10 = 18.
        int oneLine = line + 8 - line / 2;
        int twoLines = 2 * line + 8 - line / 2;
        GameCanvas.setGameState(8);
        assertEquals(oneLine, sheet.textHeight(text));
        GameCanvas.setGameState(21);
        GameCanvas.dialogState = 1;
        assertEquals(twoLines, sheet.textHeight(text));
        GameCanvas.dialogState = 0;
        assertEquals(oneLine, sheet.textHeight(text));
        GameCanvas.setGameState(5);
        assertEquals(twoLines, sheet.textHeight(text));
        // never more than two lines
        assertEquals(twoLines, sheet.textHeight(text + " " + text + " " + text));
        // Measured at width 448 the long text takes three lines, yet textHeight above stops at
        // two.
        assertEquals(3, TextBox.measureLines(text + " " + text + " " + text, 448, false)[0]);
    }
}

/*
 * Extends TextPainter with three things: text wrapped to a width chosen from GameCanvas.gameState
 * and dialogState, layout helpers that fill a four-int box, and static release and reload of
 * sprite bank slots. textHeight and drawText choose the same width for each state, so a measured
 * box matches the drawn text. The static block calls TextPainter.initBanks(6) when the class is
 * initialized, before any slot here is loaded or released.
 */
import javax.microedition.lcdui.Graphics;

public final class TextBox extends TextPainter
{
    public boolean suppressIcons = false;
    
    private String wrappedText;

    public static void resetBank(int slot, int count)
    {
        // Releasing first frees the slot's old entries before loadBank fills it again.
        releaseSlot(slot);
        loadBank(slot, count);
    }

    public static void releaseBank(int slot)
    {
        releaseSlot(slot);
    }

    final void selectFrame(int state)
    {
        setState(state);
    }

    private static void releaseSlot(int slot)
    {
        // Each entry is set to -1 and handed back to its sprite: entry 2053 splits into bank 2
        // (2053 >> 10) and index 5 (2053 & 1023). A slot with no entries array is skipped.
        for (int i = 0; bankEntries[slot] != null
            && i < bankEntries[slot].length; i++)
        {
            short entry = bankEntries[slot][i];
            bankEntries[slot][i] = -1;

            if (bankSprites[slot][i] != null)
            {
                // Entry packs a bank number in the upper bits and an index in the lower 10 bits
                bankSprites[slot][i].releaseEntry(entry >> 10, entry & 1023);
                bankSprites[slot][i] = null;
            }
        }

        System.gc();
    }

    final void layoutPart(final int[] out, final int anim, final int index, final int box, final int orientation)
    {
        getPartBounds(anim, index, box, out, orientation, false);
        // XOR with the part's flags gives the net mirroring: bit 0 mirrors x and bit 1 mirrors y.
        // Orientation 1 on a part flagged 1 gives 0, so the x offset is added rather than
        // subtracted.
        int mirroredOrientation = orientation ^ getPartFlags(anim, index);

        if ((mirroredOrientation & 1) == 0)
        {
            out[0] += getPartOffsetX(anim, index);
        }
        else
        {
            out[0] -= getPartOffsetX(anim, index);
        }

        if ((mirroredOrientation & 2) == 0)
        {
            out[1] += getPartOffsetY(anim, index);
        }
        else
        {
            out[1] -= getPartOffsetY(anim, index);
        }

        // The third and fourth values are made absolute by adding x and y: x 5 and 20 give 25.
        out[2] += out[0];
        out[3] += out[1];
    }

    final void layoutRect(final int[] out, final int frame, final int box, final int orientation)
    {
        getFrameBounds(frame, box, out, orientation);
        out[2] += out[0];
        out[3] += out[1];
    }

    final void resetBounds(final int[] out, final int module)
    {
        out[0] = 0;
        out[1] = 0;
        // Masking keeps the low 16 bits, so the stored value is read as unsigned and is never
        // negative.
        out[2] = moduleWidths[module] & 65535;
        out[3] = moduleHeights[module] & 65535;
    }

    /**
     * The height of the box that the wrapped text fills. The wrap width depends on the game
     * state, and the line count is capped at 2.
     */
    final int textHeight(String text)
    {
        int maxWidth = 448;
        
        if (GameCanvas.gameState == 20)
            maxWidth = 428;
        
        if (GameCanvas.gameState == 5 || GameCanvas.gameState == 12)
            maxWidth = 400;
        else if (GameCanvas.gameState == 21 && (GameCanvas.dialogState == 1 || GameCanvas.dialogState == 2 || GameCanvas.dialogState == 3))
            maxWidth = 410;
        
        short lineCount = measureLines(text, maxWidth, false)[0];
        
        if (lineCount > 2)
            lineCount = 2;
        
        int lineHeight = getFontHeight() + getLineSpacing();
        // With a line height of 20, two lines give 40 + 8 - 10 = 38; zero lines give -2, which the
        // check below raises to 0.
        int height = lineCount * lineHeight + 8 - lineHeight / 2;
        int padding = 0;
        
        if (height < padding)
            height = padding;
        
        return height;
    }

    @Override
    final void drawText(Graphics g, String str, int x, int y, int anchor, int orientation, int length)
    {
        // State 12 also uses width 400, as textHeight does, so measured and drawn wrapping agree.
        int maxWidth = 448;
        
        if (GameCanvas.gameState == 20)
        {
            maxWidth = 428;
        }
        else if (GameCanvas.gameState == 5 || GameCanvas.gameState == 12)
        {
            maxWidth = 400;
        }
        else if (GameCanvas.gameState == 21)
        {
            if (GameCanvas.dialogState == 1 || GameCanvas.dialogState == 2
                || GameCanvas.dialogState == 3)
            {
                maxWidth = 410;
            }
        }
        
        // A null string redraws the text that was wrapped last, so the first call must pass a
        // string; the length argument is replaced by the wrapped text's length.
        if (str != null)
            wrappedText = wrapText(str, maxWidth);
        
        super.drawText(g, wrappedText, x, y, anchor, orientation, wrappedText.length());
    }

    @Override
    public final void drawModule(Graphics g, int module, int x, int y, int anchor)
    {
        // When suppressIcons is set, the modules 16 and 174 to 180 are skipped.
        if (suppressIcons && (module == 16 || module >= 174 && module <= 180))
        {
            return;
        }
        
        super.drawModule(g, module, x, y, anchor);
    }

    static
    {
        TextPainter.initBanks(6);
    }
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Sprite sheet and text painter: the base of TextBox. A sheet is read from a text file with one
 * entry per line:
 * <pre>
 * m w h                  a module (label): a plain w x h rectangle
 * f m x y [hx hy hw hh]  a frame: module m drawn at (x, y) from the origin; its box 0 is that
 *                        rectangle, box 1 the optional hit rectangle (empty when left out)
 * a f d x y o ...        an animation: per part its frame, duration in ticks (0 holds the
 *                        frame), offset and orientation flags
 * </pre>
 * Orientation bit 1 mirrors x and bit 2 mirrors y. The art is a placeholder: a module draws as a
 * rectangle of its size.
 */
class TextPainter
{
    /**
     * Per bank slot, one key per recorded sheet, or -1 where the entry is free. bankSprites holds
     * the sheet at the same index.
     */
    static short[][] bankEntries;
    static TextPainter[][] bankSprites;

    short[] moduleWidths;
    short[] moduleHeights;
    short[][] frames;
    short[][] anims;
    int id;
    private int state;

    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final int[] palette = {0x808080, 0xC04040, 0x4060C0, 0x40A040, 0xC0A040};

    TextPainter()
    {
    }

    static void initBanks(int count)
    {
        bankEntries = new short[count][];
        bankSprites = new TextPainter[count][];
    }

    /**
     * Opens a bank slot for count sheets. GameCanvas.getSprite records each sheet it loads in the
     * open slot, so releasing the slot lets the canvas load them again.
     */
    static void loadBank(int slot, int count)
    {
        // This replaces whatever the slot held, so reopening a slot forgets the sheets it had
        // recorded.
        bankEntries[slot] = new short[count];
        bankSprites[slot] = new TextPainter[count];

        for (int i = 0; i < count; i++)
        {
            // -1 marks a free entry, and addToBank fills the first one it finds.
            bankEntries[slot][i] = -1;
        }
    }

    static void addToBank(int slot, TextPainter sprite)
    {
        // If the slot was never opened or all its entries are taken, the sheet is left unrecorded
        // and no error is raised.
        for (int i = 0; bankEntries[slot] != null && i < bankEntries[slot].length; i++)
        {
            if (bankEntries[slot][i] == -1)
            {
                // The key packs the slot above 10 bits of id: slot 2 and id 5 give 2 * 1024 + 5 =
                // 2053. An id of 1024 or more spills into the slot bits.
                bankEntries[slot][i] = (short) (slot << 10 | sprite.id);
                bankSprites[slot][i] = sprite;
                return;
            }
        }
    }

    /** Drops sheet index of the canvas's sprites, which was kept in bank bank. */
    final void releaseEntry(int bank, int index)
    {
        // The entry is cleared only while it still holds this sheet, so a sheet loaded into that
        // index since then is kept.
        if (GameCanvas.sprites[index] == this)
        {
            GameCanvas.sprites[index] = null;
        }
    }

    /** Reads a sheet; null when the file is missing. */
    static TextBox load(int id)
    {
        String text = GameCanvas.loadText("/sprites/" + id + ".txt");

        if (text == null)
        {
            return null;
        }

        // Each row starts with its label character, followed by its numbers.
        short[][] rows = GameCanvas.parseRows(text);
        int modules = 0;
        int frameCount = 0;
        int animCount = 0;

        // The first pass counts each kind so the arrays can be sized exactly. Rows with any other
        // label are skipped in both passes.
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i][0] == 'm') modules++;
            else if (rows[i][0] == 'f') frameCount++;
            else if (rows[i][0] == 'a') animCount++;
        }

        // The sheet is built as a TextBox, which layoutFrame relies on.
        TextBox sprite = new TextBox();
        sprite.id = id;
        sprite.moduleWidths = new short[modules];
        sprite.moduleHeights = new short[modules];
        sprite.frames = new short[frameCount][];
        sprite.anims = new short[animCount][];
        // The counters are reused as fill positions for the second pass.
        modules = frameCount = animCount = 0;

        for (int i = 0; i < rows.length; i++)
        {
            short[] row = rows[i];
            // The label is dropped, so a frame row keeps module, x, y and its optional hit box,
            // and an animation row keeps its 5 values per part.
            short[] values = new short[row.length - 1];
            System.arraycopy(row, 1, values, 0, values.length);

            if (row[0] == 'm')
            {
                sprite.moduleWidths[modules] = values[0];
                sprite.moduleHeights[modules++] = values[1];
            }
            else if (row[0] == 'f')
            {
                sprite.frames[frameCount++] = values;
            }
            else if (row[0] == 'a')
            {
                sprite.anims[animCount++] = values;
            }
        }

        return sprite;
    }

    final int getFrameCount(int anim)
    {
        // Each part takes 5 values: frame, duration, x offset, y offset and flags.
        return anims[anim].length / 5;
    }

    final int getDuration(int anim, int index)
    {
        return anims[anim][index * 5 + 1];
    }

    /** Sum of the durations of the animation's parts. */
    final int getPeriod(int anim)
    {
        // Parts with duration 0 add nothing, so an animation that only holds frames has period 0.
        int period = 0;

        for (int i = 0; i < getFrameCount(anim); i++)
        {
            period += getDuration(anim, i);
        }

        return period;
    }

    final int getPartOffsetX(int anim, int index)
    {
        return anims[anim][index * 5 + 2];
    }

    final int getPartOffsetY(int anim, int index)
    {
        return anims[anim][index * 5 + 3];
    }

    final int getPartFlags(int anim, int index)
    {
        return anims[anim][index * 5 + 4];
    }

    /** The vertical offset of the first part of the animation. */
    final int anchorOffset(int anim)
    {
        return getPartOffsetY(anim, 0);
    }

    final int getFrameWidth(int frame)
    {
        return moduleWidths[frames[frame][0]];
    }

    final int getFrameHeight(int frame)
    {
        return moduleHeights[frames[frame][0]];
    }

    /**
     * out receives box box of the frame as x, y, width, height, mirrored by orientation. A frame
     * without that box gives an empty one.
     */
    final void getFrameBounds(int frame, int box, int[] out, int orientation)
    {
        short[] f = frames[frame];

        // Box 0 is the module's rectangle placed at the frame's x, y.
        if (box == 0)
        {
            out[0] = f[1];
            out[1] = f[2];
            out[2] = getFrameWidth(frame);
            out[3] = getFrameHeight(frame);
        }
        else if (f.length >= 3 + 4 * box)
        {
            // Box n starts at value 4n - 1, so box 1 is values 3 to 6 and needs a row of at least
            // 7.
            out[0] = f[4 * box - 1];
            out[1] = f[4 * box];
            out[2] = f[4 * box + 1];
            out[3] = f[4 * box + 2];
        }
        else
        {
            // A missing box stays empty whatever the orientation.
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }

        if ((orientation & 1) != 0)
        {
            // Mirroring about the origin moves the left edge to minus the right edge: x 2 with
            // width 10 becomes x -12, still 10 wide.
            out[0] = -out[0] - out[2];
        }

        if ((orientation & 2) != 0)
        {
            out[1] = -out[1] - out[3];
        }
    }

    /**
     * Box box of the frame that part index of the animation shows, mirrored by the orientation
     * XOR the part's own flags. The part's offset is added by the caller.
     */
    final void getPartBounds(int anim, int index, int box, int[] out, int orientation, boolean withOffset)
    {
        getFrameBounds(anims[anim][index * 5], box, out, orientation ^ getPartFlags(anim, index));

        if (withOffset)
        {
            out[0] += getPartOffsetX(anim, index);
            out[1] += getPartOffsetY(anim, index);
        }
    }

    /** The whole rectangle of the part's frame at (x, y), as left, top, right, bottom. */
    final void layoutFrame(int[] out, int anim, int index, int x, int y, int orientation)
    {
        ((TextBox) this).layoutPart(out, anim, index, 0, orientation);
        // This works only on a TextBox, which load always returns. layoutPart gives left, top,
        // right, bottom from the origin, and both corners move by (x, y).
        out[0] += x;
        out[1] += y;
        out[2] += x;
        out[3] += y;
    }

    /** Picks the colour set that the sheet draws with. */
    final void setState(int state)
    {
        this.state = state;
    }

    /** Draws part index of the animation at (x - xoff, y - yoff). */
    final void drawFrame(Graphics g, int anim, int index, int x, int y, int orientation, int xoff, int yoff)
    {
        int flip = orientation ^ getPartFlags(anim, index);
        // The offset is negated on each mirrored axis, so a part 8 pixels right of the origin
        // draws 8 pixels left when flipped in x.
        int dx = (flip & 1) == 0 ? getPartOffsetX(anim, index) : -getPartOffsetX(anim, index);
        int dy = (flip & 2) == 0 ? getPartOffsetY(anim, index) : -getPartOffsetY(anim, index);
        drawSprite(g, anims[anim][index * 5], x + dx, y + dy, flip, xoff, yoff);
    }

    /** Draws frame frame at (x - xoff, y - yoff): its module at the frame's place. */
    final void drawSprite(Graphics g, int frame, int x, int y, int orientation, int xoff, int yoff)
    {
        int[] box = new int[4];
        getFrameBounds(frame, 0, box, orientation);
        // The frame's own x, y, already mirrored, place the module's top left corner.
        drawModule(g, frames[frame][0], x - xoff + box[0], y - yoff + box[1], orientation);
    }

    /** Draws module module with its top left corner at (x, y). */
    void drawModule(Graphics g, int module, int x, int y, int anchor)
    {
        // The colour follows id plus state: sheet 7 in state 0 uses palette entry 2, and state 1
        // moves it to entry 3.
        g.setColor(palette[(id + state) % palette.length]);
        g.fillRect(x, y, moduleWidths[module], moduleHeights[module]);
        g.setColor(0);
        // Drawing one less than the size keeps the outline on the filled pixels.
        g.drawRect(x, y, moduleWidths[module] - 1, moduleHeights[module] - 1);
    }

    static int getFontHeight()
    {
        return font.getHeight();
    }

    static int getLineSpacing()
    {
        return 4;
    }

    /**
     * Wraps text at width and returns the line count first, then the width of each line. Spaces
     * and '\n' break lines; a word longer than width stands on its own line.
     */
    static short[] measureLines(String text, int width, boolean widest)
    {
        String wrapped = wrapText(text, width);
        // There is one line more than there are '\n's, so empty text gives one line of width 0.
        int lines = 1;

        for (int i = 0; i < wrapped.length(); i++)
        {
            if (wrapped.charAt(i) == '\n')
            {
                lines++;
            }
        }

        short[] result = new short[lines + 1];
        result[0] = (short) lines;
        int start = 0;

        for (int line = 1; line <= lines; line++)
        {
            int end = wrapped.indexOf('\n', start);

            if (end < 0)
            {
                end = wrapped.length();
            }

            result[line] = (short) font.substringWidth(wrapped, start, end - start);
            start = end + 1;
        }

        return result;
    }

    static String wrapText(String text, int width)
    {
        StringBuffer out = new StringBuffer();
        int lineStart = 0;
        int i = 0;

        while (i < text.length())
        {
            int wordEnd = i;

            while (wordEnd < text.length() && text.charAt(wordEnd) != ' ' && text.charAt(wordEnd) != '\n')
            {
                wordEnd++;
            }

            String line = out.toString().substring(lineStart) + text.substring(i, wordEnd);

            // A break happens only when the line already holds something, so an overlong word
            // never leaves an empty line before it. The width measured includes the space left
            // after the previous word.
            if (out.length() > lineStart && font.stringWidth(line) > width)
            {
                // The last character is the separator appended after the previous word, and
                // turning it into '\n' starts the new line.
                out.setCharAt(out.length() - 1, '\n');
                lineStart = out.length();
            }

            out.append(text.substring(i, wordEnd));

            if (wordEnd < text.length())
            {
                out.append(text.charAt(wordEnd));

                if (text.charAt(wordEnd) == '\n')
                {
                    // A '\n' in the text starts a new line without any width check.
                    lineStart = out.length();
                }
            }

            // This skips the separator already copied. Two spaces in a row give an empty word,
            // which is copied as it is.
            i = wordEnd + 1;
        }

        return out.toString();
    }

    /**
     * Draws the first length characters of text, one line per '\n', from (x, y) with the given
     * anchor of the Graphics class.
     */
    void drawText(Graphics g, String text, int x, int y, int anchor, int orientation, int length)
    {
        g.setFont(font);
        String shown = text.substring(0, Math.min(length, text.length()));
        int start = 0;

        // Using <= means text ending in '\n' draws one more empty line, and empty text draws one
        // empty line.
        while (start <= shown.length())
        {
            int end = shown.indexOf('\n', start);

            if (end < 0)
            {
                end = shown.length();
            }

            // Anchor 0 stands for top left.
            g.drawSubstring(shown, start, end - start, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            // Each line moves down by the font height plus 4 pixels of spacing.
            y += getFontHeight() + getLineSpacing();
            start = end + 1;
        }
    }
}

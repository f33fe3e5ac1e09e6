/*
 * The tests draw onto a 480x320 off-screen image after loading level 90, and set Actor.graphics so
 * that Actor.draw paints into it. They check an enemy's bounds and hit box for each facing. Colour
 * is tested by probing single pixels on a black background, with the screen cleared before each
 * draw. Frame advancing, mirroring through flags and TextBox.drawText are covered the same way.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The drawing job: actors are drawn from their sheets, mirrored and animated; text draws. */
public class SpriteDrawTest extends GameTestSupport
{
    /**
     * The alpha byte is masked off, so a result of 0 means a black pixel whatever its alpha.
     */
    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void actorsDrawAtTheirPlaceMirroredAnimatedWithBoxesFromTheSheet()
    {
        GameCanvas.loadLevel(90);
        Image image = Image.createImage(480, 320);
        Graphics g = image.getGraphics();
        Actor.graphics = g;

        // an enemy (kind 9, sheet 8) facing left at (200, 100)
        Actor enemy = new Actor(new short[] {9, 77, 200, 100, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // For feet at (200, 100) the bounds span x 190..210 and y 60..100.
        assertArrayEquals(new int[] {190, 60, 210, 100}, enemy.getBounds());
        enemy.setCell(9);
        // getBounds is what recomputes hitBox, so it is called again after each change of cell or
        // facing.
        enemy.getBounds();
        assertArrayEquals(new int[] {168, 64, 192, 88}, enemy.hitBox);
        enemy.facingLeft = false;
        enemy.getBounds();
        // Facing right mirrors the box about posX 200: the offsets -32..-8 become +8..+32.
        assertArrayEquals(new int[] {208, 64, 232, 88}, enemy.hitBox);

        g.setColor(0);
        g.fillRect(0, 0, 480, 320);
        enemy.draw(0, 0);
        // Pixel 195 lies inside the bounds 190..210, while 185 and 215 lie outside them.
        assertNotEquals(0, pixel(image, 195, 70));
        assertEquals(0, pixel(image, 185, 70));
        assertEquals(0, pixel(image, 215, 70));

        enemy.advanceFrame();
        enemy.advanceFrame();
        enemy.advanceFrame();
        assertEquals(3, enemy.frameIndex);

        // the test sheet's first part sits right of the origin, or left of it when mirrored
        Actor actor = new Actor();
        actor.animation = GameCanvas.getSprite(39);
        actor.setCell(0);
        actor.posX = 100;
        actor.posY = 100;
        g.setColor(0);
        g.fillRect(0, 0, 480, 320);
        actor.draw(0, 0);
        assertNotEquals(0, pixel(image, 106, 90));
        assertEquals(0, pixel(image, 94, 90));
        // flags = 1 mirrors the drawing, so the lit probe moves from 106 to 94, six pixels on the
        // other side of posX 100.
        actor.flags = 1;
        g.setColor(0);
        g.fillRect(0, 0, 480, 320);
        actor.draw(0, 0);
        assertEquals(0, pixel(image, 106, 90));
        assertNotEquals(0, pixel(image, 94, 90));

        // a text box draws its wrapped text
        g.setColor(0);
        g.fillRect(0, 0, 480, 320);
        g.setColor(0xFFFFFF);
        GameCanvas.setGameState(8);
        enemy.animation.drawText(g, "Text 0.1 (placeholder)", 10, 200, 0, 0, 0);
        int lit = 0;

        // Counts the lit pixels in a 110-pixel-wide band one font height tall from the text
        // origin; one lit pixel is enough to pass.
        for (int x = 10; x < 120; x++)
        {
            for (int y = 200; y < 200 + TextBox.getFontHeight(); y++)
            {
                lit += pixel(image, x, y) != 0 ? 1 : 0;
            }
        }

        assertNotEquals(0, lit);
    }
}

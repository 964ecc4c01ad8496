/*
 * Opens a 64 by 64 LWJGL display, loads the background texture and font, renders a board and reads
 * back its pixels to check where and in which colour a claimed cell appears, then draws shapes and
 * text and requires that no GL error was raised.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class RenderingTest {
    @Test
    public void resourcesLoadShadersCompileAndClaimedCellsShowTheirTeamColour() throws Exception {
        Display.setDisplayMode(new DisplayMode(64, 64));
        Display.create();
        try {
            new Texture("bg.jpg");
            FontRenderer font = new FontRenderer("font");
            byte[][] cells = new byte[32][32];
            cells[17][16] = 2;
            cells[3][3] = -1;

            // the first index gives world X: cell [17][16] lies at (1/16, 0), here pixel (48, 32)
            glScalef(8, 8, 1);
            BoardRenderer.renderBoard(cells);
            ByteBuffer pixels = BufferUtils.createByteBuffer(64 * 64 * 3);
            glReadPixels(0, 0, 64, 64, GL_RGB, GL_UNSIGNED_BYTE, pixels);
            // glReadPixels writes rows bottom-up at 3 bytes per pixel, so pixel (48, 32) starts at
            // byte (48 + 32 * 64) * 3.
            int blue = (48 + 32 * 64) * 3;
            assertArrayEquals(new int[] { 30, 30, 255 },
                    new int[] { pixels.get(blue) & 255, pixels.get(blue + 1) & 255, pixels.get(blue + 2) & 255 });
            // The swapped pixel (32, 48), where cell [16][17] would land, has no blue, so the
            // first index is X.
            assertEquals(0, pixels.get((32 + 48 * 64) * 3 + 2));

            ShapeRenderer.enableArrays();
            for (int shape = 0; shape < 3; shape++) {
                ShapeRenderer.drawShape(shape);
            }
            ShapeRenderer.disableArrays();
            glEnable(GL_TEXTURE_2D);
            font.drawCentered(0, 0, .1f, "RED: 12 WINS! DRAW!");
            // One check covers every GL call since the display was created, as the error flag
            // stays set until read.
            assertEquals(GL_NO_ERROR, glGetError());
        } finally {
            Display.destroy();
        }
    }
}

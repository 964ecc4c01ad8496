/*
 * Loads a bitmap font resource and draws strings as textured quads, one per character. The file
 * starts with a byte for glyphs per row and a byte for row count, then one short per glyph giving
 * its right edge in pixels, followed by the image. Glyph edges are normalised to 0..1 across the
 * texture after the image is read. drawCentered measures the string with the same advance formula
 * drawString uses, then offsets the start by half the width.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontRenderer {
    private Texture texture;
    /**
     * Character codes are offset by this so the space character is glyph 0.
     */
    private int charBase = ' ';
    private int glyphsPerRow;
    private int rowCount;
    private float glyphCoords[][];

    public FontRenderer(String fontName) {
        try (InputStream stream = getClass()
                .getResourceAsStream("/res/fonts/" + fontName + ".font")) {
            // The image must follow the coordinate table in the same stream: Texture(stream) reads
            // from wherever these reads stopped.
            DataInputStream data = new DataInputStream(stream);
            // Parse glyph data
            glyphsPerRow = data.readByte();
            rowCount = data.readByte();
            // One extra column per row holds the left edge 0, so glyph i spans columns i and i+1.
            glyphCoords = new float[rowCount][glyphsPerRow + 1];

            // Parse glyph coordinates
            float textureWidth = 0;
            for (int y = 0; y < rowCount; y++) {
                glyphCoords[y][0] = 0;

                // X coordinates
                for (int x = 1; x <= glyphsPerRow; x++) {
                    glyphCoords[y][x] = data.readShort();
                }
                // The texture width is taken as the largest right edge of any row.
                textureWidth = Math.max(textureWidth, glyphCoords[y][glyphsPerRow]);
            }

            // Parse texture
            texture = new Texture(stream);

            // Normalize X coordinates
            for (int y = 0; y < rowCount; y++) {
                for (int x = 1; x <= glyphsPerRow; x++) {
                    // Example: with a widest row ending at 512 pixels, an edge at 128 becomes
                    // 0.25.
                    glyphCoords[y][x] /= textureWidth;
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException("Unable to load font: " + fontName, ex);
        }
    }

    public final void drawCentered(float x, float y, float scale, String string) {
        // Get center x
        float centerX = 0;
        for (int n = 0; n < string.length(); n++) {
            // Example: with 16 glyphs per row, 'A' (65) gives index 33, row 2, column 1;
            // characters below space or past the table throw ArrayIndexOutOfBoundsException.
            int charIndex = string.charAt(n) - charBase;

            float charX = glyphCoords[charIndex / glyphsPerRow][charIndex % glyphsPerRow];
            // Adds each glyph's on-screen width, the same advance drawString uses.
            centerX += (glyphCoords[charIndex / glyphsPerRow][charIndex % glyphsPerRow + 1]
                    - charX) * glyphsPerRow * scale / 2;
        }
        // Halving the total width gives the offset from the centre to the string's start.
        centerX /= 2;

        // Draw string
        drawString(x - centerX, y, scale, string);
    }

    public final void drawString(float x, float y, float scale, String string) {
        float charX1, charY1, charX2;

        glBindTexture(GL_TEXTURE_2D, texture.getTextureId());
        glBegin(GL_QUADS);

        for (int n = 0; n < string.length(); n++) {
            // Get index in font arrays
            int charIndex = string.charAt(n) - charBase;

            // Calculate coordinates
            charX1 = glyphCoords[charIndex / glyphsPerRow][charIndex % glyphsPerRow];
            charX2 = glyphCoords[charIndex / glyphsPerRow][charIndex % glyphsPerRow + 1];
            // Texture rows are stored bottom-up, so v = 1 is the top of the image; row 2 of 8
            // starts at v = 0.75.
            charY1 = 1 - (float) (charIndex / glyphsPerRow) / rowCount;

            // A glyph as wide as one column (1/glyphsPerRow) advances by scale / 2, so glyphs are
            // half as wide as tall.
            float nextX = x + (charX2 - charX1) * glyphsPerRow * scale / 2;

            // Draw quad
            glTexCoord2f(charX1, charY1);
            // Quad corners run top-left, bottom-left, bottom-right, top-right at depth -1.
            glVertex3f(x, y + scale, -1);
            glTexCoord2f(charX1, charY1 - 1f / rowCount);
            glVertex3f(x, y, -1);
            glTexCoord2f(charX2, charY1 - 1f / rowCount);
            glVertex3f(nextX, y, -1);
            glTexCoord2f(charX2, charY1);
            glVertex3f(nextX, y + scale, -1);

            // Move x to next character position
            x = nextX;
        }
        glEnd();
    }
}

/*
 * Draws a board held as a grid of byte cell values indexed [y][x], which needs at least 32 rows
 * and columns: each positive inner cell becomes one textured quad drawn with the "board" program,
 * and each cell equal to -1 gets a box drawn through BoxModel. The quad pass packs everything per
 * cell into one integer uniform, so only one quad is ever uploaded. The box pass reuses the bound
 * state from BoxModel and ends by unbinding it.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import lenz.htw.zaip.Board;

public final class BoardRenderer {
    private static int vertexBuffer = glGenBuffers();
    private static ShaderProgram boardProgram;
    private static Texture splashTexture;

    static {
        // The static block issues GL calls, so a GL context must be current when the class is
        // first used.
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glBufferData(GL_ARRAY_BUFFER, Board.toShortBuffer(new short[] {
            -1, 1, 1,
            -1, -1, 1,
            1, -1, 1,
            1, 1, 1
        }), GL_STATIC_DRAW);
        boardProgram = new ShaderProgram("board");
        splashTexture = new Texture("splash.png", (byte) 0);
    }

    public static void renderBoard(byte[][] cellValues) {
        // Enable arrays
        glEnableClientState(GL_VERTEX_ARRAY);
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glVertexPointer(3, GL_SHORT, 0, 0);

        glBindTexture(GL_TEXTURE_2D, splashTexture.getTextureId());
        glUseProgram(boardProgram.getProgramId());
        int instanceLocation = glGetUniformLocation(boardProgram.getProgramId(), "instance");

        // Render cells with a positive value; neighbour flags, value, and position are packed into one uniform
        for (int x = 1; x < 31; x++)
            for (int y = 1; y < 31; y++) {
                byte value = cellValues[y][x];
                if (value <= 0) continue;

                // The loops start at 1 so x - 1 and y - 1 stay in range; rows and columns 0 and 31
                // therefore never get a quad. Bit 1 marks a positive left neighbour, bit 2 a
                // positive upper neighbour.
                int n = 0;
                if (cellValues[y][x - 1] > 0) n |= 1;
                if (cellValues[y - 1][x] > 0) n |= 2;
                // Example: x=3, y=5, value=2, only the left neighbour positive gives
                // (1<<24)|(1<<16)|(5<<8)|3 = 16844035.
                glUniform1i(instanceLocation, (n << 24) | ((value - 1) << 16) | (y << 8) | x);

                glDrawArrays(GL_QUADS, 0, 4);
            }

        // Render a box on every cell with value -1, rotated to face away from the board centre
        glDepthMask(true);
        // unbindBox at the end also disables the vertex array enabled at the top of this method.
        BoxModel.bindBox();
        glColor3f(1, 1, 1);

        for (int x = 0; x < 32; x++) 
            for (int y = 0; y < 32; y++) {
                byte value = cellValues[y][x];
                if (value == -1) {
                    glPushMatrix();
                    // Grid y drives GL x and grid x drives GL y; cells 0..31 map to -1..0.9375,
                    // and the z offset equals the z scale, so the box spans z 0 to 2/22.
                    glTranslatef((y - 16) / 16f, (x - 16) / 16f, 1f / 22);
                    glScalef(1f / 30, 1f / 30, 1f / 22);
                    // The angle is taken from the centre (15.5, 15.5) with the same axis swap;
                    // x=31, y=16 gives atan2(15.5, 0.5), about 88 degrees.
                    glRotated(Math.toDegrees(Math.atan2(x - 15.5, y - 15.5)), 0.0, 0.0, 1.0);
                    BoxModel.drawBox();
                    glPopMatrix();
                }
            }

        // Disable arrays
        BoxModel.unbindBox();
    }
}

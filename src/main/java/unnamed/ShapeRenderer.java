/*
 * Draws one of three shapes at the current matrix: shape 2 is a pyramid, shape 0 the same pyramid
 * flipped apex-down and narrowed, shape 1 the box from BoxModel's buffer. Callers wrap drawShape
 * calls between enableArrays and disableArrays. Each shape is drawn twice, first with the "box"
 * program and then the "glow" program. The pyramid holds 18 vertices: four side triangles and two
 * base triangles.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import lenz.htw.zaip.Board;

public final class ShapeRenderer {
    // Interleaved per vertex: position (x, y, z), normal (x, y, z)
    private static final short[] pyramidVertices = {
        -1, 1, -1, -1, 0, 1,
        -1, -1, -1, -1, 0, 1,
        0, 0, 1, -1, 0, 1,
        1, -1, -1, 1, 0, 1,
        1, 1, -1, 1, 0, 1,
        0, 0, 1, 1, 0, 1,
        0, 0, 1, 0, 1, 1,
        1, 1, -1, 0, 1, 1,
        -1, 1, -1, 0, 1, 1,
        0, 0, 1, 0, -1, 1,
        -1, -1, -1, 0, -1, 1,
        1, -1, -1, 0, -1, 1,
        -1, -1, -1, 0, 0, -1,
        -1, 1, -1, 0, 0, -1,
        1, 1, -1, 0, 0, -1,
        -1, -1, -1, 0, 0, -1,
        1, 1, -1, 0, 0, -1,
        1, -1, -1, 0, 0, -1
    };

    private static int vertexBuffer;
    private static ShaderProgram boxProgram;
    private static ShaderProgram glowProgram;

    static {
        vertexBuffer = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glBufferData(GL_ARRAY_BUFFER, Board.toShortBuffer(pyramidVertices), GL_STATIC_DRAW);
        boxProgram = new ShaderProgram("box");
        glowProgram = new ShaderProgram("glow");
    }

    public static void enableArrays() {
        glEnableClientState(GL_VERTEX_ARRAY);
        glEnableClientState(GL_NORMAL_ARRAY);
    }

    public static void drawShape(int shape) {
        // Shape 1 borrows BoxModel's buffer; every other value binds the pyramid buffer.
        glBindBuffer(GL_ARRAY_BUFFER, shape == 1 ? BoxModel.vertexBuffer : vertexBuffer);
        glVertexPointer(3, GL_SHORT, 12, 0);
        glNormalPointer(GL_SHORT, 12, 6);

        int mode = GL_TRIANGLES;
        // Any shape other than 0, 1 or 2 leaves the count at -1, which OpenGL rejects with
        // GL_INVALID_VALUE, so nothing is drawn.
        int vertexCount = -1;

        switch (shape) {
            case 0:
                // These transforms are applied to the current matrix and not undone here, so the
                // caller must save and restore it.
                glRotatef(180, 1, 0, 0);
                glScalef(5f / 7, 5f / 7, 1);
                // fall through

            case 2:
                // For shape 0 this combines with the scale above to 1/14 across; shape 2 is 1/10
                // across, and both are 1/8 tall.
                glScalef(1f / 10, 1f / 10, 1f / 8);
                vertexCount = pyramidVertices.length / 6;
                break;

            case 1:
                // The box spans -1..1, so it ends up 1/18 half-width and 1/9 half-height.
                glScalef(1f / 18, 1f / 18, 1f / 9);
                mode = GL_QUADS;
                vertexCount = BoxModel.BOX_MODEL.length / 6;
                break;
        }
        // The second draw uses the same vertices and mode with the glow program.
        glUseProgram(boxProgram.getProgramId());
        glDrawArrays(mode, 0, vertexCount);
        glUseProgram(glowProgram.getProgramId());
        glDrawArrays(mode, 0, vertexCount);
    }

    public static void disableArrays() {
        glUseProgram(0);
        glDisableClientState(GL_NORMAL_ARRAY);
        glDisableClientState(GL_VERTEX_ARRAY);
    }
}

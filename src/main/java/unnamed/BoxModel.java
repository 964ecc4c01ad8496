/*
 * Holds a box mesh of 20 interleaved vertices, five quads with faces at +z, -x, +x, +y and -y and
 * no -z face, uploaded once into a GL buffer when the class loads. Callers use bindBox, then
 * drawBox any number of times, then unbindBox. ShapeRenderer binds the same buffer and reads the
 * vertex count from the array.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import lenz.htw.zaip.Board;

public final class BoxModel {
    // Interleaved per vertex: position (x, y, z), normal (x, y, z)
    static final short BOX_MODEL[] = {
        -1, 1, 1, 0, 0, 1,
        -1, -1, 1, 0, 0, 1,
        1, -1, 1, 0, 0, 1,
        1, 1, 1, 0, 0, 1,
        -1, 1, -1, -1, 0, 0,
        -1, -1, -1, -1, 0, 0,
        -1, -1, 1, -1, 0, 0,
        -1, 1, 1, -1, 0, 0,
        1, -1, -1, 1, 0, 0,
        1, 1, -1, 1, 0, 0,
        1, 1, 1, 1, 0, 0,
        1, -1, 1, 1, 0, 0,
        -1, 1, 1, 0, 1, 0,
        1, 1, 1, 0, 1, 0,
        1, 1, -1, 0, 1, 0,
        -1, 1, -1, 0, 1, 0,
        1, -1, 1, 0, -1, 0,
        -1, -1, 1, 0, -1, 0,
        -1, -1, -1, 0, -1, 0,
        1, -1, -1, 0, -1, 0
    };
    /**
     * Public so other renderers can bind this buffer directly without going through bindBox.
     */
    public static int vertexBuffer = glGenBuffers();
    private static final ShaderProgram boxProgram;

    static {
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        glBufferData(GL_ARRAY_BUFFER, Board.toShortBuffer(BOX_MODEL), GL_STATIC_DRAW);
        boxProgram = new ShaderProgram("box");
    }

    public static void bindBox() {
        // Enable vertex and normal arrays
        glEnableClientState(GL_VERTEX_ARRAY);
        glEnableClientState(GL_NORMAL_ARRAY);
        glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
        // Stride 12 bytes is six shorts per vertex; the normal starts 6 bytes, three shorts, into
        // each vertex.
        glVertexPointer(3, GL_SHORT, 12, 0);
        glNormalPointer(GL_SHORT, 12, 6);
        glUseProgram(boxProgram.getProgramId());
    }

    /**
     * Uses whatever buffer, pointers and program are current, so bindBox must come first; 120
     * shorts / 6 = 20 vertices, i.e. 5 quads.
     */
    public static void drawBox() {
        // Draw
        glDrawArrays(GL_QUADS, 0, BOX_MODEL.length / 6);
    }

    public static void unbindBox() {
        // Disable vertex and normal arrays
        glUseProgram(0);
        glDisableClientState(GL_NORMAL_ARRAY);
        glDisableClientState(GL_VERTEX_ARRAY);
    }
}

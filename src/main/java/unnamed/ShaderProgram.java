/*
 * Builds one OpenGL shader program from a vertex and a fragment source of the same base name read
 * from the classpath, and turns any read, compile or link failure into a RuntimeException that
 * carries the driver's info log; every GL call needs a current context on the calling thread.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ShaderProgram {
    private int programId;

    /**
     * Compiles and links /res/shaders/NAME.vert and /res/shaders/NAME.frag.
     */
    public ShaderProgram(String name) {
        programId = glCreateProgram();
        glAttachShader(programId, compileShader(name + ".vert", GL_VERTEX_SHADER));
        glAttachShader(programId, compileShader(name + ".frag", GL_FRAGMENT_SHADER));
        glLinkProgram(programId);
        // Linking does not throw on failure, so the status is queried and the log is fetched at
        // its reported length.
        if (glGetProgrami(programId, GL_LINK_STATUS) == GL_FALSE) {
            throw new RuntimeException("Unable to link shader: " + name + "\n"
                    + glGetProgramInfoLog(programId, glGetProgrami(programId, GL_INFO_LOG_LENGTH)));
        }
    }

    private int compileShader(String fileName, int type) {
        String source;
        try (InputStream stream = getClass().getResourceAsStream("/res/shaders/" + fileName)) {
            source = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException ex) {
            throw new RuntimeException("Unable to read shader: " + fileName, ex);
        }
        int shaderId = glCreateShader(type);
        glShaderSource(shaderId, source);
        glCompileShader(shaderId);
        if (glGetShaderi(shaderId, GL_COMPILE_STATUS) == GL_FALSE) {
            throw new RuntimeException("Unable to compile shader: " + fileName + "\n"
                    + glGetShaderInfoLog(shaderId, glGetShaderi(shaderId, GL_INFO_LOG_LENGTH)));
        }
        return shaderId;
    }

    public final int getProgramId() {
        return programId;
    }
}

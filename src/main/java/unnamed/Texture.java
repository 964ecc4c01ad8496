/*
 * Decodes an image with ImageIO from a classpath resource or a given stream and uploads it as a 2D
 * GL texture whose id getTextureId returns. Pixels are copied row by row from the bottom of the
 * image up, as R, G, B bytes plus A when the colour model has alpha. The constructors differ only
 * in the mipmap level count and whether mipmaps are generated: a plain resource name gives one
 * level with none generated, the resource overload with a byte gives four generated levels, and a
 * stream gives six.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL30.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public final class Texture {
    static {
        // Stops ImageIO from using a disk cache file when it reads streams.
        ImageIO.setUseCache(false);
    }

    private int textureId;

    public Texture(String resName) {
        this(resName, 1, false);
    }

    public Texture(String resName, byte variant) {
        this(resName, 4, true);
    }

    private Texture(String resName, int mipmapLevels, boolean generateMipmaps) {
        String name = resName;
        // Relative names resolve under /res/textures/, e.g. "splash.png" becomes
        // "/res/textures/splash.png".
        if (!name.startsWith("/")) {
            name = "/res/textures/" + name;
        }
        try (InputStream stream = getClass().getResourceAsStream(name)) {
            loadTexture(resName, stream, mipmapLevels, generateMipmaps);
        } catch (IOException ex) {
            throw new RuntimeException("Unable to read texture from stream: " + resName, ex);
        }
    }

    public Texture(InputStream stream) {
        this(stream, (byte) 0);
    }

    private Texture(InputStream stream, byte variant) {
        this.loadTexture("input stream", stream, 6, true);
    }

    private void loadTexture(String name, InputStream inputStream, int mipmapLevels, boolean generateMipmaps) {
        try {
            // If no ImageIO reader accepts the data, read returns null and getWidth throws
            // NullPointerException, which the catch rewraps with the name.
            BufferedImage image = ImageIO.read(inputStream);
            int width = image.getWidth();
            int height = image.getHeight();
            boolean hasAlpha = image.getColorModel().hasAlpha();

            // Bytes to hold RGB or RGBA data.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * (hasAlpha ? 4 : 3));
            // Walking y from the bottom makes the first buffer row the image's bottom row,
            // matching GL's lower-left origin.
            for (int y = height - 1; y >= 0; y --) {
                for (int x = 0; x < width; x ++) {
                    int px = image.getRGB(x, y);
                    // getRGB returns ARGB, so shifts 16, 8 and 0 give red, green and blue and 24
                    // gives alpha; a 2x2 RGBA image fills 16 bytes.
                    buffer.put((byte) (px >> 16));
                    buffer.put((byte) (px >> 8));
                    buffer.put((byte) (px >> 0));
                    if (hasAlpha) {
                        buffer.put((byte) (px >> 24));
                    }
                }
            }
            // Resets the position to 0 so GL reads the pixels from the start.
            buffer.flip();

            // Create texture.
            textureId = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
            glTexImage2D(GL_TEXTURE_2D, 0, hasAlpha ? GL_RGBA : GL_RGB, width, height, 0,
                    hasAlpha ? GL_RGBA : GL_RGB, GL_UNSIGNED_BYTE, buffer);
            // Caps sampling at mipmapLevels - 1: one level gives only level 0, four gives levels 0
            // to 3.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, mipmapLevels - 1);

            if (generateMipmaps) {
                try {
                    glEnable(GL_TEXTURE_2D);
                    glGenerateMipmap(GL_TEXTURE_2D);
                } catch (IllegalStateException exc) {
                    // If generation throws, sampling is limited to the base image alone.
                    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, 0);
                }
            }
        } catch (IOException | NullPointerException ex) {
            throw new RuntimeException("Unable to read texture from stream: " + name, ex);
        }
    }

    public final int getTextureId() {
        return textureId;
    }
}

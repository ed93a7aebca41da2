/*
 * Turns a picture loaded from a URL into a camera frame that is both an android Image and a
 * CameraX ImageProxy, holding one greyscale luminance plane. The of method converts each pixel to
 * a luma byte, row by row. getPlanes hands that buffer out as a single plane with a row stride of
 * width and a pixel stride of 1. The timestamp, transform and scaling mode are all reported as
 * zero, and close releases nothing.
 */
package via.rider.activities;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/** A camera frame of a picture, as the stand-in camera hands it to an analyzer: its luminance plane. */
final class CameraFrame extends Image implements ImageProxy {

    private final int width;
    private final int height;
    /**
     * The buffer holds width times height bytes in row-major order, with its position at 0.
     */
    private final ByteBuffer luminance;

    private CameraFrame(int width, int height, ByteBuffer luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    static CameraFrame of(URL picture) throws IOException {
        BufferedImage image = ImageIO.read(picture);
        ByteBuffer y = ByteBuffer.allocate(image.getWidth() * image.getHeight());
        for (int row = 0; row < image.getHeight(); row++) {
            for (int col = 0; col < image.getWidth(); col++) {
                int rgb = image.getRGB(col, row);
                // Luma is (299R + 587G + 114B) / 1000. White gives 255 and pure red gives 76. The
                // byte cast stores values above 127 as negative bytes, so 255 becomes -1, which
                // reads back as 255 when the byte is taken unsigned.
                y.put((byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000));
            }
        }
        // After the puts, the position sits at the end. Rewinding puts it back to 0 so readers see
        // every byte.
        y.rewind();
        return new CameraFrame(image.getWidth(), image.getHeight(), y);
    }

    @Override
    public Image getImage() {
        return this;
    }

    @Override
    public ImageInfo getImageInfo() {
        // The frame info is a lambda whose one method returns 0.
        return () -> 0;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                // duplicate shares the bytes but gives each caller its own position and limit.
                // Every reader starts at 0, and no read moves another reader's position.
                return luminance.duplicate();
            }
        }};
    }

    @Override
    public void close() {
    }
}

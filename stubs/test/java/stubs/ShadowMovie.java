// Stand-in for the device's GIF decoder behind android.graphics.Movie: under Robolectric
// Movie.decodeStream returns null (no native decoder). This shadow reads the GIF header and walks
// its blocks for the size and the total frame delay, and draws the first frame, which the JDK's
// GIF reader decodes.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Gives Movie a GIF decoder for tests: decodeStream checks the signature, walks the blocks to sum
 * graphic-control delays (hundredths of a second, times 10 for milliseconds), and stores the
 * header size and the ImageIO-decoded first frame in this shadow for the accessors and draw.
 */
@SuppressWarnings("deprecation")
@Implements(Movie.class)
public class ShadowMovie {

    private int width;
    private int height;
    private int duration;
    private Bitmap frame;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            return decode(is.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }

    private static Movie decode(byte[] b) throws IOException {
        if (b.length < 13) {
            return null;
        }
        String sig = new String(b, 0, 6, java.nio.charset.StandardCharsets.US_ASCII);
        if (!sig.equals("GIF87a") && !sig.equals("GIF89a")) {
            return null;
        }
        int total = 0;
        int p = 13;
        if ((b[10] & 0x80) != 0) {
            p += 3 << ((b[10] & 7) + 1);
        }
        while (p < b.length) {
            int block = b[p++] & 0xff;
            if (block == 0x21) {
                if (p >= b.length) {
                    break;
                }
                int label = b[p++] & 0xff;
                if (label == 0xF9 && p + 4 < b.length && (b[p] & 0xff) >= 4) {
                    total += u16(b, p + 2) * 10;
                }
                p = skipSubBlocks(b, p);
            } else if (block == 0x2C) {
                if (p + 9 > b.length) {
                    break;
                }
                int packed = b[p + 8] & 0xff;
                p += 9;
                if ((packed & 0x80) != 0) {
                    p += 3 << ((packed & 7) + 1);
                }
                p = skipSubBlocks(b, p + 1); // after the LZW minimum code size
            } else {
                break; // 0x3B trailer or damaged data
            }
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.width = u16(b, 6);
        shadow.height = u16(b, 8);
        shadow.duration = total;
        BufferedImage first = ImageIO.read(new ByteArrayInputStream(b));
        shadow.frame = Bitmap.createBitmap(first.getRGB(0, 0, first.getWidth(), first.getHeight(), null, 0, first.getWidth()),
                first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        return movie;
    }

    private static int u16(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
    }

    private static int skipSubBlocks(byte[] b, int p) {
        while (p < b.length) {
            int size = b[p++] & 0xff;
            if (size == 0) {
                break;
            }
            p += size;
        }
        return p;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // The time is ignored, so draw keeps showing the first frame, whereas Android's Movie
        // draws the frame at the time set here.
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(frame, x, y, null);
    }
}

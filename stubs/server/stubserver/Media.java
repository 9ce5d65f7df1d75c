// Replacement for the app's backend: the plain files it hands out by URL (placeholder pictures, silent music, an update package).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** A solid square PNG. */
    static byte[] png(int size, int rgb) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A mid-tone colour of its own for each name, so pictures of different things tell apart. */
    static int color(String name) {
        int h = name.hashCode();
        return 0x404040 | (h & 0x7F7F7F);
    }

    /** About two seconds of silent MP3 (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono; empty frames decode to silence). */
    static byte[] mp3() {
        byte[] out = new byte[417 * 76];
        for (int f = 0; f < 76; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** The head of an MP4 file (its type box; the app's intro video has no frames here). */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 0x18}, 0, 4);
        byte[] rest = "ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        out.write(rest, 0, rest.length);
        return out.toByteArray();
    }

    /** The update package the version answers point at: a zip holding a note of its version. */
    static byte[] apk(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("boluoyouji " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}

package Old;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.ObbeNo.Dialogs.answer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.ObbeNo.Dialogs;

class ConvertersTest {
    /**
     * Two lines of RLE7: a run of colour 1 with a length of 0, to the end of the line; then one
     * pixel of colour 2, a run of 10 pixels of colour 0 and a run of colour 1 to the end of the line.
     */
    static final int[] IMAGE = {0x81, 0, 0x02, 0x80, 10, 0x81, 0};

    @TempDir
    Path dir;

    @Test
    void separatePaletteConvertsAndIsRememberedAtTheNextStart() throws Exception {
        Files.deleteIfExists(Path.of("config.dat"));
        File palette = file("pal.bin", new int[] {10, 20, 30, 40, 50, 60, 70, 80, 90});
        // A skip of 22 leaves out the 3 palette entries and 8 bytes (17), then the 5 bytes before
        // the image. Colour 5 is not in the palette: its run is dropped with its length byte.
        File data = file("image.rl7", new int[] {1, 1, 1, 1, 1, 0x85, 7}, IMAGE);
        File bmp = dir.resolve("out.bmp").toFile();
        answer(() -> RLE7ToolBMP.main(new String[0]), palette, data, bmp, new String[] {"22"});
        assertArrayEquals(expected(0x0A141E, 0x28323C, 0x46505A), pixels(bmp));

        List<String> shown = answer(() -> RLE7ToolBMP.main(new String[0]),
                palette, data, bmp, "Cancel", bmp, "OK", new String[] {"twenty"}, "OK");
        assertEquals(Arrays.asList(palette.getPath(), data.getPath(), bmp.getPath(),
                "File exists. Overwrite ?", bmp.getPath(), "File exists. Overwrite ?",
                "Number of bytes to skip (Recommended :0) [22]", "Exiting."), shown);
        assertEquals(0, Dialogs.exitStatus);
    }

    @Test
    void onePieceConvertsAndIsRememberedAtTheNextStart() throws Exception {
        Files.deleteIfExists(Path.of("config2.dat"));
        File data = onePiece();
        File bmp = dir.resolve("out.bmp").toFile();
        answer(() -> RLE7ToolBMPOnePiece.main(new String[0]), data, bmp, new String[] {"2"});
        assertArrayEquals(expected(0x0000FF, 0x0102FE, 0x0204FD), pixels(bmp));

        List<String> shown = answer(() -> RLE7ToolBMPOnePiece.main(new String[0]),
                data, bmp, "OK", new String[] {""}, "OK");
        assertEquals(Arrays.asList(data.getPath(), bmp.getPath(), "File exists. Overwrite ?",
                "Number of bytes to skip (Recommended :0) [2]", "Exiting."), shown);
    }

    @Test
    void onePieceDecodesToPixelsAndWritesThemAsBmp() throws Exception {
        int[] pixels = RLE7ToolBMPOnePiece.gimmeImageInt(onePiece(), 2);
        assertArrayEquals(expected(0x0000FF, 0x0102FE, 0x0204FD), pixels);

        File bmp = dir.resolve("api.bmp").toFile();
        RLE7ToolBMPOnePiece.createImage(pixels, bmp.getPath());
        assertArrayEquals(pixels, pixels(bmp));
    }

    /** 128 colours (i, 2i, 255 - i), the 8 bytes that are always skipped, 2 more, the image. */
    private File onePiece() throws IOException {
        int[] head = new int[128 * 3 + 8 + 2];
        Arrays.fill(head, 1);
        for (int i = 0; i < 128; i++) {
            head[3 * i] = i;
            head[3 * i + 1] = 2 * i;
            head[3 * i + 2] = 255 - i;
        }
        return file("onepiece.rl7", head, IMAGE);
    }

    /** The pixels of IMAGE, in the colours of entries 0, 1 and 2. */
    static int[] expected(int c0, int c1, int c2) {
        int[] pixels = new int[2 * 384];
        Arrays.fill(pixels, 0xFF000000 | c1);
        pixels[384] = 0xFF000000 | c2;
        Arrays.fill(pixels, 385, 395, 0xFF000000 | c0);
        return pixels;
    }

    static int[] pixels(File bmp) throws IOException {
        BufferedImage image = ImageIO.read(bmp);
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    File file(String name, int[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int[] part : parts) {
            for (int b : part) {
                bytes.write(b);
            }
        }
        return Files.write(dir.resolve(name), bytes.toByteArray()).toFile();
    }
}

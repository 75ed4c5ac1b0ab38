/*
 * Drives the palette image editor through its real window. Each test starts it with main, clicks
 * its buttons on the event dispatch thread and answers the modal dialogs in order through
 * Dialogs.answer. It then reads the results from the colour fields, the frame title and an
 * off-screen rendering of the image panel. The settings file is deleted before each test and every
 * frame is disposed after it, so closeAndStartAgain can check what a restart remembers.
 */
package pl.ObbeNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.ObbeNo.Dialogs.all;
import static pl.ObbeNo.Dialogs.answer;
import static pl.ObbeNo.Dialogs.button;
import static pl.ObbeNo.Dialogs.onEdt;
import static pl.ObbeNo.Dialogs.waitUntil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Old.ImagePanel;

class CDIPaletImageEditorTest {
    /** At a width of 4: colour 1, then colour 2 to the end of the line; a run of 4 of colour 3. */
    static final int[] IMAGE = {0x01, 0x82, 0x00, 0x83, 0x04};
    /** IMAGE from offset 3 to 8, with a line of colour 5 before and after. */
    static final int[] CDI = {0x85, 0x00, 0x01, 0x01, 0x82, 0x00, 0x83, 0x04, 0x85, 0x00};

    /**
     * A fresh directory for each test holds the palette, image and CD-i files; the settings file
     * is in the working directory instead.
     */
    @TempDir
    Path dir;
    /**
     * Set by start to the editor frame that is showing, and set again by closeAndStartAgain.
     */
    CDIPaletImageEditor editor;

    @BeforeEach
    void noSettings() throws IOException {
        // The editor keeps its last paths and offsets in this file in the working directory, so
        // deleting it makes each test start from defaults.
        Files.deleteIfExists(Path.of("paletconfig.dat"));
    }

    @AfterEach
    void closeAll() {
        // Disposing the editors of earlier tests means start picks up only the editor that this
        // test opened.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test
    void startsOnAGreyRampAndKeeps384ForAWidthThatIsNoNumber() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures the usage message; the finally block puts the old stream back even if start
        // throws.
        System.setErr(new PrintStream(printed, true));
        try {
            start("wide");
        } finally {
            System.setErr(err);
        }
        // A width that is not a number prints the usage, yet the editor still opens.
        assertTrue(printed.toString().contains("usage : CDIPaletImageEditor width"));
        List<JTextField> fields = fields();
        assertEquals(128, fields.size());
        // Field i shows the grey i*2 on each channel: entry 5 is 0A0A0A and entry 127 is FEFEFE.
        assertEquals("000000", fields.get(0).getText());
        assertEquals("0A0A0A", fields.get(5).getText());
        assertEquals("FEFEFE", fields.get(127).getText());

        // At 384 wide, the one pixel of colour 1 is a thin line at the left.
        image(IMAGE);
        assertEquals(grey(2), at(shown(), 0.1, 0.5));
    }

    @Test
    void loadsStepsThroughAndSavesPalets() throws Exception {
        start("4");
        // Two palette files in the same directory give Next palet another file to step to.
        File a = palet("a.pal", 0x40, 0x80);
        palet("b.pal", 0x10, 0x20);
        click("Load palet", a);
        // Entry 3 of a.pal is (3, 0x40, 0x80), shown as the hex text 034080.
        assertEquals("034080", fields().get(3).getText());
        assertTrue(editor.getTitle().endsWith("Palet : a.pal"));

        HashSet<String> titles = new HashSet<String>();
        // Two Next clicks open no dialog and give two different titles; the third reaches the end
        // of the directory and shows a message before it goes back to the first file.
        for (int i = 0; i < 2; i++) {
            assertEquals(Arrays.asList(), click("Next palet"));
            titles.add(editor.getTitle());
        }
        assertEquals(2, titles.size());
        assertEquals(Arrays.asList("End of palet directory reached. Continuing from first file."),
                click("Next palet", "OK"));

        File saved = dir.resolve("saved.pal").toFile();
        // The field is changed on the event dispatch thread because it is a Swing component.
        SwingUtilities.invokeAndWait(() -> fields().get(0).setText("123456"));
        // "null" is the chooser's preselected file, since nothing was saved before; the
        // confirmation message follows.
        assertEquals(Arrays.asList("null", "Palet file saved !"), click("Save palet", saved, "OK"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 128 entries of 3 bytes each give 384 bytes.
        assertEquals(384, bytes.length);
        // The edited entry 0 gives 12 34 56; byte 3 is the red of entry 1, which every test
        // palette sets to its index, 1.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 1}, Arrays.copyOf(bytes, 4));
        // The last byte is the blue of entry 127, which is the low byte of that field's hex value.
        assertEquals(Integer.parseInt(fields().get(127).getText(), 16) & 0xFF, bytes[383] & 0xFF);
    }

    @Test
    void showsImageDataFillingThePanelWithTheFieldsOfItsColoursEnabled() throws Exception {
        start("4");
        image(IMAGE);
        BufferedImage shown = shown();
        assertEquals(grey(1), at(shown, 0.1, 0.2));
        assertEquals(grey(2), at(shown, 0.6, 0.2));
        assertEquals(grey(3), at(shown, 1, 1));
        List<JTextField> fields = fields();
        // Only colours 1 to 3 occur in IMAGE, so only those fields are enabled.
        assertEquals(Arrays.asList(false, true, true, true, false),
                Arrays.asList(fields.get(0).isEnabled(), fields.get(1).isEnabled(),
                        fields.get(2).isEnabled(), fields.get(3).isEnabled(), fields.get(4).isEnabled()));

        SwingUtilities.invokeAndWait(() -> editor.setSize(1000, 700));
        // Waits until the panel is wider than the earlier snapshot. The bottom-right corner still
        // being colour 3 shows that the image is stretched to the new size.
        waitUntil(() -> panel().getWidth() > shown.getWidth());
        assertEquals(grey(3), at(shown(), 1, 1));
    }

    @Test
    void editsColoursInTheImage() throws Exception {
        start("4");
        image(IMAGE);
        List<JTextField> fields = fields();
        // Setting the text and firing the action changes colour 2 in the rendered image.
        type(fields.get(2), "00FF00");
        assertEquals(0x00FF00, at(shown(), 0.6, 0.2));
        type(fields.get(3), "no hex");
        // Text that is not hex turns the field red, and colour 3 then renders as black.
        assertEquals(Color.RED, fields.get(3).getBackground());
        assertEquals(0, at(shown(), 1, 1));

        // The field gets focus as the window system gives it, whether or not the window is active.
        SwingUtilities.invokeAndWait(() -> {
            for (FocusListener listener : fields.get(1).getFocusListeners()) {
                listener.focusGained(new FocusEvent(fields.get(1), FocusEvent.FOCUS_GAINED));
            }
        });
        // Gaining focus shows the pixels of that field's colour, index 1, in pure red.
        assertEquals(0xFF0000, at(shown(), 0.1, 0.2));

        SwingUtilities.invokeAndWait(() -> button(editor, "Lbl colors").doClick());
        // The button sets each field's background to its own colour.
        assertEquals(new Color(0x00FF00), fields.get(2).getBackground());
    }

    @Test
    void showsARangeOfACdiFileAndRemembersIt() throws Exception {
        start("4");
        File cdi = file("disc.rtf", CDI);
        // The chooser had no file selected yet, and the offset dialog offers 0 and 0 before 3 and
        // 8 are typed in.
        assertEquals(Arrays.asList("null", "[0] [0]"),
                click("Load data from a CD-i file", cdi, new String[] {"3", "8"}));
        BufferedImage shown = shown();
        assertEquals(grey(1), at(shown, 0.1, 0.2));
        assertEquals(grey(3), at(shown, 1, 1));
        assertTrue(editor.getTitle().endsWith("Image Data : disc.rtf"));

        closeAndStartAgain();
        // After a restart, the chooser selects the CD-i file and the dialog offers the offsets 3
        // and 8; Cancel closes it.
        assertEquals(Arrays.asList(cdi.getPath(), "[3] [8]"),
                click("Load data from a CD-i file", cdi, "Cancel"));
    }

    @Test
    void aCdiDialogCancelledOrWithNoNumberLeavesTheImageAsItWas() throws Exception {
        start("4");
        image(IMAGE);
        String title = editor.getTitle();
        File cdi = file("disc.rtf", CDI);
        // Tries a Cancel, then a start offset that is not a number. After each, an edit to colour
        // 1 still leaves the bottom-right pixel in colour 3 of IMAGE, and the title does not
        // change.
        for (Object answer : new Object[] {"Cancel", new String[] {"three", "8"}}) {
            click("Load data from a CD-i file", cdi, answer);
            type(fields().get(1), "000002");
            assertEquals(grey(3), at(shown(), 1, 1));
            assertEquals(title, editor.getTitle());
        }
    }

    @Test
    void offersTheLastFilesAtTheNextStart() throws Exception {
        start("4");
        File palet = palet("a.pal", 0x40, 0x80);
        click("Load palet", palet);
        File image = image(IMAGE);

        closeAndStartAgain();
        // A null answer cancels each chooser; what it showed first is the file remembered from the
        // previous run.
        assertEquals(Arrays.asList(palet.getPath()), click("Load palet", (Object) null));
        assertEquals(Arrays.asList(image.getPath()), click("Load image data", (Object) null));
    }

    private void start(String... args) {
        // The editor is looked up among all frames, taking the one that is showing.
        CDIPaletImageEditor.main(args);
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof CDIPaletImageEditor && frame.isShowing()) {
                editor = (CDIPaletImageEditor) frame;
            }
        }
    }

    private void closeAndStartAgain() throws Exception {
        // Closing through answer turns System.exit into exitStatus instead of ending the test run;
        // no dialog is expected.
        answer(onEdt(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING))));
        assertEquals(0, Dialogs.exitStatus);
        // The exit was stopped, so the frame is disposed here before the second start.
        editor.dispose();
        start("4");
    }

    private List<String> click(String text, Object... answers) throws Exception {
        // The click runs on the event dispatch thread inside answer's own thread, so it can block
        // on a modal dialog while answer replies to it.
        return answer(onEdt(() -> button(editor, text).doClick()), answers);
    }

    private void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            // Fires the field's action listeners, as pressing Enter would.
            field.postActionEvent();
        });
    }

    private List<JTextField> fields() {
        return all(editor, JTextField.class);
    }

    private ImagePanel panel() {
        return all(editor, ImagePanel.class).get(0);
    }

    private BufferedImage shown() {
        BufferedImage[] shown = new BufferedImage[1];
        // Paints the panel into an RGB image of its current size on the event dispatch thread; run
        // waits until it is done.
        onEdt(() -> {
            ImagePanel panel = panel();
            shown[0] = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = shown[0].getGraphics();
            panel.paint(g);
            g.dispose();
        }).run();
        return shown[0];
    }

    /** The colour at a fraction of the width and height. */
    private static int at(BufferedImage image, double x, double y) {
        // Scaling by size minus 1 lets a fraction of 1 reach the last pixel; for example, 0.6 of
        // width 100 gives x 59. The mask drops the alpha.
        return image.getRGB((int) (x * (image.getWidth() - 1)), (int) (y * (image.getHeight() - 1))) & 0xFFFFFF;
    }

    /** The colour of index i on the grey ramp. */
    private static int grey(int i) {
        // grey(3) is 6 on each channel, 0x060606.
        return i * 2 * 0x010101;
    }

    private File image(int[] bytes) throws Exception {
        File image = file("image.rl7", bytes);
        // "null" is the chooser's preselected file: nothing was loaded before.
        assertEquals(Arrays.asList("null"), click("Load image data", image));
        return image;
    }

    /** 128 colours (i, green, blue). */
    private File palet(String name, int green, int blue) throws IOException {
        int[] bytes = new int[384];
        for (int i = 0; i < 128; i++) {
            bytes[3 * i] = i;
            bytes[3 * i + 1] = green;
            bytes[3 * i + 2] = blue;
        }
        return file(name, bytes);
    }

    private File file(String name, int[] bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so 0x85 is written as the byte 0x85.
            data[i] = (byte) bytes[i];
        }
        return Files.write(dir.resolve(name), data).toFile();
    }
}

package Old;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pl.ObbeNo.ImageMaker;

/**
 * Outil permettant la lecture d'une image de fond qui tient en une seule bande
 *
 */
public class RLE7ToolBMPOnePiece {
    /**
     * Map pour la palette de CLUT7 entries.
     */
    private Map<Integer, Color> palette = new HashMap<Integer, Color>();

    /**
     * Reads 128 RGB triplets (384 bytes), keyed 0 to 127 to match the seven-bit colour indexes.
     */
    private void readPalette(DataInputStream input) throws IOException {
        int r, g, b;
        for (int index = 0; index < 128; index++) {
            r = input.readUnsignedByte();
            g = input.readUnsignedByte();
            b = input.readUnsignedByte();
            palette.put(index,  new Color(r, g, b));
        }
    }

    private int[] readDataFile(DataInputStream input, int nbBytesToSkip) {
        int w = 384;
        int count = 0;
        int[] imageBytes = new int[w*280]; //pour l'instant une image une taille fixe !
        int b = -1;
        /*
         * la palette est déjà lue sur le même flux : on saute en plus 8 octets
         */
        nbBytesToSkip = nbBytesToSkip + 8;
        System.out.println(nbBytesToSkip);
        try {
            // The caller's count is raised by 8, as readPalette has already consumed the 384
            // palette bytes. With 0 requested, the data starts 8 bytes after the palette.
            input.skipBytes(nbBytesToSkip);
            int runLength = 1;
            int rowPos = 0;
            // The loop has no exit test. Decoding stops only when a read hits the end of the
            // stream and the IOException is caught below, so the pixel data must run to the end of
            // the file.
            while (true) {
                //calcul de la taille du run plus couleur
                b = input.readUnsignedByte();
                Color color = palette.get(b);
                /*
                 * on peut être sur une couleur du mode RLE (entre 128 et 255)
                 * dans ce cas l'octet suivant donne la longueur du run
                 */
                if (b > 127) {
                    // A byte from 128 to 255 starts a run. Its low seven bits pick the palette
                    // entry (200 & 0x7f = 72), and the next byte gives the length.
                    color = palette.get(b&0x7f);
                    runLength = input.readUnsignedByte();
                    //couleur absente de la palette
                    if (color == null) {
                        // An unknown colour still consumes its length byte, but it writes no pixel
                        // and leaves rowPos unchanged.
                        System.err.println("aie");
                    } else {
                        //zéro est un cas particulier : le run va jusqu'à la fin de la ligne
                        if (runLength == 0) {
                            // With 100 pixels already in the row, a zero length writes 284 pixels
                            // to close it.
                            runLength = w-rowPos;
                        }
                        for (int k=0; k<runLength; k++) {
                            imageBytes[count++] = color.getRGB();
                        }
                        //et pour finir on rajoute la taille du run qu'on vient juste de ranger
                        rowPos += runLength;
                    }
                } else {
                    //sinon on est dans le mode de base et on ne doit ranger qu'un élément
                    imageBytes[count++] = color.getRGB();
                    // A byte below 128 is a single pixel. readPalette filled keys 0 to 127, so its
                    // colour is found once the full palette was read.
                    rowPos++;
                }
                //Si on vient de remplir une scanline ...
                if (rowPos >= w) {
                    //on vérifie que notre tableau surdimensionné est assez grand pour contenir 384 éléments supplémentaires
                    if (!checkSize(imageBytes, count)) {
                        // Growth is checked only at row ends, so more than 384 free slots must
                        // remain after each row. Doubling from 384*280 = 107520 gives 215040.
                        int newImageBytes[] = new int[imageBytes.length*2];
                        for (int i=0; i<imageBytes.length; i++) {
                            newImageBytes[i] = imageBytes[i];
                        }
                        imageBytes = newImageBytes;
                    }
                    // Any overshoot past 384 is not carried into the next row's position.
                    rowPos = 0;
                }
            }
        } catch (IOException e) {

        } finally {
            try {
                input.close();
            } catch (IOException e3) {
                e3.printStackTrace();
                // A failed close ends the program with status 1.
                System.exit(1);
            }
        }

        // The copy trims the array to the pixels actually decoded. createImage takes the height as
        // length/384, so a partial last row is dropped: 1000 pixels give 2 rows.
        int newImageBytes[] = new int[count];
        for (int i=0; i<count; i++) {
            newImageBytes[i] = imageBytes[i];
        }
        imageBytes = newImageBytes;
        return imageBytes;
    }

    /**
     * True when more than 384 slots remain after pos, which is enough for one more full row.
     */
    private boolean checkSize(int[] imageBytes, int pos) {
        if (imageBytes.length > pos+384) {
            return true;
        }
        return false;
    }
    /**
     * On crée une image bitmap avec le tableau de pixels
     * @param imageBytes les pixels de l'image
     * @param outputFile le nom du fichier de sortie
     */
    public static void createImage(int[] imageBytes, String outputFile) {
        // The width is fixed at 384, and the height comes from the pixel count.
        Image image = ImageMaker.makeImage(imageBytes, 384, imageBytes.length/384);
        MediaTracker tracker = new MediaTracker(new JPanel());
        tracker.addImage(image, 0);
        try {
            // Waits for the image to be produced before its size is read.
            tracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BufferedImage bimg = null;
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        int[] pixels = new int[w * h];
        PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
        //Create a temp image
        try {
            pg.grabPixels();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        bimg.setRGB(0, 0, w, h, pixels, 0, w);

        File f = new File(outputFile);
        try (FileOutputStream out = new FileOutputStream(f)) {
            JimiRasterImage raster = Jimi.createRasterImage(image.getSource());
            // The BMP file is written from the image's pixel source through Jimi.
            Jimi.putImage("image/bmp", raster, out);
        } catch (JimiException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        RLE7ToolBMPOnePiece app = new RLE7ToolBMPOnePiece();
        String inputFileName = null;
        String outputFile = null;

        // The entries are the input path, the output path and the skip count, in the order
        // saveConfig writes them.
        List<String> loadedProps = loadConfig();

        inputFileName = askForFile("Choose the image data file...",
                (loadedProps == null ? null : loadedProps.get(0)));

        int ret;
        // Declining to overwrite asks again for an output location. Only an unused path or a
        // confirmed overwrite leaves the loop.
        do {
           outputFile = askForFile("Choose the output BitMap image location...",
                   (loadedProps == null ? new File(inputFileName).getParent()
                       : loadedProps.get(1)));
            File f = new File(outputFile);
            if (f.exists()) {
                ret = JOptionPane.showConfirmDialog(
                  null,
                  "File exists. Overwrite ?",
                  "Question",
                  JOptionPane.OK_CANCEL_OPTION);
                if (ret == JOptionPane.OK_OPTION) {
                    break;
                }
            } else {
                break;
            }
        } while (true);

        String s = JOptionPane.showInputDialog("Number of bytes to skip (Recommended :0)" ,
                (loadedProps == null ? Integer.valueOf(0) : loadedProps.get(2)));
        int nbBytesToSkip = 0;
        try {
            // A non-numeric or cancelled entry ends the program with status 0.
            nbBytesToSkip = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(null, "Exiting.");
            System.exit(0);
        }


        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(inputFileName)));
        } catch (FileNotFoundException fe) {
            System.exit(1);
        }

        List<String> props = new ArrayList<String>();

        try {
            System.out.println("readpal");
            app.readPalette(inputStream);
            System.out.println("readdata");
            int[] imageBytes = app.readDataFile(inputStream, nbBytesToSkip);
            createImage(imageBytes, outputFile);
            Toolkit.getDefaultToolkit().beep();
            props.add(inputFileName);
            props.add(outputFile);
            props.add(""+nbBytesToSkip);
            // The config is saved only after createImage returned without throwing.
            saveConfig(props);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(null, t, "Erreur !",
                    JOptionPane.ERROR_MESSAGE);
            t.printStackTrace();
        }
    }

    /**
     * Save paths to the current config file
     * @param props the list to be saved
     */
    private static void saveConfig(List<String> props)  {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream("." + System.getProperty("file.separator")
                    + "config2.dat")));
            for (String prop : props) {
                // loadConfig reads back exactly three strings with readUTF, so the count and order
                // written here must match.
                out.writeUTF(prop);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.getLocalizedMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(null, ex.getLocalizedMessage());
                }
            }
        }
    }
    /**
     * Retrieves recently used paths from the current config file
     * @return the list of recent paths, or null if there is no config file
     */
    private static List<String> loadConfig() {

        List<String> props = new ArrayList<String>();
        DataInputStream input = null;
        try {
            input = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(
                            "." + System.getProperty("file.separator") + "config2.dat")));
            for (int i = 0; i < 3; i++) {
                props.add(input.readUTF());
            }
        } catch (FileNotFoundException fe) {
            // Null is returned only when the file is missing. Any other read error returns the
            // entries read so far, which may be fewer than three.
            return null;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex);
        } finally {
            try {
                // input is still null if the file could not be opened, and catching Exception
                // absorbs that failure as well.
                input.close();
            } catch (Exception io) {
            }
        }
        return props;
    }
    /**
     * Ask the user for a file path
     * @param text the title string
     * @param loadedProperty datas recovered from config
     * @return the path of the chosen file
     */
    private static String askForFile(String text, String loadedProperty) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(text);
        if (loadedProperty != null) {
            chooser.setSelectedFile(new File(loadedProperty));
        }
        // An open dialog is used for the output location as well.
        int result = chooser.showOpenDialog(null);

        if (result == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
        } else {
            // Cancelling ends the program, so callers never receive null.
            System.exit(0);
            return null;
        }
    }

    public static int[] gimmeImageInt(File cdiImage, int nbBytesToSkip) throws IOException {
        DataInputStream dis = null;
        RLE7ToolBMPOnePiece instance = new RLE7ToolBMPOnePiece();
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(cdiImage)));
            instance.readPalette(dis);
        } catch (IOException e) {
            // The stream is closed here only when the palette read fails. Otherwise readDataFile
            // closes it.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e1) {
                }
            }
            throw e;
        }
        return instance.readDataFile(dis, nbBytesToSkip);
    }
}

/*
 * Converts a palette file plus a run-length-encoded image data file into a bitmap, with dialogs
 * asking for every path. main asks for the palette, data and output paths (prefilled from a saved
 * config), loads the palette into the shared map, decodes the data into an array of ARGB ints
 * through that map, passes the array to RLE7ToolBMPOnePiece.createImage, then saves the chosen
 * paths and skip count. The palette must be loaded before decoding, because the colour lookups and
 * the skip offset both depend on it.
 */
package Old;

import java.awt.Color;
import java.awt.Toolkit;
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

/**
  * Class to read RLE7 image files with a palette and convert them to BMP.
  */
public class RLE7ToolBMP {
	
	/**
	 * Maps a 0-based palette index, in file order, to its colour; readPalette fills it and
	 * readDataFile reads it.
	 */
	private Map<Integer,Color> palette = new HashMap<Integer,Color>();
	
	private void readPalette(String paletteFileName){
		int cpt = 0;
		// Reads three unsigned bytes per entry until readUnsignedByte throws EOFException, which
		// the IOException catch absorbs; a trailing partial triple is dropped, so a 768-byte file
		// yields indices 0 to 255.
		try (DataInputStream instr = new DataInputStream(new BufferedInputStream(new FileInputStream(paletteFileName)))) {
			while (true) {
					int r = instr.readUnsignedByte();
					int g = instr.readUnsignedByte();
					int b = instr.readUnsignedByte();
					palette.put(cpt++, new Color(r,g,b));
					
			}
		} catch (FileNotFoundException fe) {
			JOptionPane.showMessageDialog(null, "Palette file doesn't exist");
		} catch (IOException e) {
			// Silently tolerate EOF
		}
	}
	
	private int[] readDataFile(String inputFileName,String outputFile,int nbBytesToSkip) {
        int width = 384;
        int cnt = 0;
        // Initial capacity of 384 × 280 pixels; the buffer doubles later if needed.
        int[] bytes = new int[107520]; // This is our default picture
                                        // size
        DataInputStream instr = null;
        try {
            instr = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFileName)));
            // A non-zero skip is reduced by the palette size in bytes plus 8, so 800 with a
            // 256-colour palette skips 800 - 776 = 24 bytes; a result of zero or less skips
            // nothing.
            instr.skipBytes(nbBytesToSkip != 0 ? nbBytesToSkip - (palette.size() * 3 + 8) : 0);
            int nb = 1;
            int poswidth = 0;
            for (;;) {
            	// A byte from 0 to 127 is a single pixel of that palette entry; a higher byte
            	// starts a run.
            	int code = instr.readUnsignedByte();
            	Color color = palette.get(code);
            	if(code>127){
            		// Run: low 7 bits select the colour, next byte is the length (0 = rest of line)
            		color = palette.get(code&0x7f);
            		nb = instr.readUnsignedByte();
            		
            		// The length byte has already been read, so a run with an unknown colour is
            		// dropped and the line position does not move.
            		if(color == null){
            			System.err.println("aie");
            			continue;
            		}
            		int j = 0;
            		// A zero length fills the rest of the 384-pixel line, so at position 100 the
            		// run becomes 284 pixels.
            		if(nb==0){
            			nb = width-poswidth;
            		}
            		for(j=0;j<nb;j++){
            			bytes[cnt++] = color.getRGB();
            		}
            		poswidth+=j;
            	} else {
            		bytes[cnt++] = color.getRGB();
            		poswidth++;
            	}
            		
                // Position resets to 0 rather than carrying any overshoot, so a run that passes
                // the line end does not shift the next line.
                if ((poswidth) >= width) {
                    if (!checkSize(bytes,cnt)) {
                        // Grow the buffer when the next line might not fit
                        int[] temp = new int[bytes.length*2];
                        for (int k = 0; k < bytes.length; k++) {
							temp[k] = bytes[k]; 
						}
                        bytes = temp;
                    }
                    poswidth = 0;
                }
            
            } 
        } catch (IOException e) {
            // Silently tolerate EOF
        } finally {
            if (instr != null) {
                try {
                    instr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }
        // Trims the result to the cnt pixels actually decoded.
        int[] temp = new int[cnt];
        for (int k = 0; k < cnt; k++) {
			temp[k] = bytes[k]; 
		}
        bytes = temp;
        return bytes;
    }

    /**
     * True only when more than one line of 384 slots remains after pos.
     */
    private boolean checkSize(int[] bytes, int pos) {
        if (bytes.length > pos+384)
            return true;
        else
            return false;
    }
	
    /** 
     * Tool to convert files, asking for the input and output files through dialogs.
     */
    public static void main(String[] args) {
        RLE7ToolBMP tool = new RLE7ToolBMP();
    
        String inputFileName = null;
        String paletteFileName = null;
        String outputFile = null;
        List<String> loadedProps = loadConfig();
        paletteFileName = askForFile("Choose the image palette file...",loadedProps == null?null:loadedProps.get(0));
        // Without a saved config, the data chooser starts in the palette file's folder.
        inputFileName = askForFile("Choose the image data file...",loadedProps == null?new File(paletteFileName).getParent():loadedProps.get(1));
        
        int ret;
        // Asks again until the chosen output does not exist or the user confirms; OK_OPTION and
        // YES_OPTION share the same value, so OK ends the loop.
        do{
        	outputFile = askForFile("Choose the output BitMap image location...",loadedProps == null?null:loadedProps.get(2));
            if(!(new File(outputFile)).exists())break;
            ret = JOptionPane.showConfirmDialog(null, "File exists. Overwrite ?", "Question", JOptionPane.OK_CANCEL_OPTION);
        }while(ret!=JOptionPane.YES_OPTION);
        
        // A cancelled dialog returns null, and parseInt throws on it just as on non-numeric text,
        // so both end the program.
        String skipInput = JOptionPane.showInputDialog("Number of bytes to skip (Recommended :0)",loadedProps == null?0:loadedProps.get(3));
        int nbBytesToSkip = 0;
        try {
        	nbBytesToSkip = Integer.parseInt(skipInput);
        } catch (NumberFormatException e) {
        	JOptionPane.showMessageDialog(null, "Exiting.");
			System.exit(0);
		}
        
        List<String> props = new ArrayList<String>();
        try {
	        System.out.println("readpal");
	        tool.readPalette(paletteFileName);
	        System.out.println("readdata");
	        int[] imageBytes = tool.readDataFile(inputFileName,outputFile,nbBytesToSkip);
	        RLE7ToolBMPOnePiece.createImage(imageBytes, outputFile);
	        Toolkit.getDefaultToolkit().beep();
	        props.add(paletteFileName);
	        props.add(inputFileName);
	        props.add(outputFile);
	        props.add(nbBytesToSkip+"");
	        saveConfig(props);
        } catch (Throwable t) {
        	JOptionPane.showMessageDialog(null, t, "Erreur !", JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
		}
    }

	private static void saveConfig(List<String> props) {
        DataOutputStream outstr = null;
        try {
            // Writes config.dat in the working directory as UTF strings in the order palette,
            // data, output, skip count, which loadConfig reads back by position.
            outstr = new DataOutputStream(new BufferedOutputStream(new FileOutputStream("."+System.getProperty("file.separator")+"config.dat")));
            for(String prop:props){
            	outstr.writeUTF(prop);
            }
        } catch (IOException  e1) {
			JOptionPane.showMessageDialog(null, e1.getLocalizedMessage());
		} finally {
			try {
				if(outstr!=null)
					outstr.close();
				outstr = null;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
			}
		}
		
    }

	private static List<String> loadConfig() {
		List<String> props = new ArrayList<String>();
		DataInputStream instr = null;
       try {
    	   instr = new DataInputStream(new BufferedInputStream(new FileInputStream("."+System.getProperty("file.separator")+"config.dat")));
            for(int i = 0;i<=3;i++){
            	props.add(instr.readUTF());
            }
        } catch (FileNotFoundException e1) {
			// A missing config returns null, which main treats as "use no defaults".
			return null;
		} catch (IOException  e1) {
			JOptionPane.showMessageDialog(null, e1.getLocalizedMessage());
		} finally {
			try {
				instr.close();
				instr = null;
			} catch (Exception e) {
			}
		}
       
		return props;
    }
    
	/**
	 * Cancelling any chooser ends the program; on approval the absolute path is returned.
	 */
	private static String askForFile(String title, String selectedFile){
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		if(selectedFile!=null)
			chooser.setSelectedFile(new File(selectedFile));
        int ret = chooser.showOpenDialog(null);
         if (ret == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
         }  else {
        	 System.exit(0);
        	 return null;
         }
	}
}

/*
 * Swing editor that shows a 128-entry color palette as editable hex fields beside a picture
 * decoded from a byte stream of palette indices, where bytes above 127 start runs of one color.
 * Loading a palette or a data source (a whole file, or a byte range of a CD-i file) updates the
 * shared palette map or the current source. After that, reloadData decodes the source again
 * through readDataFile, which also collects the indices in use so that only their fields are
 * enabled. Editing a field parses every field back into the palette and redraws the picture.
 * Last-used paths and CD-i offsets are kept in paletconfig.dat in the working directory, read at
 * construction and written when the window closes.
 */
package pl.ObbeNo;

import Old.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CDIPaletImageEditor extends JFrame {
 private JPanel jpMain;
 private JPanel jpLeft;
 private JPanel jpRight;
 private JPanel jpBottom;

 private JButton   jbLoadPalet = new JButton("Load palet");
 private JButton   jbNextPalet = new JButton("Next palet");
 private JButton   jbLoadData = new JButton("Load image data");
 private JButton   jbSavePalet = new JButton("Save palet");
 private JButton jbLoadCdiData = new JButton("Load data from a CD-i file");
 private JCheckBox                     jchkToggleLabelColor = new JCheckBox("Lbl colors");

 private ImagePanel                    panelImage;

 /**
  * Index-to-color table shared by decoding, the text fields and saving; initPalet fills all 128
  * entries, and loadPalet clears it before reading them again from a file.
  */
 private Map<Integer,Color> palette = new HashMap<Integer,Color>();
 private JTextField[] jtextTab = new JTextField[128];
 private int nbColors = 128;
 private String        currentImage            = null;
 /**
  * Indices that appeared in the last decoded image; readDataFile replaces it on every decode, and
  * only these indices get enabled text fields.
  */
 private HashSet<Integer> colorIndexSet = new HashSet<Integer>();
 private Map<String,String> props = new HashMap<String,String>();
 private ClutImageInfo currentInfoData = null;
 private String appName                 = "CDIPaletImageEditor 0.9";
 private String currentPaletFile;
 private File paletDir;
 /**
  * Index of the next .pal file that next() loads from paletDir; it wraps to 0 after the last file.
  */
 private int positionPaletsInDir              = 0;
private Color savedColor;
private int imageWidth;

 /**
  * The config is loaded first so the props map holds the saved paths before any button can open a
  * chooser, and initPalet runs before the frame is shown so all fields start with the gray ramp.
  */
 public CDIPaletImageEditor(int imagewidth) {
  setTitle(appName);
  setSize(800, 600);
  setLocationRelativeTo(null); 
  this.imageWidth = imagewidth;
  loadConfig();
  add(Box.createHorizontalStrut(12), "East");
  add(Box.createHorizontalStrut(12), "West");
  add(Box.createVerticalStrut(12), "North");
  add(Box.createVerticalStrut(11), "South");
  add(jpMain = new JPanel(new BorderLayout(15, 15)));
  jpMain.add(jpLeft = new JPanel(new BorderLayout()));
  jpMain.add(jpBottom = new JPanel(new FlowLayout(FlowLayout.CENTER)),
   BorderLayout.SOUTH);
  JScrollPane js = new JScrollPane(jpRight = new JPanel());
  jpRight.setLayout(new BoxLayout(jpRight, BoxLayout.Y_AXIS));
  jpMain.add(js, "East");
  jpLeft.setBackground(Color.CYAN);
  for (int i = 0; i < nbColors; i++) {
   JPanel jpTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
   jpTemp.add(new JLabel(i + ""));
   JTextField jt = new JTextField("", 6);
   jt.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     refresh((JTextField) e.getSource());
    }
   });
   jt.addFocusListener(new FocusAdapter() {
     public void focusGained(FocusEvent e) {
      if (currentImage == null)
       return;
      JTextField j = (JTextField) e.getSource();
      j.selectAll();
      int ind;
      // Finds the field's palette index by comparing references against jtextTab.
      for (ind = 0; j != jtextTab[ind]; ind++);
      savedColor = palette.get(ind);
      // Setting the focused index to red and redrawing shows where that color is used; focusLost
      // then calls refresh, which rebuilds every entry from the text, so the red does not stay.
      palette.put(ind, Color.RED);
      reloadData();
     }

     public void focusLost(FocusEvent e) {
      if (currentImage == null)
       return;
      JTextField j = (JTextField) e.getSource();
      refresh(j);
     }
    });
   jt.setPreferredSize(new Dimension(80, 20));
   jpTemp.add(jt);
   jtextTab[i] = jt;
   jpRight.add(jpTemp);
  }
  jpBottom.add(jbLoadPalet);
  jpBottom.add(jbNextPalet);
  jpBottom.add(jbLoadData);
  jpBottom.add(jbSavePalet);
  jpBottom.add(jbLoadCdiData);
  jpBottom.add(jchkToggleLabelColor);
  jbLoadData.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     loadData();
    }
   });
  jbSavePalet.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     savePalet();
    }
   });
  jbLoadPalet.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     loadPaletAction();
    }
   });
  jbNextPalet.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     next();
    }
   });
  addComponentListener(new ComponentAdapter() {
    @Override
	public void componentResized(ComponentEvent e) {
     if (currentImage == null)
      return;
     reloadData();
    }
   });
  addWindowListener(new WindowAdapter() {
    @Override
	public void windowClosing(WindowEvent e) {
     saveConfig();
     System.exit(0);
    }
   });
  jbLoadCdiData.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
     loadDataFromCdiFile();
    }
   });
  jchkToggleLabelColor.addItemListener(new ItemListener(){
   public void itemStateChanged(ItemEvent e) {
	fillTextFields();
   } 
  });
  initPalet();
  setVisible(true);
 }

 /**
  * Rebuilds the whole palette from all 128 fields, not just the edited one, then redraws. It also
  * resets the edited field to white, which replaces any label color shown.
  */
 protected void refresh(JTextField textField) {
  textField.setBackground(Color.WHITE);
  if ((currentImage == null) && (currentInfoData == null))
   return;
  for (int i = 0; i < nbColors; i++) {
   String text = jtextTab[i].getText();
   int rgb = 0;
   try {
    rgb = Integer.parseInt(text, 16);
   } catch (NumberFormatException e) {
    // Text that is not valid hex becomes black (rgb 0), but only the field passed in is marked
    // red; other invalid fields turn black without any mark.
    if (textField == jtextTab[i])
     textField.setBackground(Color.RED);
   }
   palette.put(i, new Color(rgb));
   if (colorIndexSet.contains(i))
    jtextTab[i].setEnabled(true);
   else
    jtextTab[i].setEnabled(false);
  }
  reloadData();
 }

 /**
  * Reads the current source from disk again on every call, so palette changes and window resizes
  * re-decode the whole stream. The result replaces the panel inside jpLeft at jpLeft's current
  * size.
  */
 private void reloadData() {	
  String dataFile  = null;
  DataInputStream dis = null;
  int[] imageBytes = null;

  dataFile = (currentImage != null) ? currentImage : currentInfoData.getFileSource();
  if( (currentInfoData == null) && (currentImage == null)){  
   System.err.println("Error : both files null");
   return;
  }
  
  try {
   dis = new DataInputStream(new BufferedInputStream(new FileInputStream(
    dataFile)));
   imageBytes = readDataFile(dis, currentInfoData);
  } catch (IOException e) {
   try {
    if (dis != null)
     dis.close();
   } catch (IOException e1) {
   }
   e.printStackTrace();
   // Failing to open the source is turned into an InternalError; read errors during decoding are
   // handled inside readDataFile.
   throw new InternalError(e.getMessage());
  } finally {
   try {
    if (dis != null)
     dis.close();
   } catch (IOException e) {
   }
  }
  // Height is whole lines only, so a partial last line is dropped; for example a width of 384
  // needs 384 * 239 = 91776 values to get the expected 239 lines without a warning.
  if((imageBytes.length / imageWidth) != 239)
   System.out.println("Warning : image height anormal");
  Image image = ImageMaker.makeImage(imageBytes, imageWidth, imageBytes.length / imageWidth);
  // Blocks until the image is fully produced so the panel is built with finished pixels.
  MediaTracker mt = new MediaTracker(this);
  mt.addImage(image, 1);
  try {
   mt.waitForAll();
  } catch (InterruptedException e) {
   e.printStackTrace();
  }
  panelImage = new ImagePanel(new BorderLayout(), image, jpLeft.getWidth(),
    jpLeft.getHeight());
  panelImage.setDimension(jpLeft.getSize());
  panelImage.setPreferredSize(new Dimension(400, 300));
  jpLeft.removeAll();
  jpLeft.add(panelImage);
  jpLeft.validate();
  jpLeft.repaint();
 }

 /**
  * Clearing currentInfoData makes reloadData read the chosen file from its first byte to its end.
  */
 protected void loadData() {
  String dataFile = askForFile("Choose a data file", props
    .get("lastdatafile"), false);
  if (dataFile == null)
   return;
  props.put("lastdatafile",dataFile);
  currentInfoData = null;
  currentImage = dataFile;
  reloadData();
  updateTextFieldsEnabled();
  updateTitle();
 }

 protected void loadDataFromCdiFile() {
  String dataFile = askForFile("Choose a cdi file", props
    .get("lastcdidatafile"), false);
  if (dataFile == null)
   return;
  props.put("lastcdidatafile",dataFile);
  long endData = 0;
  long startData = 0;
  try {
   // A missing or empty saved offset makes parseLong throw, which leaves that value at 0.
   endData = Long.parseLong(props.get("enddataincdifile"));
   startData = Long.parseLong(props.get("startdataincdifile"));
  } catch (NumberFormatException e) {
  }
  ClutImageInfo info = new ClutImageInfo(0, 0);
  info.setEndData(endData);
  info.setStartData(startData);
  PanelImageEdit pan = new PanelImageEdit(info,
    JOptionPane.OK_CANCEL_OPTION);
  int ret = JOptionPane.showConfirmDialog(this, pan,
    "Edit the image properties", JOptionPane.OK_CANCEL_OPTION);

  if (ret == JOptionPane.OK_OPTION) {
   try {
    // Invalid numbers typed in the dialog abandon the load and keep the previous source.
    currentInfoData = pan.getInfo();
   } catch (NumberFormatException ne) {
    return;
   }
   props.put("startdataincdifile", currentInfoData.getStartData() + "");
   props.put("enddataincdifile", currentInfoData.getEndData() + "");
   currentImage = null;
   currentInfoData.setFileSource(dataFile);
   updateTitle();
   reloadData();
  }
 }

 private void updateTextFieldsEnabled() {
	  for (int i = 0; i < nbColors; i++) {
	   if (colorIndexSet.contains(i)){
	    jtextTab[i].setEnabled(true);
	   }
	   else
	    jtextTab[i].setEnabled(false);
	  }
}

/**
 * Starts from the last palette path, and remembers the new choice even if reading it fails
 * afterwards.
 */
protected void loadPaletAction() {
	 String paletFile = askForFile("Choose a palet file", props.get("lastpaletfile"),false);
	 if(paletFile == null)
	  return;
	 props.put("lastpaletfile", paletFile);
	 loadPalet(paletFile);
	}

/**
 * Expects 384 bytes, three per entry. If the file is too short, readPalette stops partway, the
 * entries after that stay missing, and fillTextFields reports those indices.
 */
private void loadPalet(String paletFile) {
  palette.clear();
  DataInputStream dis = null;
  try {
   dis = new DataInputStream(new BufferedInputStream(new FileInputStream(
    paletFile)));
  } catch (FileNotFoundException fe) {
   JOptionPane.showMessageDialog(null, "File not found !", "Error",
     JOptionPane.ERROR_MESSAGE);
   return;
  }
  try {
   readPalette(dis);
  } catch (IOException e) {
   JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
     JOptionPane.ERROR_MESSAGE);
  } finally {
   try {
    dis.close();
   } catch (IOException e) {
   }
  }
  fillTextFields();
  updateTextFieldsEnabled();
  currentPaletFile = paletFile;
  // Only the directory is recorded; positionPaletsInDir is not reset, so next() keeps its position
  // across manually loaded palettes.
  buildPaletListInDir();
  updateTitle();
  if(currentImage != null || currentInfoData != null)
   reloadData();
 }

 /**
  * Writes each color as six uppercase hex digits, padding each channel to two digits; for example
  * (5, 200, 16) gives "05C810". With the checkbox on, each field's background shows its color.
  */
 private void fillTextFields() {
  for(int i = 0 ; i < nbColors;i++){
   try{	   
   String red = Integer.toHexString(palette.get(i).getRed()).toUpperCase();
   String green = Integer.toHexString(palette.get(i).getGreen()).toUpperCase();
   String blue = Integer.toHexString(palette.get(i).getBlue()).toUpperCase();
   if (palette.get(i).getRed() < 16)
    red = "0" + red;
   if (palette.get(i).getGreen() < 16)
    green = "0" + green;
   if (palette.get(i).getBlue() < 16)
    blue = "0" + blue;
   jtextTab[i].setText(red + green + blue);
   if(jchkToggleLabelColor.isSelected())
    jtextTab[i].setBackground(new Color(palette.get(i).getRed(),palette.get(i).getGreen(),palette.get(i).getBlue()));
   else 
	jtextTab[i].setBackground(Color.WHITE);
   } catch(Throwable t){
	   System.out.println("Erreur : i = "+i);
   }
  }
 }

 /**
  * Writes the text fields, not the palette map, as 128 r, g, b byte triples, the same layout
  * readPalette reads. Fields with invalid hex are saved as black.
  */
 protected void savePalet() {
  if (colorIndexSet == null)
   return;
  String out = askForFile("Choose where to save the palet", props
    .get("lastsavedpaletfile"), false);
  if (out == null)
   return;
  props.put("lastsavedpaletfile",out);
  DataOutputStream outstr = null;
  try {
   outstr = new DataOutputStream(new BufferedOutputStream(
     new FileOutputStream(out)));
   int rgb = 0;
   for (int i = 0; i < nbColors; i++) {
    try {
     rgb = Integer.parseInt(jtextTab[i].getText(), 16);
    } catch (NumberFormatException e) {
     rgb = 0;
    }
    outstr.writeByte((rgb & 0xff0000) >> 16); // r
    outstr.writeByte((rgb & 0xff00) >> 8); // g
    outstr.writeByte((rgb & 0xff)); // b
    System.out.println((rgb & 0xff0000) >> 16);
    System.out.println((rgb & 0xff00) >> 8);
    System.out.println((rgb & 0xff));
   }
  } catch (IOException e) {
   JOptionPane.showMessageDialog(this, e.getMessage());
   return;
  } finally {
   try {
    if (outstr != null)
     outstr.close();
   } catch (IOException e) {
    JOptionPane.showMessageDialog(null, e.getMessage());
    return;
   }
  }
  Toolkit.getDefaultToolkit().beep();
  JOptionPane.showMessageDialog(this, "Palet file saved !", "Information",
    JOptionPane.INFORMATION_MESSAGE);
 }

 /**
  * Default gray ramp from 0 to 254 in steps of 2. Padding is needed only for i < 8, because only
  * then is i * 2 below 16; for example i = 5 gives "0A0A0A".
  */
 private void initPalet() {
  for (int i = 0; i < nbColors; i++) {
   palette.put(i, new Color(i * 2, i * 2, i * 2));
   String text = Integer.toHexString(i * 2).toUpperCase();
   if (i < 8){
    text = "0" + text;
   }
   jtextTab[i].setText(text+text+text);
  }
 }

 public static void main(String[] args) {
	// A width argument that is not a number is reported, and the default of 384 is used.
	int imageWidth = 384;
	if(args.length>0){
		try {
			imageWidth = Integer.parseInt(args[0]);
		} catch (NumberFormatException e) {
			System.err.println("bad argument. usage : CDIPaletImageEditor width\n" );
		}
	}
  new CDIPaletImageEditor(imageWidth);
 }

 /**
  * Returns the absolute path of the chosen file or directory, or null when the dialog is cancelled
  * or closed.
  */
 private static String askForFile(String title, String selectedFile,
   boolean folder) {
  JFileChooser chooser = new JFileChooser();
  chooser.setDialogTitle(title);
  chooser.setMultiSelectionEnabled(false);
  if (folder)
   chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  else
   chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
  if (selectedFile != null)
   chooser.setSelectedFile(new File(selectedFile));
  int ret = chooser.showOpenDialog(null);
  if (ret == JFileChooser.APPROVE_OPTION) {
   return chooser.getSelectedFile().getAbsolutePath();
  }
  return null;
 }
 private void readPalette(DataInputStream instr) throws IOException {
  for (int i = 0; i < nbColors; i++) {
   int red = instr.readUnsignedByte();
   int green = instr.readUnsignedByte();
   int blue = instr.readUnsignedByte();
   palette.put(i, new Color(red, green, blue));
  }
 }

 /**
  * Decodes the stream into ARGB pixels. A byte up to 127 is one pixel of that index. A byte above
  * 127 means index code & 127 repeated for the count in the next byte, where 0 means up to the end
  * of the current line. For example, with width 384 and poswidth 100, the bytes 0x85 0x00 write
  * 284 pixels of index 5 and end the line.
  */
 private int[] readDataFile(DataInputStream instr,
   ClutImageInfo currentInfoData) {
  int cnt = 0;
  // With a CD-i range the loop stops after endData - startData bytes, counting run-length bytes.
  // For a plain file the limit is Integer.MAX_VALUE, so reading ends at end of file, where the
  // IOException is swallowed.
  int end = (int) ((currentInfoData == null) ? Integer.MAX_VALUE
    : (currentInfoData.getEndData() - currentInfoData.getStartData()));
  // Starts with room for 280 lines and grows only at line ends.
  int[] bytes = new int[imageWidth*280];
  int nbBytesToSkip = (currentInfoData != null) ? (int) currentInfoData
    .getStartData() : 0;
  colorIndexSet = new HashSet<Integer>();
  try {
   instr.skipBytes(nbBytesToSkip);
   int code;
   int nb = 1;
   int poswidth = 0;
   int pos = 0;
   while (true) {
    code = instr.readUnsignedByte();
    pos++;
    Color c = palette.get(code);
    // high bit set: run of one color, next byte is the length (0 = rest of the line)
    if (code > 127) {
     c = palette.get(code & 127);
     nb = instr.readUnsignedByte();
     pos++;
     // An index with no palette color writes no pixel, and the run count already read is dropped.
     if(c == null){
      System.err.println("aie");
      continue;
     }
     if (nb == 0)
      nb = imageWidth - poswidth;
     for (int j = 0; j < nb; j++) {
      bytes[cnt++] =  c.getRGB();
     }
     colorIndexSet.add(code & 127);
     poswidth += nb;
    } else {
     if(c == null){
      System.err.println("aie");
      continue;
     }
     bytes[cnt++] =  c.getRGB();
     colorIndexSet.add(code);
     poswidth++;
    }
    if (poswidth >= imageWidth ){
     // checkSize guarantees room for another full line. For example, with width 384, a buffer of
     // 107520 and cnt 107136, 107520 > 107520 is false, so the buffer doubles to 215040.
     if (!checkSize(bytes, cnt)) {
      int[] temp = new int[bytes.length * 2];
      for (int o = 0; o < bytes.length; o++) {
       temp[o] = bytes[o];
      }
      bytes = temp;
     }
     poswidth = 0;
    }
    if (pos >= end)
     break;
   }
  } catch (IOException e) {
  } finally {
   try {
    instr.close();
   } catch (IOException e) {
	 e.printStackTrace();
	 System.exit(1);
   }
  }
  // Trims the result to the values actually written, so reloadData derives the height from this
  // length.
  final int[] temp = new int[cnt];
  for (int o = 0; o < cnt; o++) {
   temp[o] = bytes[o];
  }
  bytes = temp;
  return bytes;
 }

 /**
  * True only when more than one full line of space remains past pos.
  */
 private boolean checkSize(int[] bytes, int pos) {
  if (bytes.length > pos + imageWidth)
   return true;
  else
   return false;
 }

 /**
  * Writes six key/value pairs in a fixed order with writeUTF; loadConfig reads them back as pairs
  * in any order. Missing paths are saved as "", and offsets as "0".
  */
 private void saveConfig() {
  DataOutputStream outstr = null;
  try {
   outstr = new DataOutputStream(new BufferedOutputStream(
     new FileOutputStream("." + System.getProperty("file.separator") + "paletconfig.dat")));
   outstr.writeUTF("lastdatafile");
   // The currently open plain data file takes precedence over the remembered choice.
   if(currentImage != null)
    outstr.writeUTF(currentImage);
   else if (props.get("lastdatafile") != null)
    outstr.writeUTF(props.get("lastdatafile"));
   else
    outstr.writeUTF("");
   outstr.writeUTF("lastpaletfile");
   if (props.get("lastpaletfile") != null)
    outstr.writeUTF(props.get("lastpaletfile"));
   else
     outstr.writeUTF("");
   outstr.writeUTF("lastsavedpaletfile");
   if (props.get("lastsavedpaletfile") != null)
    outstr.writeUTF(props.get("lastsavedpaletfile"));
   else
     outstr.writeUTF("");
   outstr.writeUTF("lastcdidatafile");
   if (props.get("lastcdidatafile") != null)
    outstr.writeUTF(props.get("lastcdidatafile"));
   else
     outstr.writeUTF("");
   outstr.writeUTF("startdataincdifile");
   if (props.get("startdataincdifile") != null)
    outstr.writeUTF(props.get("startdataincdifile"));
   else
     outstr.writeUTF("0");
   outstr.writeUTF("enddataincdifile");
   if (props.get("enddataincdifile") != null)
    outstr.writeUTF(props.get("enddataincdifile"));
   else
     outstr.writeUTF("0");
  } catch (IOException e) {
   JOptionPane.showMessageDialog(null, e.getMessage());
  } finally {
   try {
    if (outstr != null)
     outstr.close();
   } catch (IOException e) {
    JOptionPane.showMessageDialog(null, e.getMessage());
   }
  }
 }

 /**
  * Reads UTF key/value pairs until reading fails, normally by EOFException at end of file, so
  * every saved pair is loaded. When the file does not exist, instr stays null, and the exception
  * thrown by close is swallowed.
  */
 private void loadConfig() {
  DataInputStream instr = null;
  try {
   instr = new DataInputStream(new BufferedInputStream(
     new FileInputStream("." + System.getProperty("file.separator")+ "paletconfig.dat")));
   while (true) {
    String key = instr.readUTF();
    String value = instr.readUTF();
    props.put(key, value);
   }
  } catch (FileNotFoundException e) {
   try {
    instr.close();
   } catch (Exception e1) {
   }
  } catch (IOException e) {
   try {
    instr.close();
   } catch (Exception e1) {
   }
  } finally {
   try {
    instr.close();
   } catch (Exception e) {
   }
  }

 }

 /**
  * The CD-i source is checked second, so it wins if both are set; the loaders clear one when they
  * set the other.
  */
 private void updateTitle() {
  File dataFile  = null;
  if(currentImage != null)
   dataFile = new File(currentImage);
  if(currentInfoData != null)
   dataFile = new File(currentInfoData.getFileSource());
  setTitle(appName
    + ((currentPaletFile != null) ? (" - Palet : "+new File(currentPaletFile).getName()) : "") 
    + ((dataFile != null) ? (" - Image Data : "+ dataFile.getName()) : "")
    );
 }
 
 private void buildPaletListInDir() {
  paletDir = new File(currentPaletFile).getParentFile();
 
 }
 /**
  * Lists the .pal files in the current palette's directory in the order File.list returns them,
  * and loads the one at positionPaletsInDir. After the last one it goes back to the first and says
  * so.
  */
 private void next() {
  String[] list;
  FilenameFilter filter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
     return name.endsWith(".pal");
    }
   };
  if(paletDir == null)
   return;
  list = paletDir.list(filter);
  if(list.length == 0)
   return;
  if(positionPaletsInDir >= list.length){
   positionPaletsInDir = 0;
   JOptionPane.showMessageDialog(this, "End of palet directory reached. Continuing from first file.");
  } 
  loadPalet(paletDir.getAbsolutePath()+System.getProperty("file.separator")+list[positionPaletsInDir]);
  positionPaletsInDir++;
 }

}

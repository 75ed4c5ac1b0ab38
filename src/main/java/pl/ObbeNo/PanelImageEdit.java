package pl.ObbeNo;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the start and end offsets of the image data in a CD-i file.
 */
public class PanelImageEdit extends JPanel {
 private ClutImageInfo info;
 private JTextField jtStartData;
 private JTextField jtEndData;

 /**
  * optionType is the option type of the dialog that shows the panel.
  */
 public PanelImageEdit(ClutImageInfo info, int optionType) {
  super(new GridLayout(0, 2, 10, 4));
  this.info = info;
  add(new JLabel("Start of data"));
  add(jtStartData = new JTextField(info.getStartData() + "", 10));
  add(new JLabel("End of data"));
  add(jtEndData = new JTextField(info.getEndData() + "", 10));
 }

 /**
  * A copy of the info with the typed offsets. Throws NumberFormatException when one is not a number.
  */
 public ClutImageInfo getInfo() {
  ClutImageInfo edited = new ClutImageInfo(info);
  edited.setStartData(Long.parseLong(jtStartData.getText()));
  edited.setEndData(Long.parseLong(jtEndData.getText()));
  return edited;
 }
}

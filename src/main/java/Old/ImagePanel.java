/*
 * Draws a single image scaled to a stored width and height from the top-left corner, whatever the
 * panel's own size; setDimension swaps in a new size and asks for a repaint.
 */
package Old;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel showing an image drawn to the width and height it is given.
 */
public class ImagePanel extends JPanel {
    private Image image;
    private int width;
    private int height;

    public ImagePanel(LayoutManager layout, Image image, int width, int height) {
        super(layout);
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public void setDimension(Dimension dimension) {
        width = dimension.width;
        height = dimension.height;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With this panel as the image observer, a partly loaded image brings another repaint as
        // more of its pixels arrive.
        g.drawImage(image, 0, 0, width, height, this);
    }
}

/*
 * Turns an int pixel array, read row by row with a scan length of width, into an AWT Image through
 * MemoryImageSource.
 */
package pl.ObbeNo;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class ImageMaker {
    public static Image makeImage(int[] bytes, int width, int height){
        MemoryImageSource source = new MemoryImageSource(width, height,bytes,0,width);
	return Toolkit.getDefaultToolkit().createImage(source);
        }
	
}

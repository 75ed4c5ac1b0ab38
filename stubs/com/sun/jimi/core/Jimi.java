/*
 * Stand-in for Jimi, Sun's old image I/O library, which no package registry serves. It holds only
 * the members that the converters call, and writes the image through the JDK's javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Jimi {

    /**
     * Takes all the pixels the producer makes.
     */
    public static JimiRasterImage createRasterImage(ImageProducer producer) throws JimiException {
        Image image = Toolkit.getDefaultToolkit().createImage(producer);
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                throw new JimiException("The image could not be produced");
            }
        } catch (InterruptedException e) {
            throw new JimiException(e.toString());
        }
        int w = grabber.getWidth();
        int h = grabber.getHeight();
        JimiRasterImage raster = new JimiRasterImage(w, h);
        raster.setRGB(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
        return raster;
    }

    /**
     * Writes the image in the format that the MIME type names. The caller closes the stream.
     */
    public static void putImage(String mimeType, JimiRasterImage image, OutputStream out)
            throws JimiException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mimeType);
        if (!writers.hasNext()) {
            throw new JimiException("No writer for " + mimeType);
        }
        ImageWriter writer = writers.next();
        try (ImageOutputStream output = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(output);
            writer.write(image);
        } catch (IOException e) {
            throw new JimiException(e.toString());
        } finally {
            writer.dispose();
        }
    }
}

/*
 * Stand-in for Jimi's raster image (see com/sun/jimi/core/Jimi.java): the pixels of an image,
 * kept without alpha since the BMP writer of javax.imageio takes none.
 */
package com.sun.jimi.core.raster;

import java.awt.image.BufferedImage;

public class JimiRasterImage extends BufferedImage {

    public JimiRasterImage(int width, int height) {
        super(width, height, TYPE_INT_RGB);
    }
}

/*
 * Stand-in for the Nokia UI API's DirectUtils (no registry serves that API): wraps a MIDP
 * Graphics in a DirectGraphics that really draws the 1-bit pixels onto it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new GraphicsPixels(g);
    }

    private static class GraphicsPixels implements DirectGraphics {
        private final Graphics _g;

        GraphicsPixels(Graphics g) {
            _g = g;
        }

        /**
         * Manipulation and format are ignored, so nothing is flipped or rotated, unlike Nokia's
         * DirectGraphics.
         */
        public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
                               int x, int y, int width, int height, int manipulation, int format) {
            if (width <= 0 || height <= 0) {
                return;
            }
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bit = offset + row * scanlength + col;
                    int shift = 7 - (bit & 7);
                    if (transparencyMask != null && ((transparencyMask[bit >> 3] >> shift) & 1) == 0) {
                        continue; // stays 0: fully transparent
                    }
                    boolean black = ((pixels[bit >> 3] >> shift) & 1) == 1;
                    rgb[row * width + col] = black ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // Alpha on, so masked pixels left at 0 keep what is below.
            _g.drawRGB(rgb, 0, width, x, y, width, height, true);
        }
    }
}

/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves that API): only the 1-bit
 * pixel drawing the game uses. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** 1 bit a pixel, 8 pixels a byte, the leftmost pixel in the highest bit; 1 is black. */
    int TYPE_BYTE_1_GRAY = 1;

    /**
     * Draws a width x height block of pixels at x, y. Offset and scanlength count pixels. Where
     * transparencyMask is not null, a 0 bit in it leaves the pixel below unchanged. Only
     * manipulation 0 and TYPE_BYTE_1_GRAY are drawn.
     */
    void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
                    int width, int height, int manipulation, int format);
}

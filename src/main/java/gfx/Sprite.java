/*
 * Holds 1-bit gray pixels for a strip of equally sized frames stored back to back. Draws the
 * current frame at posX, posY minus the camera through Nokia's DirectGraphics, clipping rows at
 * the top and bottom edges.
 */
package gfx;

import com.nokia.mid.ui.DirectGraphics;

public class Sprite
{
  public boolean isVisible;

  private byte[] _pixels;
  private byte[] _transparency;
  public int sptWidth;
  public int sptHeight;
  public int nFrames;
  public int curFrame;

  // position of sprite
  public short posX;
  public short posY;

  /**
   * Only the pixel array and the frame count are checked; transparency is passed to drawPixels as
   * given.
   */
  public Sprite(byte[] pixels, byte[] transparency, int spriteWidth, int spriteHeight, int numOfFrames)
                                                 throws IllegalArgumentException
  {
    isVisible = false;
    _pixels = null;
    _transparency = null;

    if ((pixels == null) || (numOfFrames <= 0)) throw new java.lang.IllegalArgumentException("Bad sprite parameter!");

    _pixels = pixels;
    _transparency = transparency;
    nFrames = numOfFrames;
    sptHeight = spriteHeight;
    sptWidth = spriteWidth;
    curFrame = 0;
  }

  public void drawToDirectGraphics(DirectGraphics graphics, int cameraX, int cameraY, int width, int height)
  {
    int x = posX - cameraX;
    int y = posY - cameraY;
    // Each frame spans sptWidth*sptHeight units, so curFrame selects a block by multiplying.
    int pixelOffset = curFrame * sptWidth * sptHeight;
    int widthToBeDrawn = sptWidth;
    int heightToBeDrawn = sptHeight;

    // Example: at y = -3 with width 16 and height 8, the offset grows by 48 and 5 rows are drawn
    // from y 0.
    if (y < 0)
    {
        pixelOffset -= (y * sptWidth);
        heightToBeDrawn += y;
        y = 0;
        if (heightToBeDrawn < 0) return;
    }

    // A sprite that crosses either side edge of the given width is skipped entirely rather than
    // clipped.
    if ((x < 0) || (x + widthToBeDrawn > width))
        return;

    if (y + heightToBeDrawn > height)
    {
        heightToBeDrawn = height - y;
        if (heightToBeDrawn < 0) return;
    }

    // no manipulation, 1-bit gray pixel format
    graphics.drawPixels(_pixels, _transparency, pixelOffset, sptWidth,
                        x, y, widthToBeDrawn, heightToBeDrawn,
                        0, DirectGraphics.TYPE_BYTE_1_GRAY);
  }
}

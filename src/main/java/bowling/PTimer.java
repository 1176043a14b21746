package bowling;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Repaints the current screen, the menu or the game as Bowling._disp says, at a steady frame
 * rate while Bowling._running. Each Scene.paint is one game tick.
 */
class PTimer extends Thread {
    // 15 frames a second
    public static final int FRAME_TIME = 66;

    public PTimer(MIDlet midlet) {
    }

    public void run() {
        while (Bowling._running) {
            long start = System.currentTimeMillis();
            Canvas screen = (Bowling._disp == Bowling.DISPLAY_MENU) ? (Canvas) Bowling._menu : Bowling._mainScreen;
            screen.repaint();
            screen.serviceRepaints();
            // Time left in the 66 ms frame after painting. A frame that overran still sleeps 1 ms
            // so other threads get to run.
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, even while _running is still true.
                return;
            }
        }
    }
}

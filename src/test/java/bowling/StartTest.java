/*
 * Checks the game as it runs in MicroEmulator's headless phone. The phone starts once for the
 * whole class, and then the tests share its one running MIDlet and scene. They check the load
 * progress and title state saved at start, load every level in turn, reread the global resource
 * through a stream that gives one byte per read, and restart the app as a restored window would.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // start returns at once after its first call, so each test class that calls it reuses the
        // same running phone.
        Phone.start();
    }

    @Test
    public void startsInTheEmulatorLoadsEverythingAndShowsTheTitle() {
        assertEquals(100, Phone._loadedPercent);
        assertEquals(Menu.TITLE, Phone._titleState);
        assertTrue(Phone.scene()._actLoaded);
    }

    @Test
    public void everyLevelLoadsItsBackgroundAndBegins() throws Exception {
        Scene scene = Phone.scene();
        for (int level = 0; level < 10; level++) {
            // Changes the shared scene's current level, which later tests see.
            scene._curLevel = level;
            scene._lvlLoaded = false;
            scene.loadLevel();
            assertTrue(scene._lvlLoaded);
            assertEquals(Scene.GAME_BEGIN, Phone.state());
            assertEquals(96, ((Short) Phone.get(scene, "_mapW")).intValue());
            // Every level's map must be 96 wide and at least 28 taller than the screen.
            assertTrue(((Short) Phone.get(scene, "_mapH")).intValue() >= 28 + Scene.SCREEN_H);
        }
    }

    /** A resource stream that hands out one byte a call, as a jar's inflating stream may. */
    static class PieceStream extends FilterInputStream {
        PieceStream(InputStream in) {
            super(in);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            // Capping len at 1 means no read returns more than one byte, so a loader that expects
            // one read to fill its buffer would produce different arrays.
            return super.read(b, off, Math.min(len, 1));
        }
    }

    @Test
    public void tunesAndAnimationsLoadFromAStreamThatComesInPieces() throws Exception {
        Actions actions = Actions._actions;
        // The values from the start-up load, compared by content after the load in pieces.
        Object[] whole = {actions._width, actions._height, actions._actFrmNum, actions._actFrmTime, actions._actFrms, actions._pixels};
        // what loadActors does
        InputStream stream = new PieceStream(Scene.class.getResourceAsStream("/res/global.bin"));
        Melody.load(stream);
        actions.loadAction(stream);
        Object[] inPieces = {actions._width, actions._height, actions._actFrmNum, actions._actFrmTime, actions._actFrms, actions._pixels};
        assertTrue(Arrays.deepEquals(whole, inPieces));
    }

    @Test
    public void startsAgainWhenTheWindowComesBackFromAnIcon() throws Exception {
        // what the emulator does when its window is restored
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        // After startApp the game must be back in menu display mode.
        assertEquals(Bowling.DISPLAY_MENU, Bowling._disp);
    }
}

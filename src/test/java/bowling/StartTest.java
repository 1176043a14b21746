package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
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
            scene._curLevel = level;
            scene._lvlLoaded = false;
            scene.loadLevel();
            assertTrue(scene._lvlLoaded);
            assertEquals(Scene.GAME_BEGIN, Phone.state());
            assertEquals(96, ((Short) Phone.get(scene, "_mapW")).intValue());
            assertTrue(((Short) Phone.get(scene, "_mapH")).intValue() >= 28 + Scene.SCREEN_H);
        }
    }
}

/*
 * Drives the menu through its key handler and checks its screens by the text they paint: the level
 * list and its limits, the Options popup, high scores, About, sound, the tutorial, the unlock
 * message, pausing and continuing, and records read back at a restart. Before each test the
 * records are fresh and the menu is put back on the level list with its popup closed and the first
 * entry and level 0 selected, so no test depends on another having run.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

public class MenuTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** The level list with its popup closed, on a phone with nothing stored, as after a start. */
    @Before
    public void onTheLevelList() throws Exception {
        Phone.freshRecords();
        Menu._canContinue = false;
        Bowling._disp = Bowling.DISPLAY_MENU;
        Bowling._switchDisplay = false;
        Bowling._menu._state = Menu.LEVEL;
        Bowling._menu.initControls();
        Bowling._menu.initMenu();
        // Private fields are set by name, since the menu offers no other way to reset them.
        Phone.set(Bowling._menu, "_inMenuPopup", Boolean.FALSE);
        Phone.set(Bowling._menu, "_menuIndex", Integer.valueOf(0));
        Phone.set(Bowling._menu, "_selectedLevel", Integer.valueOf(0));
    }

    static void key(int code) {
        Bowling._menu.keyPressed(code);
    }

    static int selected() throws Exception {
        return ((Integer) Phone.get(Bowling._menu, "_selectedLevel")).intValue();
    }

    /** Opens Options, if they are not open, and selects the entry with the given label. */
    static void choose(String label) throws Exception {
        // SOFTKEY1 opens the popup only when it is closed, as pressing it in an open popup
        // selects.
        if (!((Boolean) Phone.get(Bowling._menu, "_inMenuPopup")).booleanValue()) {
            key(FullCanvas.KEY_SOFTKEY1);
        }
        int[] items = (int[]) Phone.get(Bowling._menu, "_menuItems");
        // Steps down at most five entries, checking each, and selects with SOFTKEY1; a label not
        // met in five throws.
        for (int i = 0; i < 5; i++) {
            // _menuItems maps the popup's place to an index into _menuLabels.
            if (Menu._menuLabels[items[((Integer) Phone.get(Bowling._menu, "_menuIndex")).intValue()]].equals(label)) {
                key(FullCanvas.KEY_SOFTKEY1);
                return;
            }
            key(FullCanvas.KEY_DOWN_ARROW);
        }
        throw new AssertionError("no " + label + " in Options");
    }

    @Test
    public void aSoftKeyLeavesTheTitleAndTheListStopsAtBothEndsAndAtLockedLevels() throws Exception {
        Bowling._menu._state = Menu.TITLE;
        key(FullCanvas.KEY_SOFTKEY2);
        assertEquals(Menu.LEVEL, Bowling._menu._state);
        // Twelve presses are more than the list holds; the selection stops at level 10, the last,
        // and Bolt is painted.
        for (int i = 0; i < 12; i++) {
            key(FullCanvas.KEY_DOWN_ARROW);
        }
        assertEquals(10, selected());
        assertTrue(Phone.paintText(Bowling._menu).contains("Bolt"));
        for (int i = 0; i < 12; i++) {
            key(FullCanvas.KEY_UP_ARROW);
        }
        assertEquals(0, selected());

        // On fresh records level 2 does not start, while level 1 does, switching to the game at
        // GAME_BEGIN.
        Phone.startFromList(2);
        assertFalse(Bowling._switchDisplay);
        Phone.startFromList(1);
        assertTrue(Bowling._switchDisplay);
        assertEquals(Bowling.DISPLAY_GAME, Bowling._disp);
        assertEquals(Scene.GAME_BEGIN, Phone.state());
    }

    @Test
    public void optionsWrapAroundAndBackClosesThem() throws Exception {
        key(FullCanvas.KEY_SOFTKEY1);
        String popup = Phone.paintText(Bowling._menu);
        assertTrue(popup.contains("New Game") && popup.contains("Select") && popup.contains("Back"));
        assertFalse(popup.contains("Continue"));
        // Up from the first entry wraps to index 3 and down from there back to 0.
        key(FullCanvas.KEY_UP_ARROW);
        assertEquals(3, ((Integer) Phone.get(Bowling._menu, "_menuIndex")).intValue());
        key(FullCanvas.KEY_DOWN_ARROW);
        assertEquals(0, ((Integer) Phone.get(Bowling._menu, "_menuIndex")).intValue());
        key(FullCanvas.KEY_SOFTKEY2);
        assertFalse(((Boolean) Phone.get(Bowling._menu, "_inMenuPopup")).booleanValue());
        assertTrue(Phone.paintText(Bowling._menu).contains("Options"));
    }

    @Test
    public void highScoresShowTheTopThree() throws Exception {
        // Four scores give a top three in descending order; 99 is left out.
        Bowling.setLevelMaxScore(0, 101);
        Bowling.setLevelMaxScore(0, 250);
        Bowling.setLevelMaxScore(0, 99);
        Bowling.setLevelMaxScore(0, 180);
        choose("High Scores");
        assertEquals(Menu.HIGHSCORE, Bowling._menu._state);
        assertTrue(Phone.paintText(Bowling._menu).contains("Top 3\n250\n180\n101\n"));
        key(FullCanvas.KEY_SOFTKEY2);
        assertEquals(Menu.LEVEL, Bowling._menu._state);
    }

    @Test
    public void aboutAndBack() throws Exception {
        choose("About...");
        assertEquals(Menu.ABOUT, Bowling._menu._state);
        assertTrue(Phone.paintText(Bowling._menu).contains("Version 1.0"));
        key(FullCanvas.KEY_SOFTKEY2);
        assertEquals(Menu.LEVEL, Bowling._menu._state);
    }

    @Test
    public void soundOffIsSavedAndNoTuneReachesTheSoundPlayer() throws Exception {
        // Melody's private static player is reached by reflection and set to null first, so its
        // value afterwards shows whether playSong made one.
        Field player = Melody.class.getDeclaredField("_sound");
        player.setAccessible(true);
        choose("Sound is On");
        assertEquals(0, Bowling._options[0]);
        assertTrue(Phone.paintText(Bowling._menu).contains("Sound is Off"));
        // Reading the records back shows the off setting was stored, not only held in _options.
        Bowling.loadRecords();
        assertEquals(0, Bowling._options[0]);
        player.set(null, null);
        Melody.playSong(Melody.M_KEY, 1);
        assertNull(player.get(null));

        choose("Sound is Off");
        assertEquals(1, Bowling._options[0]);
        Melody.playSong(Melody.M_KEY, 1);
        assertNotNull(player.get(null));
        assertEquals(0, ((Sound) player.get(null)).getState());
    }

    @Test
    public void theTutorialHintsEachStepThenWishesGoodLuckAndStoresNothing() throws Exception {
        // after a game of Bomb was left for the menu
        Bowling.unlockLevel(7);
        Phone.playLevel(7);
        // Releasing SOFTKEY2 leaves the game for the menu.
        Phone.scene().keyReleased(FullCanvas.KEY_SOFTKEY2);
        Phone.startFromList(0);
        assertEquals(Scene.GAME_TUTORIAL, Phone.state());
        String[] hints = {"the 4 and 6 key,", "spin effect", "in your direction", "choose the power"};
        // Each hint is painted in turn; key 5 and six ticks move the tutorial to the next step.
        for (int step = 0; step < hints.length; step++) {
            assertTrue(hints[step], Phone.paintText(Phone.scene()).contains(hints[step]));
            Phone.press(Canvas.KEY_NUM5);
            Phone.tick(6);
        }
        assertEquals(Scene.GAME_ENDSET, Phone.tickUntil(300, Scene.GAME_ENDSET));
        assertTrue(Phone.paintText(Phone.scene()).contains("Good luck!"));
        Phone.tickUntil(30, Scene.GAME_NULL);
        assertEquals(Bowling.DISPLAY_MENU, Bowling._disp);
        // The tutorial leaves no high score and level 1 still locked.
        assertEquals(0, Bowling.levelMaxScore(0));
        assertTrue(Bowling.isLevelLocked(1));
    }

    @Test
    public void aFirstPlayShowsTheOverlayAndTheUnlockBoxAReplayOnlyTheBox() throws Exception {
        Phone.startFromList(1);
        assertEquals(Scene.GAME_UNLOCKMSG, Phone.tickUntil(10, Scene.GAME_UNLOCKMSG));
        assertTrue(((Boolean) Phone.get(Phone.scene(), "_showUnlock")).booleanValue());
        assertTrue(Phone.paintText(Phone.scene()).contains("get 120 pts to"));
        // After 45 ticks the scrolling overlay is gone but the unlock box stays until key 0
        // dismisses it.
        Phone.tick(45);
        // the overlay has scrolled away and the box stays
        assertFalse(((Boolean) Phone.get(Phone.scene(), "_showUnlock")).booleanValue());
        assertEquals(Scene.GAME_UNLOCKMSG, Phone.state());
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(Scene.GAME_NEWFRAME, Phone.state());

        // On a replay only the box shows, and after unlocking the level the message is skipped for
        // GAME_NEWSET.
        Phone.startFromList(1);
        assertEquals(Scene.GAME_UNLOCKMSG, Phone.tickUntil(10, Scene.GAME_UNLOCKMSG, Scene.GAME_NEWSET));
        assertFalse(((Boolean) Phone.get(Phone.scene(), "_showUnlock")).booleanValue());
        Bowling.unlockLevel(1);
        Phone.startFromList(1);
        assertEquals(Scene.GAME_NEWSET, Phone.tickUntil(10, Scene.GAME_UNLOCKMSG, Scene.GAME_NEWSET));
    }

    @Test
    public void aSoftKeyPausesContinueResumesTheSameBallAndNewGameStartsAfresh() throws Exception {
        Phone.playLevel(0);
        Launcher launcher = (Launcher) Phone.get(Phone.scene(), "_launcher");
        // Key 5 and six ticks put the launcher at choosing a direction, which Continue must keep.
        Phone.press(Canvas.KEY_NUM5);
        Phone.tick(6);
        assertEquals(Actor.L_SETDIR, launcher._curState);
        Phone.scene().keyReleased(FullCanvas.KEY_SOFTKEY2);
        assertEquals(Bowling.DISPLAY_MENU, Bowling._disp);
        // The paused scene is marked not ready, and Continue marks it ready again.
        assertFalse(Phone.scene()._ready);
        // what the loading thread does on the switch
        Bowling._menu.initControls();
        Bowling._menu.initMenu();

        choose("Continue");
        assertEquals(Bowling.DISPLAY_GAME, Bowling._disp);
        assertTrue(Phone.scene()._ready);
        // One tick after Continue the same ball is still being aimed, the launcher still in
        // L_SETDIR.
        Phone.tick(1);
        assertEquals(Scene.GAME_LAUNCHING, Phone.state());
        assertEquals(Actor.L_SETDIR, launcher._curState);

        choose("New Game");
        assertEquals(Scene.GAME_BEGIN, Phone.state());
    }

    @Test
    public void recordsAreReadBackAtTheNextStart() throws Exception {
        Bowling.unlockLevel(4);
        Bowling.setLevelMaxScore(4, 140);
        Bowling.setLevelPlayed(3);
        Bowling._options[0] = 0;
        // Saved here and loaded below, as at a fresh start.
        Bowling.saveRecords();
        // what startApp does
        Bowling.loadRecords();
        assertFalse(Bowling.isLevelLocked(4));
        assertEquals(140, Bowling.levelMaxScore(0));
        assertTrue(Bowling.isLevelPlayed(3));
        assertFalse(Bowling.isLevelPlayed(2));
        assertEquals(0, Bowling._options[0]);
    }
}

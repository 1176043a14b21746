package bowling;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless phone, with the system class loader so that
 * the tests share its classes, and lets it reach the title. Then the timer and the loading thread
 * are stopped, and the tests run each tick themselves.
 */
final class Phone {
    static final int TIMEOUT_MS = 20000;
    static int _titleState = -1;
    static int _loadedPercent = -1;
    private static Graphics _g;

    private Phone() {
    }

    static synchronized void start() throws Exception {
        // _g is set last, so a non-null _g means a finished start; later test classes in the same
        // JVM reuse that phone.
        if (_g != null) {
            return;
        }
        // The system class loader makes Bowling's statics the same ones the tests read and write.
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "bowling.Bowling"});
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Polls until the title shows; after TIMEOUT_MS it stops waiting, and the tests' asserts
        // report what was reached.
        while ((Bowling._menu == null || Bowling._menu._state != Menu.TITLE) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        _titleState = Bowling._menu._state;
        _loadedPercent = Bowling._mainScreen._percent;
        // Stops the timer so that from now on only tick() advances the game; join waits for its
        // last tick to end.
        Bowling._running = false;
        Bowling._mainTimer.join(TIMEOUT_MS);
        Thread.sleep(100);
        // An offscreen image of screen size, painted into by every tick.
        _g = Image.createImage(Scene.SCREEN_W, Scene.SCREEN_H).getGraphics();
    }

    /** A phone whose record store was never written: only the first level is open. */
    static void freshRecords() throws Exception {
        try {
            // A store that does not exist yet counts as fresh.
            RecordStore.deleteRecordStore("rec");
        } catch (RecordStoreNotFoundException e) {
            // nothing stored yet
        }
        Bowling.loadRecords();
    }

    /** Starts entry listIndex of the level list (0 the tutorial, n level n - 1) with key 5. */
    static void startFromList(int listIndex) throws Exception {
        Menu menu = Bowling._menu;
        // Goes straight to the level list, with the popup closed so that 5 picks the level rather
        // than a popup entry.
        menu._state = Menu.LEVEL;
        menu.initControls();
        set(menu, "_inMenuPopup", Boolean.FALSE);
        set(menu, "_selectedLevel", Integer.valueOf(listIndex));
        menu.keyPressed(Canvas.KEY_NUM5);
    }

    /** Starts a level and skips its start messages with a key, up to its first ball. */
    static void playLevel(int level) throws Exception {
        // Entry 0 is the tutorial, so level n is entry n + 1.
        startFromList(level + 1);
        // The unlock message does not show every time; when it does, key 0 dismisses it.
        tickUntil(100, Scene.GAME_UNLOCKMSG, Scene.GAME_NEWSET);
        if (state() == Scene.GAME_UNLOCKMSG) {
            press(Canvas.KEY_NUM0);
        }
        tickUntil(20, Scene.GAME_LAUNCHING);
    }

    /**
     * Spin, aim line and power, each set with 5 when the launcher shows the wanted value, as a
     * player does; the ball is thrown from where the player stands.
     */
    static void throwBall(int spin, int aim, int power) throws Exception {
        Launcher launcher = (Launcher) get(scene(), "_launcher");
        press(Canvas.KEY_NUM5);
        waitFor(launcher, Actor.L_SETDIR, spin);
        waitFor(launcher, Actor.L_SETTRAJ, aim);
        waitFor(launcher, Actor.L_SETPOW, power);
    }

    /**
     * After 200 ticks it presses 5 anyway, so a value that never shows sets a wrong one rather
     * than hanging.
     */
    private static void waitFor(Launcher launcher, byte state, int value) {
        for (int i = 0; i < 200; i++) {
            // Which field is on show depends on the launcher's step: spin, aim line or power.
            int shown = (state == Actor.L_SETDIR) ? launcher._dir : (state == Actor.L_SETTRAJ) ? launcher._arr : launcher._pow;
            if (launcher._curState == state && shown == value) {
                break;
            }
            tick(1);
        }
        press(Canvas.KEY_NUM5);
    }

    static Scene scene() {
        return Bowling._mainScreen;
    }

    /** One game tick, as the timer's repaint runs it. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            scene().paint(_g);
        }
    }

    /** Paints the menu, or one game tick, and returns the text drawn. */
    static String paintText(Canvas screen) {
        Screen text = new Screen();
        // Painting the scene also advances it one tick.
        if (screen == scene()) {
            scene().paint(text);
        } else {
            Bowling._menu.paint(text);
        }
        return text._text.toString();
    }

    /** A Graphics that keeps the text drawn on it and draws nothing else. */
    static class Screen extends Graphics {
        StringBuilder _text = new StringBuilder();

        public void drawString(String s, int x, int y, int anchor) {
            _text.append(s).append('\n');
        }

        public void drawChar(char c, int x, int y, int anchor) {
            _text.append(c);
        }

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        }

        public void setFont(Font font) {
        }

        public void setColor(int rgb) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }
    }

    /** A key held for one tick, then let go. */
    static void press(int keyCode) {
        // The key is released only after a tick, so the scene sees it held for exactly one tick.
        scene().keyPressed(keyCode);
        tick(1);
        scene().keyReleased(keyCode);
    }

    /** Ticks until the scene's state is one of the given, at most max ticks; returns the state. */
    static int tickUntil(int max, int... states) throws Exception {
        // The state is checked before each tick: no tick runs if it already matches, and after max
        // ticks the state is returned even if it matches none.
        for (int i = 0; i < max; i++) {
            int s = state();
            for (int want : states) {
                if (s == want) {
                    return s;
                }
            }
            tick(1);
        }
        return state();
    }

    static int state() throws Exception {
        return ((Byte) get(scene(), "_state")).intValue();
    }

    static Object get(Object o, String name) throws Exception {
        Field f = field(o.getClass(), name);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    private static Field field(Class c, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so inherited ones are looked for up
        // the superclass chain.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

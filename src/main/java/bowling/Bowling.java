/*
 * Runs the MIDlet and holds the game's shared static state, its saved progress and its math
 * helpers. startApp loads saved progress and shows the menu. On first start it also launches the
 * timer and a polling thread, whose run loop loads the scene's actors once and swaps the screen
 * whenever _switchDisplay is raised, with _disp naming the target. Level flags, scores, options
 * and played marks live in four byte arrays kept in record store "rec" as records 1 to 4, so
 * loadRecords must run before any save. The other static helpers do Q12 fixed-point arithmetic,
 * ball-to-pin and pin-to-pin hit tests, and the world-to-screen projection used by the ball and
 * pin actors.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Bowling extends MIDlet implements Runnable {
    public static PTimer _mainTimer;
    public static Scene _mainScreen;
    public static Menu _menu;
    public static int _disp;
    public static final int FP_MAX_VALUE = Integer.MAX_VALUE;
    /**
     * Fixed point is Q12: an int holds the value times 4096, so V_TOP below is 1000.0 and
     * V_BALL_RADIUS is 11.0.
     */
    public static final int FP_ONE = 4096;
    public final static int V_HITLINE = 700 * FP_ONE;
    public static final int V_TOP = 1000 * FP_ONE;
    public static final int V_DEPTH1 = 250 * FP_ONE;
    public static final int V_DEPTH2 = 500 * FP_ONE;
    public static final int V_MINX = -50 * FP_ONE;
    public static final int V_MAXX = 50 * FP_ONE;
    public static final int V_LEFTEDGE = -48 * FP_ONE;
    public static final int V_RIGHTEDGE = 48 * FP_ONE;
    public static final int V_BALL_RADIUS = 11 * FP_ONE;
    public static final int V_PIN_RADIUS = 5 * FP_ONE;
    public static final int V_WIDTH = 90 * FP_ONE;
    /**
     * Collision sides stored in BowlingPin._hitPos; chkColBP picks one from the contact slope and
     * chkColPins uses it to decide which neighbour can fall.
     */
    public static final byte COL_FRONTAL = 0;
    public static final byte COL_FRONTAL_LEFT = 1;
    public static final byte COL_FRONTAL_RIGHT = 2;
    public static final byte COL_LEFT = 3;
    public static final byte COL_RIGHT = 4;
    public static int DISPLAY_MENU = 1;
    public static int DISPLAY_GAME = 2;
    public static final int FP_NEG_ONE = -4096;
    public static final int FP_TWO = 8192;
    public static final int FP_NEG_TWO = -8192;
    public static final int FP_EPSILON = 1;
    public static final int R_TOPWID = 28 * FP_ONE;
    public static final int R_BOTWID = 100 * FP_ONE;
    public static final int R_HEIGHT = 56 * FP_ONE;
    public static final int R_TOPHEI = 89202;
    public static boolean _running = true;
    /**
     * Set together with _disp to ask run to change the current Displayable; run clears it once the
     * switch is done.
     */
    public static boolean _switchDisplay = false;
    private static RecordStore recordStore = null;
    private static RecordEnumeration recordEnum = null;
    /**
     * Ten scores as big-endian two-byte pairs, entry i at bytes 2i and 2i+1; stored as record 2.
     */
    private static byte[] levelScores;
    /**
     * One flag per level, 1 meaning unlocked; stored as record 1.
     */
    private static byte[] levelUnlocked;
    public static byte[] _options;
    /**
     * Per-level flag set to 1 by setLevelPlayed; stored as record 4.
     */
    public static byte[] _firstTime;
    /**
     * Score a level needs for tryUnlockNextLevel to open the next one; the last entry is never
     * read because level 9 returns early there.
     */
    public static int[] _unlockScore = {120, 120, 120, 150, 130, 130, 140, 150, 140, 0};
    public static Random _rand = new Random();
    private volatile Thread thread = null;
    public static long protect_code = 21766565L;

    public Bowling() {
        try {
            // These are static fields, so every instance overwrites the shared timer, scene, menu
            // and record buffers; the buffer sizes match the four records.
            _mainTimer = new PTimer(this);
            _mainScreen = new Scene();
            _menu = new Menu();
            levelScores = new byte[20];
            levelUnlocked = new byte[10];
            _options = new byte[2];
            _firstTime = new byte[10];
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    protected void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
        notifyPaused();
    }

    protected void startApp() {
        System.gc();

        // Resets the buffers to defaults and reloads them from storage on every start or resume,
        // before the menu reads them.
        loadRecords();
        _disp = DISPLAY_MENU;
        Display.getDisplay(this).setCurrent(_menu);
        _menu.initControls();
        _menu.initMenu();
        // startApp runs again when the app resumes, and the timer, this thread and the loaded
        // actors are still there then.
        if (thread == null) {
            _mainTimer.start();
            _mainScreen._load = 0; // NEEDS_LOADING
            thread = new Thread(this);
            thread.start();
        }
        DeviceControl.stopVibra();
    }

    public void exitApp() {
        // Saving before destroying keeps unlocks and scores made since the last save.
        saveRecords();
        destroyApp(true);
    }

    public void run() {
        // Polls the shared flags for as long as _running holds, yielding between passes so other
        // threads get the processor.
        while (_running) {
            // _load 0 means the actors need loading; setting it to 2 afterwards makes the load
            // happen once per request.
            if (_mainScreen._load == 0) {
                _mainScreen.loadActors();
                _mainScreen._load = 2;
            }
            if (_switchDisplay) {
                if (_disp == DISPLAY_MENU) {
                    // The menu is reinitialised before it is shown again, as in startApp.
                    _menu.initControls();
                    _menu.initMenu();
                    Display.getDisplay(this).setCurrent(_menu);
                } else {
                    Display.getDisplay(this).setCurrent(_mainScreen);
                }
                _switchDisplay = false;
            }
            DeviceControl.stopVibra();
            Thread.yield();
        }
    }

    public static void loadRecords() {
        // Defaults come first: only level 0 unlocked, no scores, option 0 on, nothing played. They
        // stay in place if the store is empty or a read fails.
        levelUnlocked[0] = 1;
        for (int i = 1; i < 9 + 1; i++) {
            levelUnlocked[i] = 0;
        }
        for (int i = 0; i < 10 * 2; i++) {
            levelScores[i] = 0;
        }

        // defaults
        _options[0] = 1;
        for (int i = 1; i < 2; i++) {
            _options[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            _firstTime[i] = 0;
        }
        try {
            recordStore = RecordStore.openRecordStore("rec", true);
            // A non-empty store is taken to hold records 1 to 4 in this layout; getRecord copies
            // each one into the existing array.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, levelUnlocked, 0);
                recordStore.getRecord(2, levelScores, 0);

                recordStore.getRecord(3, _options, 0);
                recordStore.getRecord(4, _firstTime, 0);
            } else {
                // In a fresh store addRecord hands out ids 1, 2, 3, 4 in call order, so these adds
                // must keep this order to match the ids read above and written by saveRecords.
                recordStore.addRecord(levelUnlocked, 0, levelUnlocked.length);
                recordStore.addRecord(levelScores, 0, levelScores.length);

                recordStore.addRecord(_options, 0, _options.length);
                recordStore.addRecord(_firstTime, 0, _firstTime.length);
            }
        } catch (Exception e) {
            System.out.println("Init records error: " + e);
        } finally {
            try {
                // If openRecordStore threw, recordStore is null or a store already closed, and the
                // close error is swallowed.
                recordStore.closeRecordStore();
            } catch (Exception e) {
                // it was not opened
            }
        }
    }

    public static void saveRecords() {
        try {
            // setRecord only overwrites existing ids, so this relies on loadRecords having created
            // records 1 to 4; otherwise the error is printed and nothing after the failing call is
            // written.
            recordStore = RecordStore.openRecordStore("rec", true);
            recordStore.setRecord(1, levelUnlocked, 0, levelUnlocked.length);
            recordStore.setRecord(2, levelScores, 0, levelScores.length);

            recordStore.setRecord(3, _options, 0, _options.length);
            recordStore.setRecord(4, _firstTime, 0, _firstTime.length);
        } catch (Exception e) {
            System.out.println("Save records error: " + e);
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                // it was not opened
            }
        }
    }

    public static boolean isLevelPlayed(int levelIndex) {
        // Indices above 9 count as not played; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (levelIndex > 9) return false;
        if (_firstTime[levelIndex] == 1) {
            return true;
        }
        return false;
    }

    public static void setLevelPlayed(int index) {
        if (index > 9) return;
        _firstTime[index] = 1;
    }

    public static boolean isLevelLocked(int levelIndex) {
        // Indices above 9 report unlocked.
        if (levelIndex > 9) return false;
        if (levelUnlocked[levelIndex] == 0) {
            return true;
        }
        return false;
    }

    public static void unlockLevel(int levelIndex) {
        // Storage is written only when the flag actually changes.
        if (levelUnlocked[levelIndex] != 1) {
            levelUnlocked[levelIndex] = 1;
            saveRecords();
        }
    }

    public static int levelMaxScore(int levelIndex) {
        return makeShort(levelScores[levelIndex * 2], levelScores[levelIndex * 2 + 1]);
    }

    public static void setLevelMaxScore(int levelIndex, int score) {
        // shift lower scores down and insert the new one in descending order
        int i = 8;
        while (i >= 0) {
            if (makeShort(levelScores[i * 2], levelScores[i * 2 + 1]) > score) break;
            levelScores[(i + 1) * 2] = levelScores[i * 2];
            levelScores[(i + 1) * 2 + 1] = levelScores[i * 2 + 1];
            i--;
        }

        // Big-endian: low byte at the odd index and high byte at the even one, the layout
        // makeShort reads back.
        levelScores[(i + 1) * 2 + 1] = (byte) (0xFF & score);
        levelScores[(i + 1) * 2] = (byte) (0xFF & (score >> 8));
        saveRecords();
    }

    public static void tryUnlockNextLevel(int levelIndex, int score) {
        if (levelIndex == 9) return;
        if (score >= _unlockScore[levelIndex]) {
            unlockLevel(levelIndex + 1);
            // Raised on every qualifying score, even when the next level was already unlocked.
            Menu._unlockNewLevel = true;
        }
    }

    // fixed arithmetic
    public static int fMul(int op1, int op2) {
        // Splits op1 into its whole part (op1 >> 12) and its 12 fraction bits so neither product
        // needs 64 bits; a negative op1 is handled by its magnitude with the sign put back.
        // Example: op1 = 8192 (2.0), op2 = 6144 (1.5) gives 2·6144 + 0 = 12288 (3.0).
        if (op1 >= 0) {
            return ((op1 >> 12) * op2) + ((((op1 & 0xFFF) * op2) >> 12));
        }
        return -(((-op1 >> 12) * op2) + ((((-op1 & 0xFFF) * op2) >> 12)));
    }

    /**
     * Works on magnitudes and keeps the sign in signFlag. The quotient (op1·64)/(op2/64) equals
     * op1·4096/op2 with op2's low six bits dropped: op1 = 8192, op2 = 4096 gives 524288 / 64 =
     * 8192 (2.0). A divisor below 64 raw yields ±FP_MAX_VALUE in place of a division by zero.
     */
    public static int fDiv(int op1, int op2) {
        int signFlag = 1;
        if (op1 < 0) {
            op1 = -op1;
            signFlag = -signFlag;
        }
        if (op2 < 0) {
            op2 = -op2;
            signFlag = -signFlag;
        }
        int result = 0;
        if (op2 >> 6 == 0) {
            result = FP_MAX_VALUE;
        } else {
            result = ((op1 << 6) / (op2 >> 6));
        }
        return result * signFlag;
    }

    public static int fSqrt(int op1) {
        if (op1 == 0) {
            return 0;
        }
        // Newton iteration on the raw integer, starting from half the input, or from 1 for the
        // input 1. The integer root of a Q12 value carries 6 fractional bits, so the final shift by
        // 6 brings it back to Q12.
        int X0 = (op1 == 1) ? 1 : op1 >> 1;

        int dX;
        do {
            dX = (op1 / X0 - X0) >> 1;
            X0 += dX;
        } while ((dX > 1) || (dX < -1)); // iterate until the correction is within one unit
        // Example: 16384 (4.0) runs 8192, 4097, 2050, … down to 128, and 128 << 6 = 8192 (2.0).
        return X0 << 6;
    }

    /**
     * Solves op1·t² + op2·t + op3 = 0. 16384 is 4.0, so temp is 4·op1·op3 and delta the
     * discriminant; when delta is negative it returns false and leaves result untouched. Otherwise
     * _x gets (−op2 − √delta)/(2·op1) and _y gets (−op2 + √delta)/(2·op1), so for positive op1 _x
     * is the smaller root.
     */
    public static boolean fQuadratic(int op1, int op2, int op3, Pos result) {
        int temp = fMul(fMul(op1, op3), 16384);
        int tempDelta = fMul(op2, op2);
        int delta = tempDelta - temp;
        if (delta < 0) {
            return false;
        }
        int sqrtDelta = fSqrt(delta);
        int mOp1 = fMul(FP_TWO, op1);
        result._x = -op2;
        result._y = -op2;
        result._x = result._x - sqrtDelta;
        result._y = result._y + sqrtDelta;
        result._x = fDiv(result._x, mOp1);
        result._y = fDiv(result._y, mOp1);
        return true;
    }

    /**
     * Finds where the line t·(xDir, zDir) meets the circle of the given radius around (xPos,
     * zPos); expanding |t·dir − pos|² = radius² gives the three coefficients passed below. Only
     * the smaller root counts, and it must lie in [−2.0, 10.0] (40960 is 10.0). On a hit result
     * becomes pos − t·dir, the offset from the touching point to the centre; _y is written before
     * _x because both read the root still held in _x.
     */
    public static boolean fIntersectVecCir(int xDir, int zDir, int xPos, int zPos, int radius, Pos result) {
        int xDirSquare = fMul(xDir, xDir);
        int zDirSquare = fMul(zDir, zDir);
        int xPosSquare = fMul(xPos, xPos);
        int zPosSquare = fMul(zPos, zPos);
        int xDirMxPos = fMul(xDir, xPos);
        int zDirMzPos = fMul(zDir, zPos);
        int radiusSquare = fMul(radius, radius);
        if (fQuadratic(xDirSquare + zDirSquare,
                fMul(FP_NEG_TWO, xDirMxPos + zDirMzPos),
                xPosSquare + zPosSquare - radiusSquare,
                result) == false) {
            return false;
        }
        if ((result._x <= 40960) && (result._x >= FP_NEG_TWO)) {
            result._y = fMul(zDir, result._x);
            result._x = fMul(xDir, result._x);
            result._x = xPos - result._x;
            result._y = zPos - result._y;
            return true;
        }

        return false;
    }

    /**
     * Tests the ball's per-step displacement against a pin, with the pin taken relative to the
     * ball. Pins more than 60 units away on either axis (245760 = 60·4096) are skipped before the
     * costlier solve. The contact radius is ball plus pin, 16 units.
     */
    public static boolean chkColBP(BowlingBall b, BowlingPin p, short pwr, short spin) {
        Pos pos = new Pos();
        int xDist = p._pw._x - b._pw._x;
        int zDist = p._pw._y - b._pw._y;
        int xBall = b._xDisp;
        int zBall = b._yDisp;

        if (xDist > 245760 || xDist < -245760 ||
                zDist > 245760 || zDist < -245760) {
            return false;
        }

        if (fIntersectVecCir(xBall, zBall,
                xDist, zDist,
                V_BALL_RADIUS + V_PIN_RADIUS, pos) == true) {
            Melody.playSong(Melody.M_PINFALL, 1);
            DeviceControl.stopVibra();
            // coll is the sideways-over-forward slope of the contact offset. Bands: below −2
            // COL_RIGHT, −2 to −0.5 COL_FRONTAL_RIGHT, −0.5 to 0.5 COL_FRONTAL, 0.5 to 2
            // COL_FRONTAL_LEFT, 2 and above COL_LEFT. Example: offset (16, 4) gives fDiv(65536,
            // 16384) = 16384, that is 4.0, so COL_LEFT.
            int coll = fDiv(pos._x, pos._y);
            // With the spin acceleration zeroed, the ball stops curving after its first pin hit.
            b._xAccel = 0;

            p.setState(Actor.PIN_FALLING);

            if (coll < FP_NEG_TWO) {
                p._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                p._hitPos = COL_RIGHT;
                // _hitNextPinPoss is the percent chance that this pin topples a neighbour in
                // chkColPins. Side hits start at 30, and both spin branches add 3·|spin|.
                p._hitNextPinPoss = 30;
                if (spin < 0) {
                    p._hitNextPinPoss -= 3 * spin;
                } else {
                    p._hitNextPinPoss += 3 * spin;
                }
                // The pin is moved 22 units (90112 = 22·4096) along the knock direction; the
                // frontal cases also move it 22 units in depth.
                p._pw._x -= 90112;
            } else if (coll < -2048) {
                p._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                p._hitPos = COL_FRONTAL_RIGHT;
                p._hitNextPinPoss = 89 + pwr;
                p._pw._x -= 90112;
                p._pw._y += 90112;
            } else if (coll < 2048) {
                if (_rand.nextInt() % 2 == 1) {
                    p._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                } else {
                    p._fallingAction = Actor.P_ACT_FALLING_LEFT;
                }
                p._hitPos = COL_FRONTAL;
                p._hitNextPinPoss = 50 + 2 * pwr;
                p._pw._y += 90112;
            } else if (coll < FP_TWO) {
                p._fallingAction = Actor.P_ACT_FALLING_LEFT;
                p._hitPos = COL_FRONTAL_LEFT;
                p._hitNextPinPoss = 89 + pwr;
                p._pw._x += 90112;
                p._pw._y += 90112;
            } else {
                p._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                p._hitPos = COL_LEFT;
                p._hitNextPinPoss = 30;
                if (spin > 0) {
                    p._hitNextPinPoss += 3 * spin;
                } else {
                    p._hitNextPinPoss -= 3 * spin;
                }
                p._pw._x += 90112;
            }
            return true;

        }

        return false;
    }

    public static void chkColPins(BowlingPin p1, BowlingPin p2, boolean leftSide, short pwr, short spin) {
        // p2 falls only if it is still waiting and a roll of 0 to 99 is no higher than p1's
        // chance; a chance of 0 still passes on a roll of 0.
        if (p2._curState != Actor.PIN_WAITING || getRandomNumber(100) > p1._hitNextPinPoss) {
            return;
        }
        // Each case lowers p2's chance from p1's by 40, 45 or 50 and shifts p2 by 11 units (45056
        // = 11·4096). A side that p1's hit cannot reach returns without knocking p2. With no
        // matching case, p2 falls with only the power bonus below.
        switch (p1._hitPos) {
            case COL_FRONTAL: {
                if (leftSide) {
                    p2._hitPos = COL_FRONTAL_RIGHT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 40;
                    // Both spin branches add 2·|spin| here; the later cases add 3·|spin|.
                    if (spin < 0) {
                        p2._hitNextPinPoss -= 2 * spin;
                    } else {
                        p2._hitNextPinPoss += 2 * spin;
                    }
                    p2._fallingAction = Actor.P_ACT_FALLING_LEFT;
                    p2._pw._x -= 45056;
                    p2._pw._y += 45056;
                } else {
                    p2._hitPos = COL_FRONTAL_LEFT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 40;
                    if (spin > 0) {
                        p2._hitNextPinPoss += 2 * spin;
                    } else {
                        p2._hitNextPinPoss -= 2 * spin;
                    }
                    p2._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                    p2._pw._x += 45056;
                    p2._pw._y += 45056;
                }
                break;
            }
            case COL_FRONTAL_LEFT: {
                if (leftSide) {
                    return;
                } else {
                    p2._hitPos = COL_FRONTAL_LEFT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 45;
                    if (spin > 0) {
                        p2._hitNextPinPoss += 3 * spin;
                    } else {
                        p2._hitNextPinPoss -= 3 * spin;
                    }
                    p2._fallingAction = Actor.P_ACT_FALLING_LEFT;
                    p2._pw._x += 45056;
                    p2._pw._y -= 45056;
                }
                break;
            }
            case COL_FRONTAL_RIGHT: {
                if (leftSide) {
                    p2._hitPos = COL_FRONTAL_RIGHT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 45;
                    if (spin < 0) {
                        p2._hitNextPinPoss -= 3 * spin;
                    } else {
                        p2._hitNextPinPoss += 3 * spin;
                    }
                    p2._fallingAction = Actor.P_ACT_FALLING_RIGHT;
                    p2._pw._x -= 45056;
                    p2._pw._y += 45056;
                } else {
                    return;
                }
                break;
            }
            case COL_LEFT: {
                if (leftSide) {
                    return;
                } else {
                    p2._hitPos = COL_FRONTAL_LEFT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 50;
                    p2._fallingAction = Actor.P_ACT_FALLING_LEFT;
                    p2._pw._x += 45056;
                    p2._pw._y += 45056;
                }
                break;
            }
            case COL_RIGHT: {
                if (leftSide) {
                    p2._hitPos = COL_FRONTAL_RIGHT;
                    p2._hitNextPinPoss = p1._hitNextPinPoss - 50;
                    p2._fallingAction = Actor.P_ACT_FALLING_LEFT;
                    p2._pw._x -= 45056;
                    p2._pw._y += 45056;
                } else {
                    return;
                }
                break;
            }
        }
        // Each unit of power adds 3 percent to the chance p2 passes on to its own neighbours.
        p2._hitNextPinPoss += 3 * pwr;
        p2.setState(Actor.PIN_FALLING);
    }

    /**
     * Projects a Q12 world point to whole screen pixels. distCoeff is y/(V_TOP + y), so depth 0
     * maps to 0 and depth 1000 to 0.5; yRed scales that by 112 units, and the screen row is 56
     * minus yRed rounded, plus 36. Example: y = 0 gives row 92, and y = 1000.0 gives row 36.
     */
    public static void world2screen(Pos pW, Pos pS) {
        int distCoeff;
        int yRed, yX;

        distCoeff = (V_TOP + pW._y);
        distCoeff = fDiv(pW._y, distCoeff);
        yRed = fMul(distCoeff, 2 * R_HEIGHT);

        // perspective: narrow the x offset with the distance
        yX = fMul(fDiv(318578 - yRed, 318578), pW._x);
        // Scales the lane width of 90 to 100 screen units: at y = 0, x = 45.0 becomes 50.0 and
        // lands on column 98 after the +48 centring.
        yX = fDiv(fMul(yX, R_BOTWID), V_WIDTH);
        // Adding half a unit and clearing the fraction bits rounds to the nearest whole pixel
        // before the shift.
        yX = (yX + (FP_ONE >> 1)) & (~0xFFF);
        pS._y = (short) ((R_HEIGHT - ((yRed + (FP_ONE >> 1)) & (~0xFFF))) >> 12);
        pS._y += 36;
        pS._x = (short) (yX >> 12);
        pS._x += 48;
    }

    /**
     * Turns negative values positive and takes the remainder, giving 0 to upLimit − 1 for a
     * positive upLimit; an upLimit of 0 throws ArithmeticException.
     */
    public static int getRandomNumber(int upLimit) {
        int ret = _rand.nextInt();
        if (ret < 0) {
            ret = -ret;
        }
        ret = ret % upLimit;
        return ret;
    }

    public static short makeShort(byte left, byte right) {		/// BigEndian
        // left << 8 keeps left's sign in the high byte, and a negative right byte added as signed
        // comes out 256 too low, which the check below corrects. Example: 0x01 and (byte) 0xF4 =
        // −12 give 256 − 12 + 256 = 500.
        short tmp = (short) ((left << 8) + right);
        if (right < 0) {
            tmp += 256;
        }
        return tmp;
    }
}

/*
 * Plays whole games of the first level and feeds ball counts straight to Scores to check ten-pin
 * scoring, the player's walk limits, pin-on-pin knock-ons and the fixed-point square root.
 * Phone.start runs once for the class. The game tests then start a level with Phone.playLevel and
 * step it with Phone.tick and tickUntil, reading the scene's private fields by name through
 * Phone.get.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClassicGameTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** The usual ten-pin total from the pins each ball knocked down. */
    static int expectedTotal(List<Integer> rolls) {
        // Each frame reads one roll and its bonus rolls ahead, and the last frame's bonus rolls
        // are read but not counted as frames. For 10, 3, 4 the first frame is 17 and r moves on by
        // 1. Too few rolls throws IndexOutOfBoundsException.
        int total = 0;
        int r = 0;
        for (int frame = 0; frame < 10; frame++) {
            if (rolls.get(r) == 10) {
                total += 10 + rolls.get(r + 1) + rolls.get(r + 2);
                r++;
            } else if (rolls.get(r) + rolls.get(r + 1) == 10) {
                total += 10 + rolls.get(r + 2);
                r += 2;
            } else {
                total += rolls.get(r) + rolls.get(r + 1);
                r += 2;
            }
        }
        return total;
    }

    /** The aim line that sends a straight ball at the middle of the pins still standing. */
    static int aimAtStanding(BowlingPin[] pins) {
        // Pin places are Q12, so >> 12 gives whole units. Their mean is divided by 8 and rounded;
        // pins at 8 and 24 give 32 / 16 = 2. With no pin standing the aim is 0.
        int sum = 0;
        int count = 0;
        for (int i = 0; i < pins.length; i++) {
            if (pins[i]._curState == Actor.PIN_WAITING) {
                sum += pins[i]._pw._x >> 12;
                count++;
            }
        }
        return (count == 0) ? 0 : Math.round(sum / (8f * count));
    }

    @Test
    public void aWholeGameOfClassicEndsWithTheTotalOfThePinsThatFell() throws Exception {
        Phone.freshRecords();
        // A fixed seed makes every run play the same game.
        Bowling._rand = new Random(1);
        Phone.playLevel(0);
        Scene scene = Phone.scene();
        Scores scores = (Scores) Phone.get(scene, "_scores");

        BowlingPin[] pins = (BowlingPin[]) Phone.get(scene, "_pins");
        List<Integer> rolls = new ArrayList<Integer>();
        int standing = 10;
        // One pass per ball, until the game stops offering a throw.
        while (Phone.state() == Scene.GAME_LAUNCHING) {
            Phone.throwBall(0, aimAtStanding(pins), Actor.L_MAXPOW);
            Phone.tickUntil(200, Scene.GAME_ENDBALL);
            Phone.tickUntil(200, Scene.GAME_NEWBALL, Scene.GAME_NEWFRAME, Scene.GAME_ENDSET);
            int down = ((Integer) Phone.get(scene, "_pinsDown")).intValue();
            // the second ball of a frame faces only the pins still standing
            int roll = (standing < 10) ? down - (10 - standing) : down;
            rolls.add(Integer.valueOf(roll));
            // Only when another ball of the same frame follows do the standing pins drop below 10.
            standing = (Phone.state() == Scene.GAME_NEWBALL) ? 10 - down : 10;
            Phone.tickUntil(20, Scene.GAME_LAUNCHING, Scene.GAME_ENDSET);
        }

        assertEquals(Scene.GAME_ENDSET, Phone.state());
        int total = expectedTotal(rolls);
        // The rolls are in the message so a failure shows the game.
        assertEquals(rolls.toString(), total, scores._sTotal[9]);
        assertEquals(total, Bowling.levelMaxScore(0));
        // The next level unlocks exactly when the total reaches the level's threshold.
        assertEquals(total >= Bowling._unlockScore[0], !Bowling.isLevelLocked(1));
        Phone.tickUntil(30, Scene.GAME_NULL);
        assertEquals(Bowling.DISPLAY_MENU, Bowling._disp);
    }

    /** Feeds balls to Scores the way Scene does: per frame, the second ball as a running count. */
    static Scores score(int... balls) {
        // Within a frame down is the running count, so 3 then 4 pass 3 then 7. A strike or a
        // second ball ends the frame. The tenth frame's bonus balls are thus passed as frames 11
        // and 12; for 7, 3, 5 the 5 goes to frame 11.
        Scores scores = new Scores();
        scores.init();
        scores.initScore();
        int frame = 1;
        boolean first = true;
        int down = 0;
        for (int pins : balls) {
            down = first ? pins : down + pins;
            scores.setFrameInfo(frame, first);
            scores.setScore(frame, first, down);
            if (first && down < 10) {
                first = false;
            } else {
                frame++;
                first = true;
            }
        }
        return scores;
    }

    @Test
    public void scoresOpenFramesSparesAndStrikesWithTheirBonusBalls() {
        // open, spare, open, strike, strike, open, strike, spare, open
        Scores s = score(3, 4, 6, 4, 5, 0, 10, 10, 7, 2, 10, 6, 4, 0, 0);
        // From 3+4 = 7: spare 10+5 → 22, 5 → 27, strike 10+10+7 → 54, strike 10+7+2 → 73, 9 → 82,
        // strike 10+6+4 → 102, spare 10+0 → 112, open 0 → 112.
        int[] totals = {7, 22, 27, 54, 73, 82, 102, 112, 112};
        for (int i = 0; i < totals.length; i++) {
            assertEquals("frame " + (i + 1), totals[i], s._sTotal[i]);
        }
        assertFalse(s._setEnd);
        // a strike waits for two more balls before it is totalled
        assertEquals(-1, score(10, 10)._sTotal[0]);
    }

    @Test
    public void theTenthFrameTakesItsBonusBallsAndShowsThem() {
        // Eighteen zero balls fill nine open frames, so only the tenth frame scores.
        int[] nine = new int[18];
        Scores spare = score(concat(nine, 7, 3, 5));
        assertEquals(15, spare._sTotal[9]);
        assertTrue(spare._setEnd);
        spare._sBoard[9].isVisible = true;
        Phone.Screen screen = new Phone.Screen();
        spare.displayScore(screen, 0, 0, Scene.SCREEN_W, Scene.SCREEN_H);
        // frame number, its three marks, its total
        assertEquals("10\n" + "7/5" + "15\n", screen._text.toString());

        // Three strikes make 30; a strike then 7 and 2 make 19 and end the set.
        assertEquals(30, score(concat(nine, 10, 10, 10))._sTotal[9]);
        Scores strikeThenOpen = score(concat(nine, 10, 7, 2));
        assertEquals(19, strikeThenOpen._sTotal[9]);
        assertTrue(strikeThenOpen._setEnd);
    }

    static int[] concat(int[] a, int... b) {
        int[] all = new int[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void thePlayerWalksWhileAKeyIsHeldAndStaysOnTheScreen() throws Exception {
        Phone.playLevel(0);
        Rayman player = (Rayman) Phone.get(Phone.scene(), "_rayman");
        Phone.scene().keyPressed(Canvas.KEY_NUM4);
        Phone.tick(5);
        // The key is held for 5 ticks of one step each, so the place is −10.
        assertEquals(-5 * Rayman.WALK_STEP, player._pw._x);
        // Another 40 ticks would reach −90, so the place shows the clamp at −MAX_X.
        Phone.tick(40);
        assertEquals(-Rayman.MAX_X, player._pw._x);
        // The sprite's left edge stays on the screen.
        assertTrue(player._anim.posX >= 0);
        Phone.scene().keyReleased(Canvas.KEY_NUM4);
        Phone.tick(5);
        assertEquals(-Rayman.MAX_X, player._pw._x);

        Phone.scene().keyPressed(Canvas.KEY_NUM3);
        // 60 ticks from −40 would pass +80; the clamp holds it at +MAX_X.
        Phone.tick(60);
        Phone.scene().keyReleased(Canvas.KEY_NUM3);
        assertEquals(Rayman.MAX_X, player._pw._x);
        assertTrue(player._anim.posX + player._anim.sptWidth <= Scene.SCREEN_W);
    }

    @Test
    public void aPinStruckFromTheRightKnocksItsLeftNeighbourOnToTheLeft() throws Exception {
        Phone.playLevel(0);
        BowlingPin[] pins = (BowlingPin[]) Phone.get(Phone.scene(), "_pins");
        // Pin 0 is set up as struck from the right without a ball, so only the way chkColPins
        // passes the hit on is tested.
        pins[0]._hitPos = Bowling.COL_RIGHT;
        pins[0]._hitNextPinPoss = 150;
        Bowling.chkColPins(pins[0], pins[1], true, (short) 0, (short) 0);
        assertEquals(Bowling.COL_FRONTAL_RIGHT, pins[1]._hitPos);
        assertEquals(Actor.PIN_FALLING, pins[1]._newState);
        // pin 1 travels left, so it reaches pin 3 on its left side
        Bowling.chkColPins(pins[1], pins[3], true, (short) 0, (short) 0);
        assertEquals(Actor.PIN_FALLING, pins[3]._newState);
    }

    @Test
    public void theSquareRootOfTheSmallestValueIsOneSixtyFourth() {
        // 1/4096 has the root 1/64, which is 64 in Q12
        assertEquals(64, Bowling.fSqrt(1));
    }
}

/*
 * Checks each obstacle's effect on the ball by playing throws on levels 1 to 9. roll plays a
 * level, throws a straight full-power ball and, once the game is running, forces every obstacle of
 * the level into one state at a set x (and y, when given) with zero speed. It then ticks until the
 * ball leaves B_RUNNING and returns its state: B_COLLIDE means the ball got past to the pins,
 * other states show the obstacle's effect.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On each level a straight ball is thrown from the middle of the lane; as it starts to roll, the
 * level's obstacles are put in the state under test, held still in its path (x 48) or out of it.
 */
public class ObstacleTest {
    /**
     * 48 is the line of a straight ball from the centre; 88 is Obstacle.MAX_X, the far right end.
     */
    static final int IN_PATH = 48;
    static final int ASIDE = 88;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    static Obstacle[] obstacles() throws Exception {
        return (Obstacle[]) Phone.get(Phone.scene(), "_obstacles");
    }

    static BowlingBall ball() throws Exception {
        return (BowlingBall) Phone.get(Phone.scene(), "_ball");
    }

    /** Returns the ball's state once it is no longer running to the hit line: 3 reached the pins. */
    static int roll(int level, byte state, int x, int y) throws Exception {
        // The level is unlocked first so that playLevel can start it.
        Bowling.unlockLevel(level);
        Phone.playLevel(level);
        Phone.throwBall(0, 0, Actor.L_MAXPOW);
        Phone.tickUntil(50, Scene.GAME_RUNNING);
        for (Obstacle o : obstacles()) {
            // by way of OBS_NULL, so that the state starts afresh
            o.setState(Actor.OBS_NULL);
            // stateMachine runs at once so that enState has placed the obstacle before x and y are
            // overwritten below.
            o.stateMachine();
            o.setState(state);
            o.stateMachine();
            o._xPos = (short) x;
            if (y > 0) {
                o._yPos = (short) y;
            }
            // Zero speed holds the rock, lava drop and bat still in their ai, which moves them by
            // _dx and _dy.
            Phone.set(o, "_dx", Short.valueOf((short) 0));
            Phone.set(o, "_dy", Short.valueOf((short) 0));
        }
        BowlingBall ball = ball();
        // At most 100 ticks; a ball still rolling after them returns B_RUNNING.
        for (int i = 0; i < 100 && ball._curState == Actor.B_RUNNING; i++) {
            Phone.tick(1);
        }
        return ball._curState;
    }

    @Test
    public void aBallOffTheBridgeFallsIntoTheGap() throws Exception {
        // Twenty pixels off the bridge's centre the ball is off the bridge.
        assertEquals(Actor.B_FALL, roll(1, Actor.OBS_BRIDGE_FIRSTVIEW, IN_PATH + 20, 0));
        // out of sight, it hits no pin
        Phone.tickUntil(200, Scene.GAME_NEWBALL);
        assertEquals(0, ((Integer) Phone.get(Phone.scene(), "_pinsDown")).intValue());
        assertEquals(Actor.B_COLLIDE, roll(1, Actor.OBS_BRIDGE_FIRSTVIEW, IN_PATH, 0));
    }

    @Test
    public void anOpenTrapSwallowsTheBallAndAClosedOneLetsItPass() throws Exception {
        assertEquals(Actor.B_FALL, roll(2, Actor.OBS_TRAP_OPEN, IN_PATH, 0));
        assertEquals(Actor.B_COLLIDE, roll(2, Actor.OBS_TRAP_CLOSE, IN_PATH, 0));
    }

    @Test
    public void theCarpetDriftsTheBallLeftOnItsWayToThePins() throws Exception {
        assertEquals(Actor.B_COLLIDE, roll(3, Actor.OBS_CARPET_FIRSTVIEW, IN_PATH, 0));
        assertTrue(ball()._pw._x < 0);
    }

    @Test
    public void theRockSendsTheBallIntoTheGutter() throws Exception {
        assertEquals(Actor.B_GAUGE, roll(4, Actor.OBS_ROCK_FIRSTVIEW, IN_PATH, 0));
        assertEquals(Actor.B_COLLIDE, roll(4, Actor.OBS_ROCK_FIRSTVIEW, ASIDE, 0));
    }

    @Test
    public void aLavaBurstDestroysTheBallButThePatrollingDropDoesNot() throws Exception {
        // y 70 puts the burst on the ball's way, as the lava states start the drop at LAVA_TOP_Y
        // 36.
        assertEquals(Actor.B_BOMBING, roll(5, Actor.OBS_LAVA_BOMBING, IN_PATH, 70));
        // the ball blinks, then the slime, then it ends
        assertEquals(Scene.GAME_ENDBALL, Phone.tickUntil(100, Scene.GAME_ENDBALL));
        assertEquals(Actor.B_COLLIDE, roll(5, Actor.OBS_LAVA_PATROL, IN_PATH, 70));
    }

    @Test
    public void theBatKnocksTheBallOffItsLine() throws Exception {
        // The bat's knock sideways sends the ball into the gutter.
        assertEquals(Actor.B_GAUGE, roll(6, Actor.OBS_BAT_FLYING, IN_PATH, 70));
        assertEquals(Actor.B_COLLIDE, roll(6, Actor.OBS_BAT_FLYING, ASIDE, 70));
    }

    @Test
    public void theBombGoesOffInThePlayersHandsOrOnTheLaneAtZero() throws Exception {
        Bowling.unlockLevel(7);
        Phone.playLevel(7);
        Obstacle bomb = obstacles()[0];
        Rayman player = (Rayman) Phone.get(Phone.scene(), "_rayman");
        // BOMB_TIME + 1 ticks are enough for one step of the countdown, from 9 to 8.
        Phone.tick(Obstacle.BOMB_TIME + 1);
        assertEquals(Obstacle.BOMB_COUNT - 1, bomb._posIndex);
        // At most the whole countdown of 135 ticks, while the ball is still in hand.
        for (int i = 0; i < Obstacle.BOMB_COUNT * Obstacle.BOMB_TIME && player._curState != Actor.R_HURTED; i++) {
            Phone.tick(1);
        }
        assertEquals(Actor.R_HURTED, player._curState);
        assertEquals(Actor.B_BOMBING, ball()._curState);
        Phone.tickUntil(100, Scene.GAME_NEWBALL);
        assertEquals(0, ((Integer) Phone.get(Phone.scene(), "_pinsDown")).intValue());

        // thrown in time, it reaches the pins
        assertEquals(Actor.B_COLLIDE, roll(7, Actor.OBS_BOMB_TIMING, IN_PATH, 0));
        Phone.playLevel(7);
        Phone.throwBall(0, 0, Actor.L_MAXPOW);
        Phone.tickUntil(50, Scene.GAME_RUNNING);
        // Forced to zero while the ball rolls, the bomb destroys it wherever it is.
        obstacles()[0]._posIndex = 0;
        Phone.tick(2);
        assertEquals(Actor.B_BOMBING, ball()._curState);
    }

    @Test
    public void aBurningFireOrALightningBoltDestroysTheBall() throws Exception {
        // A fire in its second burning state destroys the ball; as ash it lets it pass, and a bolt
        // likewise only while striking.
        assertEquals(Actor.B_BOMBING, roll(8, Actor.OBS_FIRE_BURNING2, IN_PATH, 0));
        assertEquals(Actor.B_COLLIDE, roll(8, Actor.OBS_FIRE_ASH, IN_PATH, 0));
        assertEquals(Actor.B_BOMBING, roll(9, Actor.OBS_BOLT_LIGHTNING, IN_PATH, 0));
        assertEquals(Actor.B_COLLIDE, roll(9, Actor.OBS_BOLT_CEASE, IN_PATH, 0));
    }
}

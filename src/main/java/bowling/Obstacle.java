/*
 * Gives each level's obstacles their place, movement and effect on the ball. init picks the type's
 * animation group and sizes a centred collision box from it. enState places the obstacle and sets
 * its action when a state is entered, and ai moves it each tick by position or by _timer.
 * checkIfBarrierBall then tests the ball against the current state and changes the ball's state,
 * speed or place. _timer is cleared on every state entry, so each timed state counts from zero;
 * the trap and fire states index their tables with _posIndex, so it must be set before they are
 * entered.
 */
package bowling;

/**
 * The obstacles of levels 1-9, one actor for each, of the OBS_TYPE_ its init names. Places are
 * in the same screen pixels as the ball's _xPos/_yPos (before the view offset); the collision
 * boxes are centred there and are as large as the type's animation.
 */
class Obstacle extends Actor {
    // Animation group of type 0 in global.bin; the other types follow in OBS_TYPE_ order.
    public static final byte FIRST_GROUP = 12;

    /**
     * Every obstacle starts at x 48, halfway between MIN_X and MAX_X, each 40 pixels from it;
     * moveAcross turns at those two ends.
     */
    public static final short LANE_X = 48;
    public static final short MIN_X = 8;
    public static final short MAX_X = 88;

    public static final short BRIDGE_Y = 66;
    public static final short BRIDGE_WIDTH = 24;
    /**
     * Indexed by _posIndex, so a trap's _posIndex must be 0 or 1.
     */
    public static final short[] TRAP_X = {36, 60};
    public static final short[] TRAP_Y = {76, 62};
    /**
     * Times in ticks are counted by _timer through after, one per call of ai.
     */
    public static final int TRAP_TIME = 12;
    public static final short CARPET_Y = 64;
    /**
     * In the ball's fixed-point world units; taken off ball._pw._x on every call that finds the
     * ball on the carpet, so the drift grows with each such call.
     */
    public static final int CARPET_PUSH = 4 * Bowling.FP_ONE;
    public static final short ROCK_Y = 60;
    public static final short ROCK_SPEED = 3;
    public static final short LAVA_TOP_Y = 36;
    public static final int LAVA_PATROL_TIME = 20;
    public static final short LAVA_FALL_SPEED = 3;
    /**
     * The lava drop's fall ends at a depth between these two.
     */
    public static final short LAVA_MIN_Y = 56;
    public static final short LAVA_MAX_Y = 84;
    public static final short[] FIRE_X = {24, 48, 72};
    public static final short FIRE_Y = 70;
    public static final int FIRE_TIME = 20;
    public static final short BOLT_Y = 68;
    public static final int BOLT_TIME = 5;
    public static final int BOLT_PAUSE = 25;
    /**
     * With BOMB_TIME, the bomb goes off after 9 × 15 = 135 ticks in OBS_BOMB_TIMING.
     */
    public static final byte BOMB_COUNT = 9;
    public static final int BOMB_TIME = 15;
    public static final short BAT_MIN_Y = 50;
    public static final short BAT_MAX_Y = 80;
    public static final int BAT_KNOCK = Bowling.FP_ONE;

    // which of the level's obstacles this is; the bomb's countdown on level 7
    public byte _posIndex;

    /**
     * Calls of ai in the current state; for the bomb, the ticks within one step of its countdown.
     */
    private int _timer;
    /**
     * Pixels per tick; the sign is flipped at the ends of the run.
     */
    private short _dx;
    private short _dy;
    /**
     * Chosen anew on each entry to OBS_LAVA_FALLING.
     */
    private short _targetY;

    public Obstacle() {
        _curState = 0;
        _newState = 0;
    }

    /**
     * Must run before enState, which sets actions on _anim. The group is FIRST_GROUP plus the
     * type, so type 2 uses group 14; the reference point at half the box puts _xPos/_yPos at the
     * box's centre, as meets needs.
     */
    public void init(byte type) {
        byte group = (byte) (FIRST_GROUP + type);
        _anim = new Animation(group);
        _colBoxW = Actions._actions._width[group];
        _colBoxH = Actions._actions._height[group];
        _refX = (short) (_colBoxW / 2);
        _refY = (short) (_colBoxH / 2);
        _xPos = LANE_X;
    }

    public void enState(byte newState) {
        // Cleared here, so every timed state counts its ticks afresh.
        _timer = 0;
        switch (newState) {
        case OBS_BRIDGE_FIRSTVIEW:
            _yPos = BRIDGE_Y;
            _anim.setAction(BRIDGE_ACT_FIRST);
            break;
        case OBS_TRAP_FIRSTVIEW:
            _xPos = TRAP_X[_posIndex];
            _yPos = TRAP_Y[_posIndex];
            // the two traps open and close out of step
            setState(_posIndex == 0 ? OBS_TRAP_CLOSE : OBS_TRAP_OPEN);
            break;
        case OBS_TRAP_CLOSE:
            _anim.setAction(TRAP_ACT_CLOSE);
            break;
        case OBS_TRAP_HALF:
            _anim.setAction(TRAP_ACT_HALF);
            break;
        case OBS_TRAP_OPEN:
            _anim.setAction(TRAP_ACT_OPEN);
            break;
        case OBS_CARPET_FIRSTVIEW:
            _yPos = CARPET_Y;
            _anim.setAction(CARPET_ACT_ROLLINGLEFT);
            break;
        case OBS_ROCK_FIRSTVIEW:
            _xPos = MIN_X;
            _yPos = ROCK_Y;
            _dx = ROCK_SPEED;
            _anim.setAction(ROCK_ACT_ROLLING);
            break;
        case OBS_LAVA_FIRSTVIEW:
        case OBS_LAVA_AGAIN:
            _yPos = LAVA_TOP_Y;
            // _xPos is not reset, so after each burst the drop patrols again from where it burst.
            _dx = 2;
            setState(OBS_LAVA_PATROL);
            break;
        case OBS_LAVA_PATROL:
            _anim.setAction(LAVA_ACT_FALLING);
            break;
        case OBS_LAVA_FALLING:
            // The target depth is LAVA_MIN_Y plus a random offset drawn with the 28-pixel span
            // LAVA_MAX_Y - LAVA_MIN_Y as its bound.
            _targetY = (short) (LAVA_MIN_Y + Bowling.getRandomNumber(LAVA_MAX_Y - LAVA_MIN_Y));
            break;
        case OBS_LAVA_BOMBING:
            _anim.setAction(LAVA_ACT_BOMBING);
            break;
        case OBS_FIRE_BURNING:
        case OBS_FIRE_BURNING2:
            // Both burning states place the fire again and show it; OBS_FIRE_ASH only hides it, so
            // an ashen fire keeps its place but checkIfBarrierBall ignores it.
            _xPos = FIRE_X[_posIndex];
            _yPos = FIRE_Y;
            _anim.isVisible = true;
            break;
        case OBS_FIRE_ASH:
            _anim.isVisible = false;
            break;
        case OBS_BOLT_LIGHTNING:
            // A new place on every strike, from 4 pixels in from MIN_X, across a span 8 pixels
            // narrower than MIN_X to MAX_X.
            _xPos = (short) (MIN_X + 4 + Bowling.getRandomNumber(MAX_X - MIN_X - 8));
            _yPos = BOLT_Y;
            _anim.isVisible = true;
            break;
        case OBS_BOLT_CEASE:
            _anim.isVisible = false;
            break;
        case OBS_BOMB_TIMING:
            // _posIndex is used as the countdown from here on, starting at 9.
            _posIndex = BOMB_COUNT;
            break;
        case OBS_BAT_FLYING:
            _xPos = MIN_X;
            _yPos = BAT_MIN_Y;
            _dx = 2;
            _dy = 1;
            _anim.setAction(BAT_ACT_FLYING);
            break;
        }
    }

    /**
     * Acts on _curState; the bridge, carpet and bomb-stop states have no case and stand still.
     */
    public void ai() {
        switch (_curState) {
        case OBS_TRAP_CLOSE:
        case OBS_TRAP_HALF:
        case OBS_TRAP_OPEN:
            // close, half, open, and round again
            after(TRAP_TIME, (byte) (_curState % 3 + 1));
            break;
        case OBS_ROCK_FIRSTVIEW:
            moveAcross();
            break;
        case OBS_LAVA_PATROL:
            moveAcross();
            after(LAVA_PATROL_TIME, OBS_LAVA_FALLING);
            break;
        case OBS_LAVA_FALLING:
            // The drop can pass its target by up to 2 pixels, since it moves 3 at a time and stops
            // on the first tick at or below it.
            _yPos += LAVA_FALL_SPEED;
            if (_yPos >= _targetY) {
                setState(OBS_LAVA_BOMBING);
            }
            break;
        case OBS_LAVA_BOMBING:
            // The burst plays out fully before OBS_LAVA_AGAIN puts the drop back at the top.
            if (_anim._curActEnd) {
                setState(OBS_LAVA_AGAIN);
            }
            break;
        case OBS_FIRE_BURNING:
            after(FIRE_TIME, OBS_FIRE_BURNING2);
            break;
        case OBS_FIRE_BURNING2:
            after(FIRE_TIME, OBS_FIRE_ASH);
            break;
        case OBS_FIRE_ASH:
            after(FIRE_TIME, OBS_FIRE_BURNING);
            break;
        case OBS_BOLT_LIGHTNING:
            after(BOLT_TIME, OBS_BOLT_CEASE);
            break;
        case OBS_BOLT_CEASE:
            after(BOLT_PAUSE, OBS_BOLT_LIGHTNING);
            break;
        case OBS_BOMB_TIMING:
            // Counts down one step every BOMB_TIME ticks and stops at 0, where checkIfBarrierBall
            // sets it off.
            if (_posIndex > 0 && ++_timer >= BOMB_TIME) {
                _timer = 0;
                _posIndex--;
            }
            break;
        case OBS_BAT_FLYING:
            moveAcross();
            _yPos += _dy;
            // With _dy 1 from BAT_MIN_Y, the bat dips to 80 and turns, then rises to 50 and turns,
            // while it also crosses side to side.
            if (_yPos <= BAT_MIN_Y || _yPos >= BAT_MAX_Y) {
                _dy = (short) -_dy;
            }
            break;
        }
    }

    private void after(int ticks, byte next) {
        // On the tick-th call after the state was entered, e.g. the 12th for a trap.
        if (++_timer >= ticks) {
            setState(next);
        }
    }

    // side to side between MIN_X and MAX_X, turning at each end
    private void moveAcross() {
        // The turn comes on the first step at or past an end, so the obstacle can overshoot. The
        // rock from 8 at speed 3 runs 8, 11, …, 86, 89 and turns at 89; back down it turns at 8.
        _xPos += _dx;
        if (_xPos <= MIN_X || _xPos >= MAX_X) {
            _dx = (short) -_dx;
        }
    }

    private boolean meets(Actor a) {
        // The two centred boxes overlap when twice the distance between centres is under the sum
        // of their sizes, on both axes. Boxes 16 and 8 wide meet only when the centres are less
        // than 12 apart; boxes that only touch don't meet.
        return 2 * Math.abs(a._xPos - _xPos) < a._colBoxW + _colBoxW
                && 2 * Math.abs(a._yPos - _yPos) < a._colBoxH + _colBoxH;
    }

    /**
     * Acts on the ball where it meets this obstacle, and then returns true: it falls out of sight
     * (B_FALL), goes into the gutter (B_GAUGE), is destroyed (B_BOMBING) or is pushed off its
     * line. The bomb acts wherever the ball is once its countdown is at zero.
     */
    public boolean checkIfBarrierBall(BowlingBall ball) {
        switch (_curState) {
        case OBS_BRIDGE_FIRSTVIEW:
            // on the bridge only while the whole ball is
            if (!meets(ball) || 2 * Math.abs(ball._xPos - _xPos) <= BRIDGE_WIDTH - ball._colBoxW) {
                return false;
            }
            return fall(ball);
        case OBS_TRAP_OPEN:
            return meets(ball) && fall(ball);
        case OBS_CARPET_FIRSTVIEW:
            if (!meets(ball)) {
                return false;
            }
            // Pushes the ball towards smaller x, to the left.
            ball._pw._x -= CARPET_PUSH;
            return true;
        case OBS_ROCK_FIRSTVIEW:
            if (!meets(ball)) {
                return false;
            }
            ball.setState(B_GAUGE);
            return true;
        case OBS_LAVA_BOMBING:
            return meets(ball) && destroy(ball, Melody.M_COLLAVA);
        case OBS_BAT_FLYING:
            if (!meets(ball)) {
                return false;
            }
            // knocked away from the bat's side
            ball._xDisp = (ball._xPos < _xPos) ? -BAT_KNOCK : BAT_KNOCK;
            Melody.playSong(Melody.M_COLBAT, 1);
            return true;
        case OBS_BOMB_TIMING:
            // The bomb has no meets test: it acts wherever the ball is. The move to OBS_BOMB_STOP,
            // which no case handles, makes it act only once.
            if (_posIndex > 0) {
                return false;
            }
            setState(OBS_BOMB_STOP);
            return destroy(ball, Melody.M_BALLBOMBING);
        case OBS_FIRE_BURNING:
        case OBS_FIRE_BURNING2:
            return meets(ball) && destroy(ball, Melody.M_COLFIRE);
        case OBS_BOLT_LIGHTNING:
            return meets(ball) && destroy(ball, Melody.M_COLBOLT);
        }
        // Closed or half-open traps, the patrolling or falling lava, ash, a ceased bolt and a
        // stopped bomb let the ball pass.
        return false;
    }

    /**
     * Returns true so callers can end an && chain with it, as with destroy.
     */
    private boolean fall(BowlingBall ball) {
        ball.setState(B_FALL);
        Melody.playSong(Melody.M_BALLFALL, 1);
        return true;
    }

    private boolean destroy(BowlingBall ball, int song) {
        ball.setState(B_BOMBING);
        Melody.playSong(song, 1);
        return true;
    }
}

package bowling;

/**
 * The player. He walks with the ball in hand (keys 4/1 and 6/3), stands while the launcher is
 * set, throws, and is hurt when the bomb of level 7 goes off in his hands.
 */
class Rayman extends Actor {
    // Walking is kept to 40 pixels either side of the lane's centre: on the lane, and the
    // 16-pixel sprite stays inside the 96-pixel screen, which Sprite needs to draw it.
    public static final int MAX_X = 40;
    /**
     * Pixels per tick while a key is held. From the centre, 20 ticks reach the 40-pixel limit.
     */
    public static final int WALK_STEP = 2;
    public static final short FEET_Y = 86;

    // _pw._x: place across the lane, in pixels from its centre
    public Pos _pw;

    public Rayman() {
        _curState = 0;
        _newState = 0;
        _pw = new Pos();
        // 8 is half the 16-pixel sprite. _xPos is his middle and FEET_Y his feet.
        _refX = 8;
        _refY = 22;
        _yPos = FEET_Y;
    }

    public void init() {
        _anim = new Animation((byte) 0);
    }

    public void enState(byte newState) {
        switch (newState) {
        case R_NULL:
            _anim.setAction(R_ACT_STAND_WITHOUTBALL);
            break;
        case R_BALLINHAND:
            _pw._x = 0;
            // Every new ball puts him back at the centre, offset 0.
            _xPos = 48;
            _anim.setAction(R_ACT_STAND);
            break;
        case R_STANDING:
            _anim.setAction(R_ACT_STAND);
            break;
        case R_LAUNCHING:
            _anim.setAction(R_ACT_LAUNCHBALL);
            break;
        case R_LAUNCHED:
            _anim.setAction(R_ACT_LAUNCHED);
            break;
        case R_HURTING:
            _anim.setAction(R_ACT_HURTING);
            Melody.playSong(Melody.M_RAYMANHURT, 1);
            break;
        case R_HURTED:
            _anim.setAction(R_ACT_HURTED);
            break;
        }
    }

    public void ai() {
        switch (_curState) {
        case R_BALLINHAND:
            // He moves only while the key status is KEY_PRESSED, so a release stops him on the
            // next tick.
            if (Scene._keyStatus == Scene.KEY_PRESSED && Scene._keyPressed == Scene.KEY_LEFT) {
                _pw._x = Math.max(_pw._x - WALK_STEP, -MAX_X);
                _anim.setAction(R_ACT_MOVEL);
            } else if (Scene._keyStatus == Scene.KEY_PRESSED && Scene._keyPressed == Scene.KEY_RIGHT) {
                _pw._x = Math.min(_pw._x + WALK_STEP, MAX_X);
                _anim.setAction(R_ACT_MOVER);
            } else {
                _anim.setAction(R_ACT_STAND);
            }
            // Screen x is 48 plus the offset, so it stays within 8..88.
            _xPos = (short) (48 + _pw._x);
            break;
        case R_LAUNCHING:
            if (_anim._curActEnd) {
                setState(R_LAUNCHED);
            }
            break;
        case R_HURTING:
            if (_anim._curActEnd) {
                setState(R_HURTED);
            }
            break;
        }
    }
}

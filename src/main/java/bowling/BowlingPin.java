/*
 * Models one of ten pins, whose _id of 1 to 10 indexes the position tables at _id − 1. enState
 * places the pin for each state: PIN_WAITING puts it on its lane spot in Q12 world space and
 * projects it, while PIN_STANDING and PIN_ONBOARD use fixed screen coordinates. Bowling.chkColBP
 * and chkColPins fill _hitPos, _hitNextPinPoss and _fallingAction and move the pin to PIN_FALLING,
 * whose animation plays the chosen fall. ai waits for that animation to end, then switches to
 * PIN_FALLED with the matching lying pose.
 */
package bowling;

class BowlingPin extends Actor {

    public byte _id;
    public Pos _pw; // world pos
    public Pos _ps; // screen pos
    private int frameCounter = 0;
    public byte _hitPos;  // collision side, one of Bowling.COL_*
    /**
     * Percent chance, checked against a roll of 0 to 99, that this falling pin knocks over a
     * waiting neighbour; reset to 0 in PIN_WAITING.
     */
    public int _hitNextPinPoss;
    public byte _fallingAction;

    public static short standingScreenPos[][] = {
            {48, 15},
            {43, 13}, {53, 13},
            {38, 11}, {48, 11}, {58, 11},
            {33, 10}, {43, 10}, {53, 10}, {63, 10}};
    /**
     * Q12 lane spots by row: rows are 60 units apart in depth starting at 820, and neighbours in a
     * row are 30 units apart sideways.
     */
    public static int worldPos[][] = {
            {0, 3358720},
            {-61440, 3604480}, {61440, 3604480},
            {-122880, 3850240}, {0, 3850240}, {122880, 3850240},
            {-184320, 4096000}, {-61440, 4096000}, {61440, 4096000}, {184320, 4096000}
    };

    public static short onBoardScreenPos[][] = {
            {48, 14},
            {45, 12}, {51, 12},
            {42, 9}, {48, 10}, {53, 9},
            {39, 7}, {45, 7}, {50, 7}, {56, 7}
    };


    public BowlingPin() {
        _curState = 0;
        _newState = 0;
        _pw = new Pos();
        _ps = new Pos();
        _refX = 8;
        _refY = 7;
    }

    public void init(byte id) {
        _anim = new Animation((byte) 1);
        _colBoxW = 6;
        _colBoxH = 6;
        _id = id;

    }

    public void setScreenPos() {
        Bowling.world2screen(_pw, _ps);
        _xPos = (short) _ps._x;
        _yPos = (short) _ps._y;
    }

    public void ai() {
        switch (_curState) {
            case PIN_FALLING: {

                if (_anim._curActEnd) {
                    setState(PIN_FALLED);
                    // Any falling action other than the left one ends in the right lying pose.
                    if (_anim._curAct == P_ACT_FALLING_LEFT) {
                        _anim.setAction(P_ACT_FALLED_LEFT);
                    } else {
                        _anim.setAction(P_ACT_FALLED_RIGHT);
                    }
                }

                break;
            }
        }
    }

    public void enState(byte newSt) {
        switch (newSt) {
            case PIN_NULL: {
                _anim.isVisible = false;
                break;
            }
            case PIN_STANDING: {
                _xPos = standingScreenPos[_id - 1][0];
                _yPos = standingScreenPos[_id - 1][1];
                _anim.setAction(P_ACT_STAND_SMALL);
                break;
            }
            case PIN_FALLING: {
                _anim.setAction(_fallingAction);

                setScreenPos();
                break;
            }
            case PIN_FALLED: {
                setScreenPos();
                break;
            }
            case PIN_WAITING: {
                _anim.setAction(P_ACT_STAND);
                _hitNextPinPoss = 0;
                _pw._x = worldPos[_id - 1][0];
                _pw._y = worldPos[_id - 1][1];
                setScreenPos();
                break;
            }
            case PIN_COLLIDING: {
                setScreenPos();
                break;
            }
            case PIN_ONBOARD: {
                _anim.setAction(P_ACT_ON_SCOREBOARD);
                _xPos = onBoardScreenPos[_id - 1][0];
                _yPos = onBoardScreenPos[_id - 1][1];
                break;
            }

            default: {
            }
        }
    }
}

package bowling;

class BowlingPin extends Actor {

    public byte _id;
    public Pos _pw; // world pos
    public Pos _ps; // screen pos
    private int frameCounter = 0;
    public byte _hitPos;  // collision side, one of Bowling.COL_*
    public int _hitNextPinPoss;
    public byte _fallingAction;

    public static short pos1[][] = {
            {48, 15},
            {43, 13}, {53, 13},
            {38, 11}, {48, 11}, {58, 11},
            {33, 10}, {43, 10}, {53, 10}, {63, 10}};
    /**
     * Q12 world positions of the ten pins in four rows, 15 units apart sideways and 60 units apart
     * in depth. Rows are indexed by _id - 1.
     */
    public static int pos2[][] = {
            {0, 3358720},
            {-61440, 3604480}, {61440, 3604480},
            {-122880, 3850240}, {0, 3850240}, {122880, 3850240},
            {-184320, 4096000}, {-61440, 4096000}, {61440, 4096000}, {184320, 4096000}
    };

    /**
     * Screen positions used in state 6 for knocked pins, placed closer together.
     */
    public static short pos3[][] = {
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
            case 2: {

                // When the falling animation ends the pin goes to state 3, and the resting frame
                // is picked from the fall direction: action 5 after 3, otherwise 6.
                if (_anim._curActEnd) {
                    setState((byte) 3);
                    if (_anim._curAct == 3) {
                        _anim.setAction((byte) 5);
                    } else {
                        _anim.setAction((byte) 6);
                    }
                }

                break;
            }
        }
    }

    public void enState(byte newSt) {
        switch (newSt) {
            case 0: {
                _anim.isVisible = false;
                break;
            }
            case 1: {
                // _id starts at 1, so 0 would index out of bounds.
                _xPos = pos1[_id - 1][0];
                _yPos = pos1[_id - 1][1];
                _anim.setAction((byte) 1);
                break;
            }
            case 2: {
                _anim.setAction(_fallingAction);

                setScreenPos();
                break;
            }
            case 3: {
                setScreenPos();
                break;
            }
            case 4: {
                _anim.setAction((byte) 2);
                // Reset pins start with no chance to pass a hit on until they are struck.
                _hitNextPinPoss = 0;
                _pw._x = pos2[_id - 1][0];
                _pw._y = pos2[_id - 1][1];
                setScreenPos();
                break;
            }
            case 5: {
                setScreenPos();
                break;
            }
            case 6: {
                _anim.setAction((byte) 0);
                _xPos = pos3[_id - 1][0];
                _yPos = pos3[_id - 1][1];
                break;
            }

            default: {
            }
        }
    }
}

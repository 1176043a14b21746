/*
 * Models the thrown ball in Q12 world coordinates (_pw) and mirrors it to screen pixels (_ps,
 * _xPos, _yPos) through Bowling.world2screen. initRunning turns the throw's lane position, aim,
 * spin and power into a per-step displacement and a sideways acceleration. Each ai call then
 * advances the ball according to its state. updateMotion moves it ten sub-steps per tick, handing
 * off to B_COLLIDE, B_GAUGE or B_FINISH as it crosses the hit line, a lane edge or the far end.
 * display draws only the slime and explosion overlays, and the end of the slime animation finishes
 * a bombing throw.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class BowlingBall extends Actor {
    public int _xDisp, _yDisp;
    public int _xAccel;
    public Pos _pw;
    public Pos _ps;
    public Animation _slime;
    public Animation _explosion;
    /**
     * Frames since B_BOMBING was entered; drives the blink.
     */
    private int frameCounter = 0;
    /**
     * Sub-steps per ai call, used both for normal motion and for the gutter roll.
     */
    public final static int B_UPDATE_STEP = 10;


    public BowlingBall() {
        _curState = 0;
        _newState = 0;
        _pw = new Pos();
        _ps = new Pos();
        _refX = 8;
        _refY = 6;
    }

    public void init() {
        _anim = new Animation((byte) 3);
        _colBoxW = 10;
        _colBoxH = 8;
        _slime = new Animation((byte) 10);
        _slime.isVisible = false;
        _slime.setAction((byte) 0);
        _slime.step();
        _explosion = new Animation((byte) 11);
        _explosion.isVisible = false;
        _explosion.setAction((byte) 0);
        _explosion.step();
    }

    public void initRunning(int xPos, short angle, short spin, short pwr) {
        // xPos is in whole units. angle << 15 is angle times 8.0, and subtracting the start x
        // makes the aim relative to the ball.
        _pw._x = xPos << 12;
        _pw._y = 0;

        int ang = angle << 15;
        ang = ang - _pw._x;

        // zSpeed is 100.0, so _yDisp = 100·pwr/200 = pwr/2 units per sub-step (pwr 10 gives 5.0),
        // and _xDisp is the aim offset times pwr/2000.
        int zSpeed = Bowling.fDiv(Bowling.V_TOP, Bowling.FP_ONE * 10);
        int pwrX = pwr << 12;
        _xDisp = Bowling.fMul(ang, pwrX);
        _xDisp = Bowling.fDiv(_xDisp, Bowling.FP_ONE * 2000);

        _yDisp = Bowling.fMul(zSpeed, pwrX);
        _yDisp = Bowling.fDiv(_yDisp, Bowling.FP_ONE * 200);

        // Moves the ball ahead to depth 50.0 in whole steps; pwr must be positive, or _yDisp is
        // not and the loop never ends.
        while (_pw._y < 204800) {
            _pw._x += _xDisp;
            _pw._y += _yDisp;
        }

        // Curve per sub-step is spin·(pwr − 5)/3072 in Q12, so a pwr below 5 reverses the curve.
        // Example: spin 2 and pwr 8 give 6.0/3072, which is raw 8.
        _xAccel = spin * (pwrX - (Bowling.FP_ONE * 5));
        _xAccel = Bowling.fDiv(_xAccel, Bowling.FP_ONE * 3072);

        updateScreenPos();
    }

    private void updateScreenPos() {
        Bowling.world2screen(_pw, _ps);
        _xPos = (short) _ps._x;
        _yPos = (short) _ps._y;
    }

    public void ai() {
        // The animation action changes at depth 250 and again at 500.
        if (_pw._y > Bowling.V_DEPTH2) {
            _anim.setAction((byte) 2);
        } else if (_pw._y > Bowling.V_DEPTH1) {
            _anim.setAction((byte) 1);
        }
        switch (_curState) {
            case B_RUNNING: {
                updateMotion();
                updateScreenPos();
                break;
            }
            case B_COLLIDE: {
                updateMotion();
                updateScreenPos();
                break;
            }
            case B_FALL: {
                updateMotion();
                updateScreenPos();
                break;
            }
            case B_GAUGE: {
                // In the gutter the ball only moves forward, still ten sub-steps per tick, until
                // it passes V_TOP.
                for (int i = 0; i < B_UPDATE_STEP; i++) {
                    _pw._y += _yDisp;
                    if (_pw._y > Bowling.V_TOP) {
                        setState(B_FINISH);
                        break;
                    }
                }
                updateScreenPos();
                break;
            }
            case B_BOMBING: {
                frameCounter++;

                // The ball shows on odd frames 1 to 7; from frame 8 the slime plays at the ball's
                // screen point shifted by 12 pixels, and display finishes the throw when the slime
                // ends.
                if (frameCounter < 8) {
                    // blink the ball before the slime appears
                    if (frameCounter % 2 == 0) {
                        _anim.isVisible = false;
                    } else {
                        _anim.isVisible = true;
                    }
                } else {
                    _anim.isVisible = false;
                    _slime.setAction((byte) 1);
                    _slime.posX = (short) (_ps._x - 12);
                    _slime.posY = (short) (_ps._y - 12);
                    _slime.isVisible = true;
                }
                break;
            }
            default: {
            }
        }
    }

    private void updateMotion() {
        for (int i = 0; i < B_UPDATE_STEP; i++) {
            // Order matters: the hit-line check only promotes a running ball, and the edge and end
            // checks run before the move, so a ball past either one stops at once.
            if (_pw._y >= Bowling.V_HITLINE && _curState == B_RUNNING) {
                setState(B_COLLIDE);
            }

            if ((_pw._x < Bowling.V_LEFTEDGE) || (_pw._x > Bowling.V_RIGHTEDGE)) {
                setState(B_GAUGE);
                return;
            }

            if (_pw._y > Bowling.V_TOP) {
                setState(B_FINISH);
                return;
            }

            _pw._y += _yDisp;
            _pw._x += _xDisp;

            // Spin bends the path only past depth 250.
            if (_pw._y > Bowling.V_DEPTH1) {
                _xDisp += _xAccel;
            }
        }

    }


    public void enState(byte newSt) {
        switch (newSt) {
            case B_NULL: {
                _anim.isVisible = false;
                _slime.isVisible = false;
                _explosion.isVisible = false;
                break;
            }
            case B_INHAND: {
                _anim.setAction((byte) 0);
                _pw._x = 0;
                _pw._y = -200;
                updateScreenPos();
                break;
            }
            case B_FALL: {
                _anim.isVisible = false;
                break;
            }
            case B_GAUGE: {
                // Snaps the ball to ±55 units, outside the ±48 lane edges, and clears sideways
                // motion so it rolls straight.
                if (_pw._x < 0) {
                    _pw._x = -225280;
                } else {
                    _pw._x = 225280;
                }
                _xDisp = 0;
                _xAccel = 0;
                Melody.playSong(Melody.M_BALLFALL, 1);
                DeviceControl.stopVibra();
                break;
            }
            case B_BOMBING: {
                _anim.isVisible = true;
                _xPos = (short) _ps._x;
                _yPos = (short) _ps._y;
                frameCounter = 0;
                break;
            }
            default: {
            }
        }
    }

    public void display(Graphics g, int offx, int offy, int screenW, int screenH) {

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Both overlays are stepped every frame, whether visible or not.
        _slime.step();
        _explosion.step();
        if (_slime.isVisible) {
            _slime.drawToDirectGraphics(dg, offx, offy, screenW, screenH);
            if (_slime._curActEnd) {
                _slime.setAction((byte) 0);
                _slime.isVisible = false;
                setState(B_FINISH);
            }
        }
        if (_explosion.isVisible) {
            _explosion.drawToDirectGraphics(dg, offx, offy, screenW, screenH);
            if (_explosion._curActEnd) {
                _explosion.setAction((byte) 0);
                _explosion.isVisible = false;
            }
        }
    }
}

/*
 * Drives the aiming sequence for a throw as a state machine. Each up-key press, read from the
 * shared Scene._keyPressed, plays a selection sound and moves from arrow to direction to
 * trajectory to power to launching. While a state waits for that press, ai() swings its value back
 * and forth between limits by _diff and mirrors it in the animation frame. enState() resets the
 * counters, start values and sprite position for the state passed to it. draw() shows the
 * trajectory line only while the trajectory is being set.
 */
package bowling;

import javax.microedition.lcdui.Graphics;

class Launcher extends Actor {

    public Launcher()
    {
        _curState = 0;
        _newState = 0;
        _refX = 0;
        _refY = 0;
    }

    /**
     * Counts ticks since the swinging value last moved; it is reset when the value moves and in
     * enState.
     */
    private int loops = 0;

    /**
     * Step added to the swinging value, +1 or -1; it flips at each limit so the value bounces
     * between them.
     */
    public short _diff;
    public short _arr;
    public short _dir;
    public short _pow;
    public int _rPos;

    public void init() {
        _anim = new Animation((byte)2);
    }

    public void draw(Graphics g, int x, int y, int pl_width, int pl_height) {
        // The line runs from a top point set by _arr down to _rPos; _arr from -8 to 8 moves the
        // top x from 24 to 72.
        if(_curState==L_SETTRAJ)
            g.drawLine(48+ 3*_arr, 10, _rPos, 56);
    }

    public void ai() {

        switch(_curState)
        {            
        case L_NULL:
            break;
        case L_SETARR:
            if(Scene._keyPressed==Scene.KEY_UP)
            {
                setState(L_SETDIR);
                _keepStillTime = 5;
                // Clearing the shared key consumes the press, so a later tick does not read the
                // same KEY_UP and skip past the next state.
                Scene._keyPressed = Scene.KEY_NONE;
				Melody.playSong(Melody.M_ITEMSEL, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
			}
			break;
		case L_SETDIR:
            if(Scene._keyPressed==Scene.KEY_UP)
            {
                setState(L_SETTRAJ);
                _keepStillTime = 5;
                Scene._keyPressed = Scene.KEY_NONE;
				Melody.playSong(Melody.M_ITEMSEL, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
			}
			else
			{
                // Direction moves one step every second tick.
                if(++loops>=2)
                {
                    _dir+=_diff;
                    loops = 0;

                }

                // Clamping and reversing keep _dir within L_LDIR to L_RDIR.
                if(_dir>=L_RDIR)
                {
                    _dir = L_RDIR;
                    _diff = -1;
                }

                if(_dir<=L_LDIR)
                {
                    _dir = L_LDIR;
                    _diff = 1;
                }

                // The frame is offset from the middle frame by _dir.
                _anim.setAction((byte)(L_ACT_MID+_dir));
			}
            break;
		case L_SETPOW:
            if(Scene._keyPressed==Scene.KEY_UP)
            {
                setState(L_LAUNCHING);
				if(_pow == L_MAXPOW)
					Melody.playSong(Melody.M_FULLPOWER, 1);
				else
					Melody.playSong(Melody.M_ITEMSEL, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
                _keepStillTime = 5;
                Scene._keyPressed = Scene.KEY_NONE;
            }
            else
            {
				// Ticks per step shrink near the top: 1 at L_MAXPOW, 2 one below it and 3 anywhere
				// lower, so the meter speeds up as it fills.
				int ticksPerStep = (L_MAXPOW - _pow + 1);
				if(ticksPerStep>4)
					ticksPerStep = 4;
				if(ticksPerStep>3)
					ticksPerStep = 3;
                if(++loops>=ticksPerStep)
                {
                    _pow+=_diff;
                    loops = 0;                    
                }

                if(_pow>=L_MAXPOW)
                {
                    _pow = L_MAXPOW;
                    _diff = -1;
                }

                if(_pow<=L_MINPOW)
                {
                    _pow = L_MINPOW;
                    _diff = 1;
                }

                // Power frames count up from L_ACT_P1, which is shown at L_MINPOW.
                _anim.setAction((byte)(L_ACT_P1+_pow-L_MINPOW));
            }
            break;
        case L_LAUNCHING:
            break;
        case L_LAUNCHED:
            break;
        case L_SETTRAJ:
            if(Scene._keyPressed==Scene.KEY_UP)
            {
                setState(L_SETPOW);
                _keepStillTime = 5;
                Scene._keyPressed = Scene.KEY_NONE;
				Melody.playSong(Melody.M_ITEMSEL, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
			}
			else
			{
				// The arrow moves every tick, bouncing between -8 and 8.
				_arr+=_diff;
				if(_arr>8)
				{
					_arr = 8;
					_diff = -1;
				}

				if(_arr<-8)
				{
					_arr = -8;
					_diff = 1;
				}
            }
            break;

        }
    }

    public void enState(byte state)
    {
        switch(state)
        {
        // Entering L_NULL hides the sprite and puts the arrow back at L_MARR.
        case L_NULL:
                _anim.isVisible = false;
                loops = 0;
                _diff = 1;
                _arr = L_MARR;
            break;
        case L_SETARR:
                loops = 0;
                _diff = 1;
                _arr = L_MARR;
            break;
        case L_SETDIR:
                _anim.isVisible = true;
                loops = 0;
                _diff = 1;
                _dir = L_MDIR;
                _anim.setAction(L_ACT_MID);
                _xPos = 19;
                _yPos = 46;
            break;
        case L_SETPOW:
                _anim.isVisible = true;
                loops = 0;
                _diff = 1;
                _pow = L_MINPOW;
                _anim.setAction(L_ACT_P1);
                _xPos = 22;
                _yPos = 46;
            break;
        case L_LAUNCHING:
            break;
        case L_LAUNCHED:
            break;
        }
    }
}

/*
 * Keeps a bowling score card and draws it, along with a short result animation after each ball.
 * setScore encodes each ball into per-frame arrays and calls calcTotals, which fills in running
 * totals once a frame's bonus balls are known. displayScore draws one of two things: the strike,
 * spare or miss animation pair, or a window of four board tiles showing frame numbers, marks and
 * totals. ai and enState step a small state machine. After a ball the result animation is shown,
 * then the tiles slide up, then they are hidden, then the card returns to the empty state.
 */
package bowling;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class Scores extends Actor
{
  /**
   * Slots 0–9 are the ten frames and slots 10–11 hold bonus balls. -1 means not yet thrown, -2 in
   * _firstThrow marks a strike and -3 in _secondThrow marks a spare; any other value is the pins
   * that ball knocked down.
   */
  private int _firstThrow[], _secondThrow[];
  /**
   * Each entry stays -1 until calcTotals can resolve that frame; once set, it is reused as the
   * starting sum for later frames.
   */
  int _sTotal[]; // running totals, read by Scene
  /**
   * Each cell holds 'X', '/', '-' for zero pins, a digit, or a space while empty.
   */
  private char _firstMark[], _secondMark[];
  private String _frameText;
  public Animation[] _sBoard;
  public Animation _none, _strike;
  public Animation _textOut, _textStrike, _textSpare;
  /**
   * The pair chosen by the latest setScore. Both stay null after an ordinary throw, which makes
   * the shown state skip straight to raising.
   */
  private Animation _markAnim = null, _textAnim = null;
  public boolean _firstBall;
  public int _curFrm;
  public boolean _setEnd;

  /**
   * Counts ai ticks within the shown and raising states, and is reset to 0 on every change between
   * them.
   */
  private int _timer = 0;
  /*
  _curState
  // 0 - score board not exists
  // 1 - sign score when the ball hit the pins (strike, spare or no hit animation)
  // 2 - hide score board
  // 3 - rotate score board up
  */


  public Scores()
  {
    _curState = _newState = 0;
    _refX = 12; _refY = 14;
  }

  /**
   * Must run before initScore and setScore, because it allocates the arrays those methods write
   * into.
   */
  public void init()
  {
    _anim = new Animation((byte) 0x4);
    _anim.isVisible = false;

    _firstThrow = new int[12];
    _secondThrow = new int[12];
    _sTotal = new int[12];
    _sBoard = new Animation[10];
    _firstMark = new char[12];
    _secondMark = new char[12];

    for (int i = 0; i < 10; i++)
    {
      // The ten board tiles share animation type 4 and start hidden until showBoard places them.
      _sBoard[i] = new Animation((byte) 4);
      _sBoard[i].setAction((byte) 0);
      _sBoard[i].isVisible = false;
      _sBoard[i].step();
    }

    // Krótki sprite
    _sBoard[9].setAction((byte) 1);
    _sBoard[9].step();

    // Animacje zależne od efektu rzutu
    _none = new Animation((byte) 5);
    _none.setAction((byte) 0);
    _none.step();
    _none.posX = 20;
    _none.posY = 0;
    _none.isVisible = false;

    _strike = new Animation((byte) 6);
    _strike.setAction((byte) 0);
    _strike.step();
    _strike.posX = 20;
    _strike.posY = 0;
    _strike.isVisible = false;

    _textOut = new Animation((byte) 7);
    _textOut.step();
    _textOut.posX = 15;
    _textOut.posY = 38;
    _textOut.isVisible = false;

    _textStrike = new Animation((byte) 8);
    _textStrike.step();
    _textStrike.posX = 0;
    _textStrike.posY = 38;
    _textStrike.isVisible = false;

    _textSpare = new Animation((byte) 9);
    _textSpare.step();
    _textSpare.posX = 4;
    _textSpare.posY = 38;
    _textSpare.isVisible = false;

    _frameText = new String();
  }

  /**
   * Resets all twelve slots, bonus slots included, to the not-thrown value and blank marks, so it
   * has to be called before each new game.
   */
  public void initScore()
  {
    for (int i = 0; i < 12; i++)
    {
      _firstThrow[i] = -1;
      _secondThrow[i] = -1;
      _sTotal[i] = -1;
      _firstMark[i] = ' ';
      _secondMark[i] = ' ';
    }

    _setEnd = false;
  }

  public void setFrameInfo(int frameNum, boolean firstBall)
  {
    _curFrm = frameNum;
    _firstBall = firstBall;
  }

  /**
   * A strike waits on at most the next two balls, so only frames from frameNum-2 onward can still
   * be open. The loop restarts there from the last stored total and walks forward, storing a
   * frame's total only once its bonus balls are known and stopping at the first unfinished frame.
   * Any exception, such as an index past slot 11, is printed and ignored.
   */
  private void calcTotals(int frameNum)
  {
    try
    {
      int i, sum, start = frameNum - 2;

    if (start < 0)
      start = 0;

    // Ustaw początkową sumę
    if (start == 0)
      sum = 0;
    else
      sum = _sTotal[start - 1];

    // Example with zero-based frameNum 2, strikes in slots 0 and 1, and 7 as the first ball of
    // slot 2. Slot 0 gets 10+10+7 = 27. Slot 1 reaches 37 but stays -1 because slot 2's second
    // ball is unknown. Slot 2 then breaks the loop.
    for (i = start; i <= frameNum; i++)
    {

      if (_sTotal[i] != -1)
      {
        sum = _sTotal[i];
      }
      else if ((_firstThrow[i] == -2) || (_secondThrow[i] != -1))
      {
        if (_firstThrow[i] == -2)
        {
          sum += 10;

          // A strike in the frame just thrown has no later balls yet, so its total is left open.
          if (i + 1 > frameNum) continue;

          // Strike/Strike
          if (_firstThrow[i + 1] == -2)
          {
            sum += 10;

            if (i + 2 > frameNum) continue;
            // double or turky
            if (_firstThrow[i + 2] == -2)
              sum += 10;
            else
              sum += _firstThrow[i + 2];

            // For frame 10 (i = 9), slots 10 and 11 serve as the two bonus balls.
            _sTotal[i] = sum;
          }
          else
          // Strike/Spare
          if (_secondThrow[i + 1] == -3)
          {
            sum += 10;
            _sTotal[i] = sum;
          }
          else if (_secondThrow[i + 1] != -1)
          // Strike/Normal
          {
              sum = sum + _firstThrow[i + 1] + _secondThrow[i + 1];
              _sTotal[i] = sum;
          }

        }
        else if (_secondThrow[i] == -3)
        {
          sum += 10;

          // A spare in the frame just thrown waits for the next frame's first ball.
          if (i + 1 > frameNum) continue;

          if (_firstThrow[i + 1] == -2)
            sum += 10;
          else
            sum += _firstThrow[i + 1];

          _sTotal[i] = sum;
        }
        else
        {
            sum = sum + _firstThrow[i] + _secondThrow[i];
            _sTotal[i] = sum;
        }
      }
      else
        break;
    }

    // A resolved tenth frame marks the game as finished.
    if (_sTotal[9] != -1)
    {
        _setEnd = true;
    }

    }
    catch (Exception e)
    {
        System.out.println("Calculate score error" + e);
    }
  }

  // Nie sprawdza czy rzuty sa prawidlowe
  public void setScore(int frameNum, boolean firstBall, int throwScore)
  {
    // frameNum 1 - 12
    --frameNum;

    // Cleared first so an ordinary ball shows no animation left over from the previous one.
    _markAnim = null;
    _textAnim = null;

    if (firstBall)
    {
      if (throwScore == 10)
      {
        _firstThrow[frameNum] = -2;
        _firstMark[frameNum] =  'X';
        _markAnim = _strike;
        _textAnim = _textStrike;

        Melody.playSong(Melody.M_STRIKE, 1);

      }
      else
      {
        _firstThrow[frameNum] = throwScore;
        if (_firstThrow[frameNum] == 0)
        {
            _firstMark[frameNum] = '-';
            _markAnim = _none;
            _textAnim = _textOut;
            Melody.playSong(Melody.M_BALLOUT, 1); // frame out
        }
        else
            _firstMark[frameNum] = (char) ('0' + throwScore);
      }
    }
    else
    {
      // On the second ball, throwScore is the frame's total pins so far. 10 means a spare;
      // otherwise the ball's own count is the difference, e.g. first 7 then throwScore 9 stores 2
      // and marks '2'.
      if (throwScore == 10)
      {
        _secondThrow[frameNum] = -3;
        _secondMark[frameNum] = '/';
        _markAnim = _strike;
        _textAnim = _textSpare;

        Melody.playSong(Melody.M_STRIKE, 1);
      }
      else
      {
        _secondThrow[frameNum] = throwScore - _firstThrow[frameNum];
        if (_secondThrow[frameNum] == 0)
        {
            _secondMark[frameNum] = '-';
            _markAnim = _none;
            _textAnim = _textOut;
        Melody.playSong(Melody.M_BALLOUT, 1); // frame out
        }
        else
          _secondMark[frameNum] = (char) ('0' + _secondThrow[frameNum]);
      }
    }
    // Passes the zero-based index, so totals are resolved up to the frame just thrown.
    calcTotals(frameNum);
  }

  /**
   * While the result animations are visible they are drawn alone at camera 0,0 and the board is
   * skipped for that tick. Otherwise a four-tile window around _curFrm is drawn, with numbers,
   * marks and totals written over the tiles. Any exception is printed and drawing stops.
   */
  public void displayScore(Graphics frameBuffer, int cameraX, int cameraY, int width, int height)
  {
    int first, last, x, y;
    DirectGraphics frameBufferDGraphics = DirectUtils.getDirectGraphics(frameBuffer);

    try
    {
    if ((_markAnim != null) && _markAnim.isVisible && (_textAnim != null) && _textAnim.isVisible)
    {
        _markAnim.drawToDirectGraphics(frameBufferDGraphics, 0, 0, width, height);
        _markAnim.step();
        _textAnim.drawToDirectGraphics(frameBufferDGraphics, 0, 0, width, height);
        _textAnim.step();
        return;
    }

    // _curFrm is one-based. Values 1–4 show tiles 0–3, 10 or more show tiles 6–9, and 7 shows
    // tiles 3–6.
    if (_curFrm <= 4)
    {
        first = 0;
        last = 4;
    }
    else if (_curFrm >= 10)
    {
        first = 6;
        last = 10;
    }
    else
    {
        first = _curFrm - 4;
        last = _curFrm;
    }

    for (int i = first; i < last; i++)
    {
        if (_sBoard[i].isVisible)
          _sBoard[i].drawToDirectGraphics(frameBufferDGraphics, cameraX, cameraY, width, height);
    }

    // Text is written only up to the current frame. With _curFrm 2, tiles 0–3 are drawn but only
    // tiles 0 and 1 get numbers and marks.
    if (last > _curFrm)
        last = _curFrm;

    frameBuffer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    for (int i = first; i < last; i++)
    {
        if (_sBoard[i].isVisible)
        {
            x = _sBoard[i].posX - cameraX;
            y = _sBoard[i].posY - cameraY + 1;
            _frameText = String.valueOf(i + 1);
            frameBuffer.drawString(_frameText, x + 2, y - 1, Graphics.TOP | Graphics.LEFT);
            y += 8;
            // Frames 1-9 use two mark cells. Frame 10 uses three cells: its own balls, then the
            // bonus balls from slots 10 and 11.
            if (i < 9)
            {
                // In frames 1–9 a strike fills only the right cell.
                if (_firstMark[i] == (char)('X'))
                {
                    frameBuffer.drawChar('X', x + 14, y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    frameBuffer.drawChar(_firstMark[i], x + 2, y, Graphics.TOP | Graphics.LEFT);
                    frameBuffer.drawChar(_secondMark[i], x + 14, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                frameBuffer.drawChar(_firstMark[9], x + 1, y, Graphics.TOP | Graphics.LEFT);
                // After a tenth-frame strike, the second cell shows slot 10's first ball. The
                // third cell shows slot 11's first ball if that was also a strike, otherwise slot
                // 10's second ball. After a spare or open tenth frame, the third cell is slot 10's
                // first ball.
                if (_firstMark[9] == 'X')
                {
                    frameBuffer.drawChar(_firstMark[10], x + 9, y, Graphics.TOP | Graphics.LEFT);
                    if (_firstMark[10] == 'X')
                        frameBuffer.drawChar(_firstMark[11], x + 17, y, Graphics.TOP | Graphics.LEFT);
                    else
                        frameBuffer.drawChar(_secondMark[10], x + 17, y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    frameBuffer.drawChar(_secondMark[9], x +9, y, Graphics.TOP | Graphics.LEFT);
                    frameBuffer.drawChar(_firstMark[10], x +17, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            // The total row sits 9 pixels below the marks; unresolved frames leave it blank.
            y += 9;
            if (_sTotal[i] != -1)
                frameBuffer.drawString(String.valueOf(_sTotal[i]), x + 4, y, Graphics.TOP | Graphics.LEFT );
        }
    }
    }
    catch (Exception error)
    {
        System.out.println("Display score error: " + error);
        return;
    }

  }

  /**
   * Places the four tiles of the current window side by side from x 0. They are spaced by the
   * width entry at the same index as the tiles' animation type, and start at y 80 plus _refY (94
   * with the constructor's value), below where raising brings them to rest.
   */
  private void showBoard()
  {
    int first, last;

    if (_curFrm <= 4)
    {
        first = 0;
        last = 4;
    }
    else if (_curFrm > 10)
    {
        first = 6;
        last = 10;
    }
    else
    {
        first = _curFrm - 4;
        last = _curFrm;
    }

    for (int i = first; i < last; i++)
    {
        _sBoard[i].isVisible = true;
        _sBoard[i].posX = (short) ((i - first) * Actions._actions._width[4]);
        _sBoard[i].posY = (short) (80 + _refY);
    }

    Melody.playSong(Melody.M_SCORED, 1); // score board
  }

  public void ai()
  {
      switch (_curState)
      {
        case S_NULL:
              _anim.isVisible = false;
              for (int i = 0; i < 10; i++)
                _sBoard[i].isVisible = false;
              _markAnim = null;
              _textAnim = null;
              break;
        // With no result animation the board starts raising at once; otherwise the result stays up
        // for 18 ticks first.
        case S_SHOWN:
              if ((_markAnim == null) || (_textAnim == null))
              {
                  _timer = 0;
                  setState(S_RAISING);
                  return;
              }
              if (++_timer > 18)
              {
                  setState(S_RAISING);
                  _markAnim.isVisible = false;
                  _textAnim.isVisible = false;
                  _timer = 0;
                  return;
              }
              break;
        case S_HIDDEN:
              setState(S_NULL);
              break;
        case S_RAISING:
              {
              int first, last;

              if (_curFrm <= 4)
              {
                  first = 0;
                  last = 4;
              }
              else if (_curFrm > 10)
              {
                  first = 6;
                  last = 10;
              }
              else
              {
                  first = _curFrm - 4;
                  last = _curFrm;
              }

              // Raising lasts 24 ticks. After that the card goes to hidden, and on the following
              // tick to the empty state.
              if (++_timer > 24) setState(S_HIDDEN);
              for (int i = first; i < last; i++)
              {
                  // Starting from 94, tiles step by 6 down to 46, by 4 to 42 and 38, then by 3
                  // with a clamp, settling at 37 after about 11 ticks.
                  if (_sBoard[i].posY - 6 > 40)
                  {
                      _sBoard[i].posY -= 6;
                  }
                  else if (_sBoard[i].posY - 4 > 37)
                  {
                      _sBoard[i].posY -= 4;
                  }
                  else
                  {
                    _sBoard[i].posY -= 3;
                    if (_sBoard[i].posY < 37) _sBoard[i].posY = 37;
                  }
              }
              break;
              }
      }
  }


  /**
   * Does the entry work for the state already held in _curState; the parameter is not read.
   */
  public void enState(byte curState)
  {
      switch (_curState)
      {
        case S_SHOWN:
            if ((_markAnim == null) || (_textAnim == null))
            {
                setState(S_RAISING);
                return;
            }
            // Making both visible is what makes displayScore draw them in place of the board.
            _markAnim.isVisible = true;
            _textAnim.isVisible = true;
            _timer = 0;
            break;
        case S_HIDDEN:
            for (int i = 0; i < 10; i++)
              _sBoard[i].isVisible = false;
            break;
        case S_RAISING:
            showBoard();
            break;
      }
  }

}

/*
 * Runs a bowling game on a 96x65 full-screen canvas where every paint call first advances the game
 * one tick in updateState and then draws the result. loadActors reads the shared sound and action
 * data, and loadLevel (through loadBg) fills the map buffers and builds the obstacles for
 * _curLevel before putting the game in GAME_BEGIN. From there _state moves through GAME_NEWSET,
 * GAME_NEWFRAME and GAME_NEWBALL, then GAME_LAUNCHING, GAME_RUNNING and GAME_ENDBALL, looping per
 * ball and frame until GAME_ENDSET and GAME_END hand control back to the menu. The key handlers
 * record the latest key in static fields, and only change _state to dismiss the unlock message or,
 * with a soft key, return to the menu.
 */
package bowling;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Scene extends FullCanvas {

	/**
	 * Screen size in pixels; used as the draw and clip bounds for every actor and as the fill size
	 * of the end screen.
	 */
	public static final int SCREEN_W = 96;
	public static final int SCREEN_H = 65;

	/**
	 * Selects the map entries read in loadBg and the obstacle set in loadLevel, activateObstacles,
	 * deactivateObstacles and paint; the switches cover levels 0 to 9.
	 */
	public int _curLevel;
	public boolean _running = false;
	public boolean _painting = false;
	public boolean _sound;
	public boolean _vibra;

	public byte _load = 2;
	/**
	 * Set to 0 when a load starts and to 100 when it finishes; no values in between are set here.
	 */
	public int _percent;

	/**
	 * Set only after a load completes; an exception leaves these false.
	 */
	public boolean _actLoaded = false;
	public boolean _lvlLoaded = false;

	private BowlingBall _ball;
	private BowlingPin[] _pins;
	private Launcher _launcher;
	private Rayman _rayman;
	private Scores _scores;
	private Obstacle[] _obstacles;

	/**
	 * Current game phase, one of the GAME_ constants; changed by updateState, loadLevel,
	 * beginTutorial and keyPressed.
	 */
	private byte _state;
	/**
	 * Tick counter shared by GAME_ENDSET, GAME_ENDBALL and GAME_UNLOCKMSG and by the unlock-image
	 * scroll in paint, so each transition that depends on it resets it to 0 first.
	 */
	private int _counter;
	/**
	 * While this is above 0 a whole update, actor state machines included, is skipped; at 0 each
	 * call decrements it to -1, resets it to 0 and proceeds.
	 */
	private int _stateTimer = 0;

	/**
	 * One-bit map images of (_mapW * _mapH) >> 3 bytes each; a 96 x 80 map needs 960 bytes, the
	 * full size of _msgBuf, and _bgBuf allows up to 16384 pixels.
	 */
	private byte[] _bgBuf;
	private byte[] _msgBuf;
	private boolean _showUnlock;
	/**
	 * Overwritten by each header loadBg reads, so they end up as the size of the last layer read
	 * and serve as the row stride for both buffers in paint.
	 */
	private short _mapW;
	private short _mapH;
	/**
	 * Best stored score for the level, read before the set; the final total is compared with it to
	 * pick the end animation and to decide whether to save a new best.
	 */
	private int _maxScore;

	// frame counter
	private boolean _firstRoll;
	/**
	 * Reset to 0 at GAME_NEWSET and incremented at each GAME_NEWFRAME, so the first frame passed
	 * to the scores is 1.
	 */
	private int _frameNo;
	/**
	 * Reset at each GAME_NEWBALL but counts every pin that is not waiting, so it is cumulative for
	 * the frame: 7 pins on the first ball and 2 more on the second gives 9.
	 */
	private int _pinsDown;

	private boolean _showScore = false;

	// view in screen
	private int _offX;
	/**
	 * _offY is both the vertical view offset for actors and the first map row drawn from _bgBuf;
	 * resetView sets it to 28 and the score raise scrolls it to 0.
	 */
	private int _offY;

	private int _screenW;
	private int _screenH;

	/**
	 * paint draws nothing while this is false; set by GAME_BEGIN and beginTutorial, cleared by
	 * returnMenu.
	 */
	public boolean _ready;
	private boolean _isTutorial = false;
	/**
	 * X position of the scrolling tutorial hint; paint moves it 2 pixels left per frame.
	 */
	private int _msgX = 20;

	/**
	 * Launcher state seen on the previous tutorial tick, used to detect when the hint text
	 * changes.
	 */
	private byte _lastLaunchState = 1;

	// global states
	public final static byte GAME_NULL = 0x0;
	public final static byte GAME_BEGIN = 0x1;
	public final static byte GAME_END = 0x4;
	public final static byte GAME_NEWSET = 0x5;
	public final static byte GAME_ENDSET = 0x6;
	public final static byte GAME_NEWFRAME = 0x8;
	public final static byte GAME_ENDFRAME = 0x9;
	public final static byte GAME_NEWBALL = 0x0b;
	public final static byte GAME_ENDBALL = 0x0c;
	public final static byte GAME_LAUNCHING = 0x0e;
	public final static byte GAME_RUNNING = 0x10;
	public final static byte GAME_COLLIDING = 0x12;
	public final static byte GAME_SCORING = 0x14;
	public final static byte GAME_PRELUDE = 0x15;

	public final static byte GAME_NEWTUTORIAL = 100;
	public final static byte GAME_TUTORIAL = 101;
	public final static byte GAME_ENDTUTORIAL = 102;
	public final static byte GAME_UNLOCKMSG = 103;

	// key types
	public static final boolean KEY_PRESSED = true;
	public static final boolean KEY_RELEASED = false;

	// keys
	public static final int KEY_NONE = 0x00;
	public static final int KEY_UP = 0x01;
	public static final int KEY_DOWN = 0x02;
	public static final int KEY_LEFT = 0x04;
	public static final int KEY_RIGHT = 0x08;

	/**
	 * Written by the key handlers; _keyStatus is also reset to released at each new ball and at
	 * the start of the tutorial.
	 */
	public static int _keyPressed;
	public static int _keyReleased;
	public static boolean _keyStatus;

	/**
	 * _obstacles stays null until loadLevel or beginTutorial runs, and updateState walks it every
	 * tick, so one of those must run before the first paint.
	 */
	public Scene() {
		_ball = new BowlingBall();
		_launcher = new Launcher();
		_rayman = new Rayman();
		_pins = new BowlingPin[10];
		for (int i = 0; i < 10; i++) {
			_pins[i] = new BowlingPin();
		}
		_scores = new Scores();

		_bgBuf = new byte[2048];
		_msgBuf = new byte[960];

		_running = true;

		_percent = 0;

		_ready = false;
		_showUnlock = false;
	}

	/**
	 * Melody data and then the actions are read from one stream, so that order must match the
	 * layout of global.bin; on an exception _actLoaded stays false and _percent stays 0.
	 */
	public void loadActors() {
		try {
			_percent = 0;

			System.gc();

			InputStream stream = this.getClass().getResourceAsStream(
					"/res/global.bin");
			Melody.load(stream);
			Actions._actions.loadAction(stream);

			stream.close();

			_screenW = SCREEN_W;
			_screenH = SCREEN_H;

			_offX = 0;
			_offY = 0;

			// Counts down from 10, so _pins[9] gets 10 and _pins[0] gets 1, and each slot holds
			// its index plus one.
			for (int i = 10; i > 0; i--) {
				_pins[i - 1].init((byte) i);
			}

			_launcher.init();
			_ball.init();
			_rayman.init();
			_scores.init();

			// Hides the first ten score board entries so none show before a ball has been scored.
			for (int i = 0; i < 10; i++) {
				_scores._sBoard[i].isVisible = false;
			}

			_percent = 100;
			_actLoaded = true;

		} catch (Exception e) {
			System.out.println("load actors error: " + e);
		}
	}

	/**
	 * Builds fresh obstacles for the level, which stay hidden until activateObstacles runs for a
	 * ball; GAME_BEGIN is set last, so updateState starts the level only after the obstacles
	 * exist, and level 0 gets an empty array so the obstacle loops run zero times.
	 */
	public void loadLevel() {
		try {
			_percent = 0;

			loadBg();

			switch (_curLevel) {
			case 0:
				_obstacles = new Obstacle[0];
				break;

			case 1:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_BRIDGE);
				break;
			case 2:
				_obstacles = new Obstacle[2];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_TRAP);
				_obstacles[1] = new Obstacle();
				_obstacles[1].init(Actor.OBS_TYPE_TRAP);
				break;
			case 3:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_CARPET);
				break;
			case 4:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_ROCK);
				break;
			case 5:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_LAVA);
				break;
			case 6:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_BAT);
				break;
			case 7:
				_obstacles = new Obstacle[1];
				_obstacles[0] = new Obstacle();
				_obstacles[0].init(Actor.OBS_TYPE_BOMB);
				break;
			case 8:
				_obstacles = new Obstacle[3];
				for (int i = 0; i < 3; i++) {
					_obstacles[i] = new Obstacle();
					_obstacles[i].init(Actor.OBS_TYPE_FIRE);
				}
				break;

			case 9:
				_obstacles = new Obstacle[1];
				// A loop over a single slot; it has the same effect as the single-obstacle cases
				// above.
				for (int i = 0; i < 1; i++) {
					_obstacles[i] = new Obstacle();
					_obstacles[i].init(Actor.OBS_TYPE_BOLT);
				}
				break;
			}

			_percent = 100;

			_lvlLoaded = true;
			_state = GAME_BEGIN;

		} catch (Exception e) {
			System.out.println("load level error: " + e);
		}
	}

	/**
	 * Called at every GAME_NEWBALL to show and restart the obstacles; where a level has several of
	 * the same type, _posIndex gives each a different index (0, 1, 2). Level 7's bomb is only
	 * restarted, not made visible here.
	 */
	private void activateObstacles() {
		switch (_curLevel) {
		case 0:
			break;
		case 1:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_BRIDGE_FIRSTVIEW);
			break;
		case 2:
			_obstacles[0]._posIndex = 0;
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_TRAP_FIRSTVIEW);

			_obstacles[1]._posIndex = 1;
			_obstacles[1]._anim.isVisible = true;
			_obstacles[1].setState(Actor.OBS_TRAP_FIRSTVIEW);

			break;
		case 3:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_CARPET_FIRSTVIEW);
			break;
		case 4:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_ROCK_FIRSTVIEW);
			break;
		case 5:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_LAVA_FIRSTVIEW);
			break;
		case 6:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_BAT_FLYING);
			break;
		case 7:
			_obstacles[0].setState(Actor.OBS_BOMB_TIMING);
			break;
		case 8:
			_obstacles[0]._posIndex = 0;
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_FIRE_BURNING);

			_obstacles[1]._posIndex = 1;
			// The middle fire starts hidden in its ash state while the outer two burn.
			_obstacles[1]._anim.isVisible = false;
			_obstacles[1].setState(Actor.OBS_FIRE_ASH);

			_obstacles[2]._posIndex = 2;
			_obstacles[2]._anim.isVisible = true;
			_obstacles[2].setState(Actor.OBS_FIRE_BURNING2);
			break;
		case 9:
			_obstacles[0]._anim.isVisible = true;
			_obstacles[0].setState(Actor.OBS_BOLT_LIGHTNING);
			break;
		}
	}

	/**
	 * Called once per ball, when the score is shown at GAME_ENDBALL; it hides the obstacles and
	 * moves them to their second-view or null states, except the bomb, which is only stopped.
	 */
	private void deactivateObstacles() {
		switch (_curLevel) {
		case 0:
			break;
		case 1:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_BRIDGE_SECONDVIEW);
			break;
		case 2:
			_obstacles[0]._posIndex = 0;
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_TRAP_SECONDVIEW);

			_obstacles[1]._posIndex = 1;
			_obstacles[1]._anim.isVisible = false;
			_obstacles[1].setState(Actor.OBS_TRAP_SECONDVIEW);
			break;
		case 3:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_CARPET_SECONDVIEW);
			break;
		case 4:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_ROCK_SECONDVIEW);
			break;
		case 5:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_LAVA_SECONDVIEW);
			break;
		case 6:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_NULL);
			break;
		case 7:
			_obstacles[0].setState(Actor.OBS_BOMB_STOP);
			break;
		case 8:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_NULL);
			_obstacles[1]._anim.isVisible = false;
			_obstacles[1].setState(Actor.OBS_NULL);
			_obstacles[2]._anim.isVisible = false;
			_obstacles[2].setState(Actor.OBS_NULL);
			break;
		case 9:
			_obstacles[0]._anim.isVisible = false;
			_obstacles[0].setState(Actor.OBS_NULL);
			break;
		}
	}

	/**
	 * Reads maps2.bin in three parts: a table of two bytes per level, the message frames, then the
	 * background layers. For level 3 it reads b[6] as the background layer and b[7] as the message
	 * frame. Each image is preceded by a 4-byte size header combined through Bowling.makeShort.
	 * The 30-byte table buffer allows at most 15 rows.
	 */
	public void loadBg() {
		try {
			byte[] b = new byte[30];
			DataInputStream bgStream = new DataInputStream(this.getClass().getResourceAsStream(
					"/res/maps2.bin"));

			int rows = bgStream.read();
			bgStream.readFully(b, 0, rows + rows);
			byte bgFrame = b[_curLevel + _curLevel];
			byte msgFrame = b[_curLevel + _curLevel + 1];

			int frameCount = bgStream.read();
			bgStream.readFully(b, 0, 4);
			_mapW = Bowling.makeShort(b[1], b[0]);
			_mapH = Bowling.makeShort(b[3], b[2]);

			// Every frame must be read to advance the stream; only the one at index msgFrame is
			// kept in _msgBuf, and the rest pass through _bgBuf and are overwritten later.
			for (byte i = 0; i < frameCount; i++) {
				if (i == msgFrame)
					bgStream.readFully(_msgBuf, 0, (_mapW * _mapH) >> 3);
				else
					bgStream.readFully(_bgBuf, 0, (_mapW * _mapH) >> 3);
			}

			int nLayerCount = bgStream.read();
			// Stops right after reading layer bgFrame, so _bgBuf and _mapW/_mapH hold that layer;
			// if bgFrame is past the last layer, the last one read is kept.
			for (byte i = 0; i < nLayerCount; i++) {
				bgStream.readFully(b, 0, 4);
				_mapW = Bowling.makeShort(b[1], b[0]);
				_mapH = Bowling.makeShort(b[3], b[2]);
				bgStream.readFully(_bgBuf, 0, (_mapW * _mapH) >> 3);
				if (i == bgFrame) {
					break;
				}
			}
			bgStream.close();

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * The tutorial plays as level 0, with its map and no obstacles, whichever level was played
	 * before. The entity state machines are stepped once here so their start states take effect
	 * before the first paint.
	 */
	public void beginTutorial() {
		// loadLevel sets GAME_BEGIN, which is overwritten below with GAME_TUTORIAL, so the level
		// start and the unlock checks never run for the tutorial.
		_curLevel = 0;
		loadLevel();

		resetView();

		_scores.initScore();
		_frameNo = 0;
		_firstRoll = true;
		_keyStatus = Scene.KEY_RELEASED;
		_pinsDown = 0;
		_showScore = false;

		_ball.setState(Actor.B_INHAND);
		_ball.stateMachine();
		for (int i = 0; i < 10; i++) {
			_pins[i].stateMachine();
		}

		_rayman.setState(Actor.R_BALLINHAND);
		_rayman.stateMachine();
		_launcher.setState(Actor.L_SETARR);
		_launcher.stateMachine();

		for (int i = 0; i < 10; i++) {
			_pins[i].setState(Actor.PIN_WAITING);
			_pins[i]._anim.isVisible = true;
		}
		_launcher._anim.isVisible = false;
		_rayman._anim.isVisible = true;
		_ball._anim.isVisible = false;

		_obstacles = new Obstacle[0];
		// Leaves _frameNo at 1, as GAME_NEWFRAME would for a normal set.
		_frameNo++;

		_state = GAME_TUTORIAL;
		_ready = true;
		_isTutorial = true;
	}

	/**
	 * Row 28 is the starting view; the score raise in GAME_ENDBALL moves it back up to 0.
	 */
	private void resetView() {
		_offX = 0;
		_offY = 28;
	}

	/**
	 * Called once per paint: the switch makes at most one phase transition, then every actor state
	 * machine steps in a fixed order, so states set by the switch are processed in the same tick.
	 */
	private void updateState() {
		_stateTimer--;
		if (_stateTimer > 0)
			return;
		else
			_stateTimer = 0;

		switch (_state) {
		case GAME_NULL:
			break;
		case GAME_BEGIN:
			resetView();
			_rayman.setState(Actor.R_NULL);
			_ball.setState(Actor.B_NULL);
			_launcher.setState(Actor.L_NULL);
			_scores.setState(Actor.S_NULL);

			for (int i = 0; i < 10; i++) {
				_pins[i].setState(Actor.PIN_NULL);
				_pins[i]._anim.isVisible = false;
			}

			// A level's first play goes through GAME_PRELUDE and its unlock picture; after that
			// the text message appears only while the next level is still locked.
			if (!Bowling.isLevelPlayed(_curLevel)) {
				_state = GAME_PRELUDE;
				_counter = 0;
			} else {
				_showUnlock = false;
				_maxScore = Bowling.levelMaxScore(_curLevel);

				if (Bowling.isLevelLocked(_curLevel + 1)) {
					_state = GAME_UNLOCKMSG;
					_counter = 0;
				} else
					_state = GAME_NEWSET;
			}

			_ready = true;
			_isTutorial = false;

			break;
		case GAME_NEWTUTORIAL:
			_state = GAME_TUTORIAL;
			break;
		// Mirrors GAME_LAUNCHING without sounds, vibration control or the level 7 bomb check, so a
		// change to the launch logic has to be made in both places.
		case GAME_TUTORIAL:
			byte launchState = _launcher._curState;

			if (launchState == Actor.L_SETPOW
					|| launchState == Actor.L_SETDIR)
				_rayman.setState(Actor.R_STANDING);

			if (launchState == Actor.L_SETARR) {
				// While aiming, the launcher is kept 48 pixels right of Rayman's x; Rayman at x 10
				// puts it at 58.
				_launcher._rPos = _rayman._pw._x + 16 * 3;
			}

			// The visibility test makes this run once: the first tick in L_LAUNCHING hides the
			// launcher and starts the throw.
			if (launchState == Actor.L_LAUNCHING
					&& _launcher._anim.isVisible) {
				_launcher._anim.isVisible = false;
				_rayman.setState(Actor.R_LAUNCHING);
			}

			// Once the throw finishes, the ball starts from Rayman's x with the launcher's
			// settings; standing pins go back to waiting because checkPinCollisions tests only
			// waiting pins against the ball.
			if (_rayman._curState == Actor.R_LAUNCHED) {
				_ball.setState(Actor.B_RUNNING);
				_ball.initRunning(_rayman._pw._x, _launcher._arr,
						_launcher._dir, _launcher._pow);
				_ball._anim.isVisible = true;

				for (int i = 0; i < 10; i++) {
					if (_pins[i]._curState == Actor.PIN_STANDING) {
						_pins[i].setState(Actor.PIN_WAITING);
					}
				}

				_launcher.setState(Actor.L_NULL);
				_state = GAME_RUNNING;
			}

			// restart the scrolling hint when the launcher step changes
			if (_lastLaunchState != launchState) {
				_msgX = 20;
			}

			_lastLaunchState = launchState;
			break;
		case GAME_ENDTUTORIAL:
			break;
		// Clears Menu._canContinue so the finished game cannot be resumed, stops every actor and
		// hands over to the menu.
		case GAME_END:
			Menu._canContinue = false;
			_rayman.setState(Actor.R_NULL);
			_ball.setState(Actor.B_NULL);
			_launcher.setState(Actor.L_NULL);
			_scores.setState(Actor.S_NULL);

			for (int i = 0; i < 10; i++) {
				_pins[i].setState(Actor.PIN_NULL);
			}

			for (int i = 0; i < _obstacles.length; i++) {
				_obstacles[i].setState(Actor.OBS_NULL);
			}

			_state = GAME_NULL;
			returnMenu();
			break;
		case GAME_NEWSET:
			resetView();
			_frameNo = 0;
			_scores.initScore();
			_ball.setState(Actor.B_INHAND);
			_state = GAME_NEWFRAME;
			break;
		// Holds the end screen until _counter reaches 21, then ends the game.
		case GAME_ENDSET:
			_counter++;
			if (_counter > 20) {
				_state = GAME_END;
			}
			break;
		// Every pin is set waiting again, so knocked-down pins return for the new frame.
		case GAME_NEWFRAME:
			resetView();

			for (int i = 0; i < 10; i++) {
				_pins[i].setState(Actor.PIN_WAITING);
			}

			_frameNo++;
			_firstRoll = true;
			_state = GAME_NEWBALL;
			break;
		case GAME_ENDFRAME:
			_ball.setState(Actor.B_NULL);
			break;
		// Only waiting pins are shown, so pins knocked down by a first ball stay hidden for the
		// second.
		case GAME_NEWBALL:
			resetView();
			activateObstacles();
			_keyStatus = Scene.KEY_RELEASED;
			_pinsDown = 0;
			_showScore = false;

			_ball.setState(Actor.B_INHAND);
			_rayman.setState(Actor.R_BALLINHAND);
			_launcher.setState(Actor.L_SETARR);

			for (int i = 0; i < 10; i++) {
				if (_pins[i]._curState == Actor.PIN_WAITING)
					_pins[i]._anim.isVisible = true;
			}
			_launcher._anim.isVisible = false;
			_rayman._anim.isVisible = true;
			_ball._anim.isVisible = false;

			_state = GAME_LAUNCHING;
			break;
		// Waits for ticks 1 to 4, then at tick 5, only once, counts the fallen pins, posts the
		// score and hides the obstacles. While the scores rise it scrolls the view up 3 rows a
		// tick, 28 to 0 in 10 ticks with the last step clamped, and when they are hidden it picks
		// the next phase.
		case GAME_ENDBALL:
			_counter++;
			if (_counter < 5)
				break;

			if (_counter == 5) {
				for (int i = 0; i < 10; i++) {
					if (_pins[i]._curState != Actor.PIN_WAITING) {
						_pins[i].setState(Actor.PIN_ONBOARD);
						_pins[i]._anim.isVisible = true;
						_pinsDown++;
					}
				}

				_scores.setFrameInfo(_frameNo, _firstRoll);
				_scores.setScore(_frameNo, _firstRoll, _pinsDown);

				_scores.setState(Actor.S_SHOWN);
				_showScore = true;

				deactivateObstacles();
			}

			if (_scores._curState == Actor.S_RAISING) {

				if (_offY > 0) {
					_offY -= 3;
					if (_offY < 0) {
						_offY = 0;
					}
				}
			} else if (_scores._curState == Actor.S_HIDDEN) {
				_counter = 0;

				// just for Tutorial
				if (_isTutorial)
					_scores._setEnd = true;

				// Set over: the final total may unlock the next level and replace the best score.
				// Otherwise a first ball with fewer than 10 pins earns a second ball (6 down gives
				// a second roll), while a strike or a finished second ball starts a new frame.
				if (_scores._setEnd) {
					Bowling
							.tryUnlockNextLevel(_curLevel,
									_scores._sTotal[9]);

					if (_scores._sTotal[9] > _maxScore)
						Bowling.setLevelMaxScore(_curLevel,
								_scores._sTotal[9]);

					_state = GAME_ENDSET;
					_counter = 0;
				} else if (_firstRoll && _pinsDown < 10) {
					_state = GAME_NEWBALL;
					_firstRoll = false;
				} else
					_state = GAME_NEWFRAME;

				// Pins not on the board go back to waiting, and all are hidden until GAME_NEWBALL
				// shows the waiting ones.
				for (int i = 0; i < 10; i++) {
					if (_pins[i]._curState != Actor.PIN_ONBOARD)
						_pins[i].setState(Actor.PIN_WAITING);

					_pins[i]._anim.isVisible = false;
				}

				_showScore = false;
				resetView();
			}
			break;
		// Marks the level as played so later starts skip this phase; _showUnlock makes paint
		// scroll the unlock picture during GAME_UNLOCKMSG.
		case GAME_PRELUDE:
			_showUnlock = true;
			_maxScore = Bowling.levelMaxScore(_curLevel);
			_state = GAME_UNLOCKMSG;

			Bowling.setLevelPlayed(_curLevel);
			break;
		case GAME_LAUNCHING:
			byte launchState2 = _launcher._curState;

			if (launchState2 == Actor.L_SETPOW
					|| launchState2 == Actor.L_SETDIR)
				_rayman.setState(Actor.R_STANDING);

			if (launchState2 == Actor.L_SETARR) {
				_launcher._rPos = _rayman._pw._x + 16 * 3;
			}

			if (launchState2 == Actor.L_LAUNCHING
					&& _launcher._anim.isVisible) {
				_launcher._anim.isVisible = false;
				_rayman.setState(Actor.R_LAUNCHING);
			}

			if (_rayman._curState == Actor.R_LAUNCHED) {
				_ball.setState(Actor.B_RUNNING);
				_ball.initRunning(_rayman._pw._x, _launcher._arr,
						_launcher._dir, _launcher._pow);
				_ball._anim.isVisible = true;

				for (int i = 0; i < 10; i++) {
					if (_pins[i]._curState == Actor.PIN_STANDING) {
						_pins[i].setState(Actor.PIN_WAITING);
					}
				}

				_launcher.setState(Actor.L_NULL);
				Melody.playSong(Melody.M_BALLROLLING, 20);
				DeviceControl.stopVibra();

				_state = GAME_RUNNING;
			}

			// On level 7 the ball is held at Rayman's x + 8, y 79 while aiming so the bomb can hit
			// it in hand; a hit hurts Rayman, hides the launcher and goes straight to GAME_RUNNING
			// without a throw.
			if (_curLevel == 7) {
				_ball._ps._x = _rayman._xPos + 8;
				_ball._ps._y = 79;
				if (_obstacles[0].checkIfBarrierBall(_ball)) {
					_rayman.setState(Actor.R_HURTING);

					_launcher._anim.isVisible = false;
					_launcher.setState(Actor.L_LAUNCHING);

					_state = GAME_RUNNING;
				}
			}

			break;
		// Pin collisions are tested only while the ball is colliding and obstacle collisions only
		// while it runs; a finished ball moves to GAME_ENDBALL with _counter at 0.
		case GAME_RUNNING:
			if (_ball._curState == Actor.B_COLLIDE)
				checkPinCollisions();

			if (_ball._curState == Actor.B_RUNNING)
				checkObstacleCollisions();

			if (_ball._curState == Actor.B_FINISH) {
				_ball.setState(Actor.B_INHAND);

				_ball._anim.isVisible = false;
				_counter = 0;
				_state = GAME_ENDBALL;

				Melody.playSong(Melody.M_SILENCE, 1);
				DeviceControl.stopVibra();
			}
			break;
		// The message stays for 61 ticks unless a key press in keyPressed skips it.
		case GAME_UNLOCKMSG:
			_counter++;
			if (_counter > 60) {
				_state = GAME_NEWSET;
				_counter = 0;
			}
			break;
		}

		_ball.stateMachine();
		_launcher.stateMachine();
		_rayman.stateMachine();

		for (int i = 0; i < 10; i++) {
			_pins[i].stateMachine();
		}

		for (int i = 0; i < _obstacles.length; i++) {
			_obstacles[i].stateMachine();
		}

		_scores.stateMachine();

		DeviceControl.stopVibra();
	}

	private void checkObstacleCollisions() {
		// The result of each check is not used here; level 7's launch check is the only caller
		// that acts on it.
		for (int i = 0; i < _obstacles.length; i++)
			_obstacles[i].checkIfBarrierBall(_ball);
	}

	/**
	 * Waiting pins are tested against the ball, and a hit places the explosion 12 pixels up and
	 * left of the ball. A falling pin 0 to 5 is checked against the two pins behind it in the rack
	 * (0 with 1 and 2, up to 5 with 8 and 9); back-row pins 6 to 9 have none. _hitNextPinPoss is
	 * reset for every falling pin.
	 */
	private void checkPinCollisions() {
		for (int i = 0; i < 10; i++) {
			byte state = _pins[i]._curState;

			if (state == Actor.PIN_WAITING) {
				if (Bowling.chkColBP(_ball, _pins[i], _launcher._pow,
						_launcher._dir)) {
					// trigger animation
					_ball._explosion.setAction((byte) 1);
					_ball._explosion.posX = (short) (_ball._ps._x - 3 * 4);
					_ball._explosion.posY = (short) (_ball._ps._y - 3 * 4);
					_ball._explosion.isVisible = true;
				}
			} else if (state == Actor.PIN_FALLING) {
				switch (i) {
				case 0:
					Bowling.chkColPins(_pins[0], _pins[1], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[0], _pins[2], false,
							_launcher._pow, _launcher._dir);
					break;
				case 1:
					Bowling.chkColPins(_pins[1], _pins[3], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[1], _pins[4], false,
							_launcher._pow, _launcher._dir);
					break;
				case 2:
					Bowling.chkColPins(_pins[2], _pins[4], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[2], _pins[5], false,
							_launcher._pow, _launcher._dir);
					break;
				case 3:
					Bowling.chkColPins(_pins[3], _pins[6], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[3], _pins[7], false,
							_launcher._pow, _launcher._dir);
					break;
				case 4:
					Bowling.chkColPins(_pins[4], _pins[7], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[4], _pins[8], false,
							_launcher._pow, _launcher._dir);
					break;
				case 5:
					Bowling.chkColPins(_pins[5], _pins[8], true,
							_launcher._pow, _launcher._dir);
					Bowling.chkColPins(_pins[5], _pins[9], false,
							_launcher._pow, _launcher._dir);
					break;
				}

				_pins[i]._hitNextPinPoss = 0;
			}
		}
	}

	/**
	 * Advances the game before drawing, so each repaint is one tick. Nothing is drawn if the game
	 * is not ready or is ending, and any exception is printed and ends that frame's drawing.
	 */
	public void paint(Graphics g) {
		DeviceControl.stopVibra();
		_painting = true;
		try {
			updateState();

			if (!_ready || _state == GAME_END)
				return;

			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			// End screen: the strike animation when the total beats the stored best, otherwise the
			// other one, with the total below it; the tutorial always shows the strike animation
			// with a farewell line.
			if (_state == GAME_ENDSET) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, SCREEN_W, SCREEN_H);
				g.setColor(0x000000);

				if (!_isTutorial) {
					if (_scores._sTotal[9] > _maxScore) {
						_scores._strike.drawToDirectGraphics(dg, 0, -5, SCREEN_W, SCREEN_H);
						_scores._strike.step();
					} else {
						_scores._none.drawToDirectGraphics(dg, 0, -5, SCREEN_W, SCREEN_H);
						_scores._none.step();
					}

					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.drawString(String
							.valueOf(_scores._sTotal[9]),
							36, 50,
							Graphics.TOP | Graphics.LEFT);
				} else {
					_scores._strike.drawToDirectGraphics(dg, 0, -5, SCREEN_W, SCREEN_H);
					_scores._strike.step();

					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.drawString("Good luck!", 22, 50, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// No background during the one GAME_PRELUDE tick.
				if (_state != GAME_PRELUDE)
					dg.drawPixels(_bgBuf, null, _offY * _mapW, _mapW, 0, 0, _mapW, SCREEN_H, 0, DirectGraphics.TYPE_BYTE_1_GRAY);

				// Draw order sets layering: level 1 to 3 obstacles sit under the pins, and pins
				// draw from 9 down to 0 so the front pins cover the back row.
				if (_curLevel == 1 || _curLevel == 2 || _curLevel == 3) {
					for (int i = 0; i < _obstacles.length; i++) {
						if (_obstacles[i]._anim.isVisible)
							_obstacles[i]._anim.drawToDirectGraphics(dg, _offX, _offY,
									SCREEN_W, SCREEN_H);
					}
				}

				for (int i = 9; i >= 0; i--) {
					if (_pins[i]._anim.isVisible)
						_pins[i]._anim.drawToDirectGraphics(dg, _offX, _offY, SCREEN_W, SCREEN_H);
				}

				// In L_SETTRAJ the launcher draws itself through Graphics instead of its
				// animation.
				if (_launcher._curState != Actor.L_SETTRAJ) {
					if (_launcher._anim.isVisible)
						_launcher._anim.drawToDirectGraphics(dg, _offX, _offY, SCREEN_W, SCREEN_H);
				} else
					_launcher.draw(g, _offX, _offY, SCREEN_W, SCREEN_H);

				// These levels' obstacles are drawn over the pins and launcher but under the ball
				// and Rayman.
				if (_curLevel == 4 || _curLevel == 5 || _curLevel == 6
						|| _curLevel == 8 || _curLevel == 9) {
					for (int i = 0; i < _obstacles.length; i++) {
						if (_obstacles[i]._anim.isVisible)
							_obstacles[i]._anim.drawToDirectGraphics(dg, _offX, _offY,
									SCREEN_W, SCREEN_H);
					}
				}

				if (_ball._anim.isVisible)
					_ball._anim.drawToDirectGraphics(dg, _offX, _offY, SCREEN_W, SCREEN_H);
				_ball.display(g, _offX, _offY, SCREEN_W, SCREEN_H);

				if (_rayman._anim.isVisible)
					_rayman._anim.drawToDirectGraphics(dg, _offX, _offY, SCREEN_W,
							SCREEN_H);

				if (_curLevel == 7) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD, Font.SIZE_LARGE));
					// Shows the bomb's _posIndex as one digit; values 0 to 9 give '0' to '9'.
					char c = (char) (_obstacles[0]._posIndex + '0');
					g.drawChar(c, SCREEN_W - 2 * 5, SCREEN_H - 13,
							Graphics.TOP | Graphics.LEFT);
				}

				if (_showScore)
					_scores.displayScore(g, _offX, _offY, SCREEN_W, SCREEN_H);

				if (_state == GAME_TUTORIAL) {
					byte tutorialState = _launcher._curState;
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_SMALL));

					switch (tutorialState) {
					case Actor.L_SETARR:
						g.drawRect(1 * 8, 1 * 2, 10 * 8, 4 * 9);
						g.setColor(0xffffff);
						g.fillRect(1 + 1 * 8, 1 + 1 * 2, 10 * 8 - 1, 4 * 9 - 1);
						g.setColor(0x000000);

						g.drawString("Welcome! Try to", 16, 4,
								Graphics.TOP | Graphics.LEFT);
						g.drawString("move rayman with", 12, 12,
								Graphics.TOP | Graphics.LEFT);
						g.drawString("the 4 and 6 key,", 14, 20,
								Graphics.TOP | Graphics.LEFT);
						g.drawString("press 5 to confirm", 11, 28,
								Graphics.TOP | Graphics.LEFT);
						break;
					case Actor.L_SETDIR:
						g.drawRect(0, 6 * 8 + 4, 95, 1 * 12);
						g.setColor(0xffffff);
						g.fillRect(2, 6 * 8 + 1 + 4, 92, 1 * 12 - 1);
						g.setColor(0x000000);
						// The clip keeps the scrolling text inside the box; from x 20 at 2 pixels
						// per frame it passes -180 after 101 frames and restarts at 20.
						g.setClip(2, 6 * 8 + 1 + 4, 92, 1 * 12 - 1);

						g.drawString(
								"Then, choose spin effect, press 5 to confirm.",
								_msgX, 6 * 8 + 2 + 4, Graphics.TOP
										| Graphics.LEFT);
						_msgX -= 2;
						if (_msgX < -6 * 30)
							_msgX = 20;
						break;
					case Actor.L_SETPOW:
						g.drawRect(1, 6 * 8 + 4, 94, 1 * 12);
						g.setColor(0xffffff);
						g.fillRect(2, 6 * 8 + 4 + 1, 93, 1 * 12 - 1);
						g.setColor(0x000000);
						g.setClip(2, 6 * 8 + 1 + 4, 92, 1 * 12 - 1);

						g.drawString(
								"Finally, choose the power, press 5 to laucher the ball.",
								_msgX, 6 * 8 + 2 + 4, Graphics.TOP
										| Graphics.LEFT);
						_msgX -= 2;
						if (_msgX < -6 * 30)
							_msgX = 20;
						break;
					case Actor.L_SETTRAJ:
						g.drawRect(1, 6 * 8 + 4, 94, 1 * 12);
						g.setColor(0xffffff);
						g.fillRect(2, 6 * 8 + 4 + 1, 93, 1 * 12 - 1);
						g.setColor(0x000000);
						g.setClip(2, 6 * 8 + 1 + 4, 92, 1 * 12 - 1);

						g.drawString(
								"Launch in your direction, press 5 to confirm.",
								_msgX, 6 * 8 + 2 + 4, Graphics.TOP
										| Graphics.LEFT);
						_msgX -= 2;
						if (_msgX < -6 * 30)
							_msgX = 20;
						break;
					}

				} else if (_state == GAME_UNLOCKMSG || _state == GAME_PRELUDE) {
					if (_state != GAME_PRELUDE) {
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
								Font.STYLE_PLAIN, Font.SIZE_SMALL));
						g.drawRect(8, 29, 10 * 8, 3 * 9 + 2);
						g.setColor(0xffffff);
						g.fillRect(9, 30, 10 * 8 - 1, 3 * 9 + 1);
						g.setColor(0x000000);

						g.drawString("Welcome! Try to", 16, 31, Graphics.TOP
								| Graphics.LEFT);
						g.drawString("get "
								+ Bowling._unlockScore[_curLevel] + " pts to",
								20, 40, Graphics.TOP | Graphics.LEFT);
						g.drawString("unlock next level!", 14, 48,
								Graphics.TOP | Graphics.LEFT);
					}

					// The picture stays still for 10 ticks, then slides up 2 rows per tick by
					// starting 2 * OffY rows in and drawing 64 - 2 * OffY rows. At _counter 42 the
					// height reaches 0, the picture is dropped and _counter falls back to 32, so
					// the text message stays up until the 60-tick limit.
					if (_showUnlock) {
						int OffY = 0;
						if (_counter > 10)
							OffY = _counter - 10;

						dg.drawPixels(_msgBuf, null, 2 * OffY * _mapW, _mapW, 0, 0, _mapW, 64 - 2 * OffY, 0, DirectGraphics.TYPE_BYTE_1_GRAY);

						if (64 - 2 * OffY <= 0) {
							_counter -= 10;
							_showUnlock = false;
						}
					}
				}
			}

		} catch (Exception e) {
			System.out.println(e);
		}

		_painting = false;
		DeviceControl.stopVibra();
	}

	/**
	 * During the unlock message any key skips straight to the new set and is not recorded.
	 * Otherwise arrows, 2 and 5 map to KEY_UP, 4 and 1 to KEY_LEFT, 6 and 3 to KEY_RIGHT, and any
	 * other key still marks a press with KEY_NONE.
	 */
	protected void keyPressed(int keyCode) {
		DeviceControl.stopVibra();

		if (_state == GAME_UNLOCKMSG) {
			_state = GAME_NEWSET;
			_counter = 0;
			return;
		}

		_keyPressed = KEY_NONE;
		switch (keyCode) {
		case FullCanvas.KEY_DOWN_ARROW:
		case FullCanvas.KEY_UP_ARROW:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM5:
			_keyPressed = Scene.KEY_UP;
			break;
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM1:
			_keyPressed = Scene.KEY_LEFT;
			break;
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM3:
			_keyPressed = Scene.KEY_RIGHT;
			break;
		}
		_keyStatus = Scene.KEY_PRESSED;

		DeviceControl.stopVibra();
		DeviceControl.stopVibra();
	}

	/**
	 * Either soft key leaves to the menu with continuing allowed at the current level. Outside the
	 * tutorial, releasing an arrow, 2, 5, 4 or 1 leaves KEY_LEFT in _keyPressed, while 6 or 3
	 * leaves KEY_RIGHT in any state; _keyStatus then marks it as a release.
	 */
	protected void keyReleased(int keyCode) {
		DeviceControl.stopVibra();

		_keyPressed = KEY_NONE;
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY2:
		case FullCanvas.KEY_SOFTKEY1:
			Menu._canContinue = true;
			Menu._lastLevel = _curLevel;
			returnMenu();
			break;
			
		case FullCanvas.KEY_DOWN_ARROW:
		case FullCanvas.KEY_UP_ARROW:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM5:
			if(_state!=GAME_TUTORIAL)
			_keyPressed = Scene.KEY_LEFT;
			break;
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM1:
			if(_state!=GAME_TUTORIAL)
				_keyPressed = Scene.KEY_LEFT;
			break;
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM3:
			_keyPressed = Scene.KEY_RIGHT;
			break;
		}
		_keyStatus = Scene.KEY_RELEASED;

		DeviceControl.stopVibra();
		DeviceControl.stopVibra();
	}

	/**
	 * Clearing _ready stops paint from drawing from its next call, after that call's update has
	 * run.
	 */
	public void returnMenu() {
		// _disp first: the loading thread reads it as soon as it sees _switchDisplay
		Bowling._disp = Bowling.DISPLAY_MENU;
		Bowling._switchDisplay = true;
		_ready = false;
	}
}

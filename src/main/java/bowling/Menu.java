/*
 * Runs the front-end screens on a full-screen canvas, switching by _state between a loading bar, a
 * title, a level selector with a popup menu, an about page and a top-three score page. The
 * constructor loads packed one-bit images from a resource. paint() draws whichever screen _state
 * names, and it moves on from loading to the title once the game screen reports 100 percent.
 * keyPressed() sends soft-key presses to onMenu() as label indexes; onMenu() starts or resumes a
 * game through the shared Bowling fields, toggles sound or changes screen, while up and down move
 * the current selection.
 */
package bowling;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class Menu extends FullCanvas {
    public static final byte LOADGAME = 0;
    public static final byte TITLE = 1;
    public static final byte LEVEL = 2;
    public static final byte ABOUT = 3;
    public static final byte HIGHSCORE = 4;
    private int titleTick = 0;
    private boolean showPrompt = true;
    /**
     * Images shared by every menu screen, each packed one bit per pixel in rows of _imageWidth
     * pixels; the index tables below point into it.
     */
    public static byte[][] _allImages;
    public static int[] _imageWidth;
    public static int[] _imageHeight;
    /**
     * The current screen, one of the five constants above; both paint() and keyPressed() branch on
     * it.
     */
    public byte _state;
    private boolean playMenuSound = false;
    private String[] _levelNames;
    /**
     * Half the pixel width of each level name, so the name is centred on x = 48; Tutorial, at 22,
     * starts at x = 26.
     */
    private int[] _levelNameHalfWidth;
    /**
     * Picture for each selector position and its locked version, as indexes into _allImages.
     */
    private int[] _levelImages;
    private int[] _lockedImages;
    private int _backgroundImage;
    private int _titleImage;
    private boolean blinkOn;
    private int blinkTick = 0;
    private final int _levelCount;
    private int _selectedLevel;
    /**
     * Read by initMenu, where it adds Continue to the popup the next time the list is rebuilt.
     */
    public static boolean _canContinue = false;
    public static int _lastLevel;
    /**
     * The next selector paint steps the selection down one and clears this flag.
     */
    public static boolean _unlockNewLevel = false;
    private boolean _newLevelShown;
    private boolean _inMenuPopup;
    /**
     * Popup entries as indexes into _menuLabels, filled by initMenu; only the first _menuCount
     * entries are read.
     */
    private int[] _menuItems;
    /**
     * Label indexes for the left and right soft keys, or -1 for a blank key; a press passes the
     * index to onMenu.
     */
    private int[] _softKeys;
    private int _menuIndex;
    private int _menuCount;
    /**
     * A label's index is the command number onMenu switches on, so reordering labels changes which
     * command a key runs.
     */
    static String[] _menuLabels = new String[] {
        "Options",
        "Start",
        "Select",
        "Back",
        "New Game",
        "Continue",
        "High Scores",
        "Sound is Off",
        "Sound is On",
        "About..."
    };
    /**
     * Top-left corner of each label when drawn as a soft key; the soft keys use labels 0 to 3, all
     * on the bottom row at y = 56.
     */
    static int[][] _menuParams = { //screen x, y
        { 0, 56 },
        { 76, 56 },
        { 0, 56 },
        { 78, 56 },
        { 5, 26 },
        { 5, 26 },
        { 5, 26 },
        { 5, 26 },
        { 5, 26 },
        { 5, 26 }
    };

    public Menu() {
        // _state becomes LOADGAME only after every image has loaded; if loading throws, it stays
        // LEVEL.
        _state = LEVEL;
        _levelNames = new String[] {
            "Tutorial",
            "Classic",
            "Bridge",
            "Traps",
            "Carpet",
            "Rock",
            "Lava",
            "Panic",
            "Bomb",
            "Fire",
            "Bolt"
        };
        _levelNameHalfWidth = new int[] {
            22,
            18,
            19,
            17,
            20,
            14,
            14,
            15,
            15,
            12,
            11
        };
        _levelCount = 11;
        _selectedLevel = 0;
        _newLevelShown = false;
        try {
            DataInputStream in;
            byte tmp[] = new byte[2];
            int imgCount;
            in = new DataInputStream(getClass().getResourceAsStream("/res/title.bin"));
            // Resource layout: a count byte, then for each image a two-byte width, a two-byte
            // height and the pixel bytes.
            _allImages = new byte[imgCount = in.read()][];
            _imageWidth = new int[imgCount];
            _imageHeight = new int[imgCount];


            for (byte imageIndex = 0; imageIndex < imgCount; imageIndex++) {
                in.readFully(tmp);
                _imageWidth[imageIndex] = Bowling.makeShort(tmp[1], tmp[0]);
                in.readFully(tmp);
                _imageHeight[imageIndex] = Bowling.makeShort(tmp[1], tmp[0]);

                // At one bit per pixel, a 96 by 64 image takes 96 * 64 / 8 = 768 bytes.
                _allImages[imageIndex] = new byte[(_imageWidth[imageIndex] * _imageHeight[imageIndex]) >> 3];
                in.readFully(_allImages[imageIndex]);
            }
            in.close();

            _backgroundImage = 1;
            _titleImage = 14;

            _levelImages = new int[_levelCount];
            // Position 0 is the tutorial and position n above 0 is level n - 1, so the tables hold
            // one more entry than there are levels.
            _levelImages[0] = 2;
            _levelImages[1] = 2;
            _levelImages[2] = 3;
            _levelImages[3] = 3;
            _levelImages[4] = 7;
            _levelImages[5] = 4;
            _levelImages[6] = 5;
            _levelImages[7] = 4;
            _levelImages[8] = 2;
            _levelImages[9] = 6;
            _levelImages[10] = 6;

            _lockedImages = new int[_levelCount];
            _lockedImages[0] = 8;
            _lockedImages[1] = 8;
            _lockedImages[2] = 9;
            _lockedImages[3] = 9;
            _lockedImages[4] = 13;
            _lockedImages[5] = 10;
            _lockedImages[6] = 11;
            _lockedImages[7] = 10;
            _lockedImages[8] = 8;
            _lockedImages[9] = 12;
            _lockedImages[10] = 12;

            // Room for eight popup entries; initMenu fills four or five.
            _menuItems = new int[8];
            _softKeys = new int[2];
            _inMenuPopup = false;
            _menuIndex = 0;
            _state = LOADGAME;

        } catch (Exception e) {
            System.out.println("init title error: " + e);
        }
    }

    /**
     * Rebuilds the popup list from _canContinue and the sound option: New Game, Continue if
     * allowed, High Scores, a label for the current sound setting, then About. For example,
     * without Continue and with sound on, the list is 4, 6, 8, 9 and _menuCount is 4.
     */
    public void initMenu() {
        int j = 0;
        if (_canContinue) {
            _menuCount = 5;
            _menuItems[j++] = 4;
            _menuItems[j++] = 5;
        } else {
            _menuCount = 4;
            _menuItems[j++] = 4;
        }
        _menuItems[j++] = 6;

        if (Bowling._options[0] == 0) {
            _menuItems[j++] = 7;
        } else {
            _menuItems[j++] = 8;
        }

        _menuItems[j] = 9;
    }

    public void initControls() {
        // Main selector keys: Options on the left, Start on the right.
        _softKeys[0] = 0;
        _softKeys[1] = 1;
    }
    public void initPopupControls() {
        // Popup keys: Select on the left, Back on the right.
        _softKeys[0] = 2;
        _softKeys[1] = 3;
    }
    public void initBackControls() {
        // Blank left key and Back on the right, for the about and score pages.
        _softKeys[0] = -1;
        _softKeys[1] = 3;
    }

    // runs the command with the given label index
    public void onMenu(int i) {
        switch (i) {
            case 0:
                _inMenuPopup = true;
                initPopupControls();
				Melody.playSong(Melody.M_MENUNAV, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
        case 1:
        // Start and New Game share one path. Position 0 loads the background and begins the
        // tutorial, and any other position loads level _selectedLevel - 1 if Bowling does not
        // report it locked. A locked choice loads nothing, but the menu still closes to the plain
        // selector.
        case 4:
            if (_selectedLevel == 0 || !Bowling.isLevelLocked(_selectedLevel - 1)) {
                if (_selectedLevel == 0) {
                    Bowling._mainScreen.loadBg();
                    Bowling._mainScreen.beginTutorial();
                    Bowling._disp = Bowling.DISPLAY_GAME;
                    Bowling._switchDisplay = true;
                } else {
                    Bowling._mainScreen._curLevel = _selectedLevel - 1;
                    Bowling._mainScreen.loadLevel();
                    Bowling._disp = Bowling.DISPLAY_GAME;
                    Bowling._switchDisplay = true;

                }
            }
            _state = LEVEL;
            _inMenuPopup = false;
            initControls();
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		case 2:
			// Select runs the highlighted entry's own label index as a command; entry 6, for
			// instance, opens the high scores.
			onMenu(_menuItems[_menuIndex]);
			break;
		case 3:
			_state = LEVEL;
			_inMenuPopup = false;
			initControls();
			Melody.playSong(Melody.M_MENUNAV, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		case 5:
			// Continue switches to the game without loading a level, only marking the game screen
			// ready.
			Bowling._mainScreen._ready = true;
			Bowling._disp = Bowling.DISPLAY_GAME;
			Bowling._switchDisplay = true;
			_state = LEVEL;
			_inMenuPopup = false;
			initControls();
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		case 6:
			initBackControls();
			_state = HIGHSCORE;
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		case 7:
			// Label 7 reads Sound is Off, so choosing it turns sound on; the sound is played after
			// the option is set because playSong returns early while option 0 is zero.
			Bowling._options[0] = 1;
			initMenu();
			Bowling.saveRecords();
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		case 8:
			// Here the sound is played before the option is cleared, for the same reason.
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			Bowling._options[0] = 0;
			initMenu();
			Bowling.saveRecords();
			break;
		case 9:
			initBackControls();
			_state = ABOUT;
			Melody.playSong(Melody.M_ITEMSEL, 1);
			com.nokia.mid.ui.DeviceControl.stopVibra();
			break;
		default:
			break;
			}
    }

    public void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		com.nokia.mid.ui.DeviceControl.stopVibra();
        if (_state == LOADGAME) {
            g.drawRect(20, 26, 53, 10);
            // The bar width is _percent / 2, so 100 percent fills 50 pixels inside the 53-wide
            // frame.
            g.fillRect(22, 28, Bowling._mainScreen._percent >> 1, 7);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("Rayman Bowling", 2, 6, Graphics.LEFT | Graphics.TOP);
            g.drawString("Pinsoft 2002", 5, 42, Graphics.LEFT | Graphics.TOP);
            // Reaching exactly 100 moves to the title and starts the intro tune; the state change
            // makes this happen on one paint only.
            if (Bowling._mainScreen._percent == 100) {
                _state = TITLE;
				Melody.playSong(Melody.M_INTRO, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
            }
        } else if (_state == TITLE) {
            dg.drawPixels(_allImages[0], null, 0, _imageWidth[0], 0, 0, _imageWidth[0], _imageHeight[0], 0, DirectGraphics.TYPE_BYTE_1_GRAY);
            // The prompt flips every fourth paint, so its blink rate follows how often paint runs.
            if (titleTick++ % 4 == 0) {
                showPrompt = !showPrompt;
            }
            if (showPrompt) {
                dg.drawPixels(_allImages[_titleImage], null, 0, _imageWidth[_titleImage], 72, 57, _imageWidth[_titleImage], _imageHeight[_titleImage], 0, DirectGraphics.TYPE_BYTE_1_GRAY);
            }
        } else if (_state == LEVEL) {
            // Key handling only sets this flag; the navigation sound is played on the next
            // selector paint.
            if(playMenuSound)
            {
				Melody.playSong(Melody.M_MENUNAV, 1);
				com.nokia.mid.ui.DeviceControl.stopVibra();
				playMenuSound = false;
			}
            byte[] image = _allImages[_backgroundImage];
            int imageWidth = _imageWidth[_backgroundImage];
            dg.drawPixels(image, null, 0, imageWidth, 0, 0, imageWidth, _imageHeight[_backgroundImage], 0, DirectGraphics.TYPE_BYTE_1_GRAY);
            if (_inMenuPopup) {
                g.setColor(0, 0, 0);
                g.drawRect(4, 2, 87, 45);
                g.drawRect(5, 3, 87, 45);
                g.setColor(255, 255, 255);
                g.fillRect(5, 3, 86, 44);
                g.setColor(0, 0, 0);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Bowling", 49, 4, Graphics.HCENTER | Graphics.TOP);

                g.drawLine(4, 14, 95, 14);

                // Previous and next entries wrap around the list ends, so the first entry shows
                // the last one above it.
                int i = _menuIndex - 1;
                int j = _menuIndex;
                int k = _menuIndex + 1;
                if (i < 0) {
                    i = _menuCount - 1;
                }
                if (k >= _menuCount) {
                    k = 0;
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                // Neighbours are drawn only when the list holds more than one entry; the current
                // entry is then drawn in white on a black bar.
                if ((i != j) || (j != k)) {
                    g.drawString(_menuLabels[_menuItems[i]], 8, 16, Graphics.LEFT | Graphics.TOP);
                    g.drawString(_menuLabels[_menuItems[k]], 8, 37, Graphics.LEFT | Graphics.TOP);
                }

                g.fillRect(6, 25, 84, 11);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString(_menuLabels[_menuItems[j]], 8, 26, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

                // A newly unlocked level is shown by stepping the selection down once, clamped to
                // the last position; clearing the flag keeps this to one paint.
                if (_unlockNewLevel) {
                    _selectedLevel++;
                    if (_selectedLevel >= _levelCount) {
                        _selectedLevel = _levelCount - 1;
                    }
                    _unlockNewLevel = false;
                    _newLevelShown = true;
                }


                // The arrows flip every fourth paint; the up arrow is left out at the first
                // position and the down arrow at the last.
                if (++blinkTick % 4 == 0) {
                    blinkOn = !blinkOn;
                }
                if (blinkOn) {
                    if (_selectedLevel != 0) {
                        g.drawLine(46, 34, 46, 34);
                        g.drawLine(44, 35, 48, 35);
                        g.drawLine(42, 36, 50, 36);
                    }
                    if (_selectedLevel != _levelCount - 1) {
                        g.drawLine(42, 50, 50, 50);
                        g.drawLine(44, 51, 48, 51);
                        g.drawLine(46, 52, 46, 52);
                    }
                }

                int imgWidth = _imageWidth[_levelImages[_selectedLevel]];
                int imgHeight = _imageHeight[_levelImages[_selectedLevel]];
                // Position 0 always shows its normal picture; other positions show the locked
                // picture when level n - 1 is reported locked, drawn at the normal picture's size.
                if (_selectedLevel == 0 || !Bowling.isLevelLocked(_selectedLevel - 1)) {
                    dg.drawPixels(_allImages[_levelImages[_selectedLevel]], null, 0, imgWidth, 24, 0, imgWidth, imgHeight, 0, DirectGraphics.TYPE_BYTE_1_GRAY);
                    g.drawString(_levelNames[_selectedLevel], 48 - _levelNameHalfWidth[_selectedLevel], 38, Graphics.LEFT | Graphics.TOP);
                } else {
                    dg.drawPixels(_allImages[_lockedImages[_selectedLevel]], null, 0, imgWidth, 24, 0, imgWidth, imgHeight, 0, DirectGraphics.TYPE_BYTE_1_GRAY);
                    g.drawString(_levelNames[_selectedLevel], 48 - _levelNameHalfWidth[_selectedLevel], 38, Graphics.LEFT | Graphics.TOP);

                    if (_newLevelShown) {
                    }
                }
            }
        } else if (_state == ABOUT) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, Scene.SCREEN_W, Scene.SCREEN_H);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Version 1.0", 24, 22, Graphics.LEFT | Graphics.TOP);
            g.drawString("Copyright 2002", 15, 32, Graphics.LEFT | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("Rayman Bowling", 2, 4, Graphics.LEFT | Graphics.TOP);
            g.drawString("Pinsoft", 22, 42, Graphics.LEFT | Graphics.TOP);
            g.drawString("Back", 80, 56, Graphics.LEFT | Graphics.TOP);
        } else if (_state == HIGHSCORE) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, Scene.SCREEN_W, Scene.SCREEN_H);
            g.setColor(0, 0, 0);
            g.setFont(Font.getDefaultFont());
            g.drawString("Back", 76, 56, Graphics.LEFT | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("Top 3", 32, 4, Graphics.LEFT | Graphics.TOP);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            for (int i = 0; i < 3; i++) {
                // Three rows, 11 pixels apart from y = 20, show Bowling.levelMaxScore for 0, 1 and
                // 2.
                g.drawString(String.valueOf(Bowling.levelMaxScore(i)), 36, 20 + i * 11, Graphics.LEFT | Graphics.TOP);
            }

            g.drawString("Back", 80, 56, Graphics.LEFT | Graphics.TOP);
        }
        // The soft-key strip is drawn last, over the bottom rows of whatever the screen drew; a
        // key set to -1 is left blank.
        if (_state == LEVEL || _state == ABOUT || _state == HIGHSCORE) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 54, 96, 11);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (_softKeys[0] != -1) {
                g.drawString(_menuLabels[_softKeys[0]], _menuParams[_softKeys[0]][0], _menuParams[_softKeys[0]][1], Graphics.LEFT | Graphics.TOP);
            }
            if (_softKeys[1] != -1) {
                g.drawString(_menuLabels[_softKeys[1]], _menuParams[_softKeys[1]][0], _menuParams[_softKeys[1]][1], Graphics.LEFT | Graphics.TOP);
            }
        }

		com.nokia.mid.ui.DeviceControl.stopVibra();
    }

    protected void keyPressed(int i) {
		com.nokia.mid.ui.DeviceControl.stopVibra();
		if (_state == LEVEL || _state == ABOUT || _state == HIGHSCORE) {
            // The left soft key and code -4 run the first soft-key command; the right soft key, -5
            // and key 5 run the second.
            if (i == KEY_SOFTKEY1 || i == -4) {
                onMenu(_softKeys[0]);
            } else if (i == KEY_SOFTKEY2 || i == -5 || i == KEY_NUM5) {
                onMenu(_softKeys[1]);
            }
        }
        // This check comes after the soft-key check, so a press that leaves the title only changes
        // the screen and runs no command.
        if (_state == TITLE && (i == KEY_SOFTKEY2 || i == KEY_SOFTKEY1 || i == -5)) {
            _state = LEVEL;
        }
        // The game actions UP and DOWN move the popup selection with wraparound, or the level
        // selection with clamping.
        switch (getGameAction(i)) {
            case UP:
                if (_state == LEVEL) {
                    if (_inMenuPopup) {
                        if (--_menuIndex < 0) {
                            _menuIndex = _menuCount - 1;
                        }
                    } else if (--_selectedLevel < 0) {
                        _selectedLevel = 0;
                    }
                }
				// The flag is set whatever the screen, so the sound waits for the next selector
				// paint.
				playMenuSound = true;
				break;
			case DOWN:
				if (_state == LEVEL) {
				if (_inMenuPopup) {
						if (++_menuIndex >= _menuCount) {
							_menuIndex = 0;
						}
					} else if (++_selectedLevel >= _levelCount) {
						_selectedLevel = _levelCount - 1;
					}
				}
				playMenuSound = true;
				break;
			}
		com.nokia.mid.ui.DeviceControl.stopVibra();
    }
}

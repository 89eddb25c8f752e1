/*
 * Runs a two-character tile puzzle on a MIDP GameCanvas, with the int field screen acting as the
 * state code that paint, keyPressed and the game thread all switch on. The constructor loads
 * images, reads saved progress and builds level 1. Keys set movement, pause and exit flags, and
 * the run thread carries out the moves, stepping the two sprites in mirrored directions across a
 * 7x7 TiledLayer read from a level text file. The same thread animates tiles and detects the win,
 * which needs pig 1 on the block tile and pig 2 on the goal tile. A java.util.Timer schedules a
 * TileTicker every 100 ms and is cancelled on pause or hide. Progress goes to two ProgressStore
 * records: "puzzlegame" holds the level to continue from and "puzzlegame1" the highest level
 * reached.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PuzzleCanvas extends GameCanvas
		implements Runnable {
	private TileMidlet midlet;
	private Image tilesImage;
	private Image bgImage1;
	private Image bgImage2;
	private Image bgImage3;
	private Image pigImage1;
	private Image pigImage2;
	private Image keyImage;
	private Image volOffImage;
	private Image volOnImage;
	private Image yesImage;
	private Image noImage;
	private Image unlockImage;
	private Image clockImage;
	private Image dayImage;
	private Image popUpImage1;
	private Image popUpImage2;
	/**
	 * 7x7 layer rebuilt by loadLevel for each band of ten levels; movement accepts a target cell
	 * only if its index is 1 or less, so 0, 1 and the negative animated-tile indexes can be walked
	 * on and other static tiles block.
	 */
	private TiledLayer board;
	private InputStream levelStream;
	private int readValue;
	private char cellChar;
	private int rowCounter;
	/**
	 * Current frame of each animated tile as run steps it: goal within 4-7, block within 7-10,
	 * push within 11-13 and coin within 1-3.
	 */
	private int goalFrame = 4;
	private int blockFrame = 7;
	private int pushFrame = 11;
	private int coinFrame = 1;
	/**
	 * Indexes returned by createAnimatedTile; a fresh TiledLayer numbers animated tiles -1, -2,
	 * -3, -4 in creation order, so all four pass the "1 or less" movement test.
	 */
	private int goalTile;
	private int blockTile;
	private int pushTile;
	private int coinTile;
	private Timer timer;
	private TileTicker updateTask;
	/**
	 * Raw characters of the current level file; loadLevel appends each byte to a fresh buffer and
	 * then parses it into the board.
	 */
	private StringBuffer levelBuffer;
	private Sprite pigSprite1;
	private Sprite pigSprite2;
	private Sprite keySprite;
	private Sprite lockSprite;
	private Sprite unlockSprite;
	private Sprite handSprite;
	private Sprite bonusSprite1;
	private Sprite bonusSprite2;
	private Sprite popUpSprite1;
	private Sprite popUpSprite2;
	private Graphics graphics;
	/**
	 * Adds 10 per coin collected and is set back to 0 by loadLevel.
	 */
	private int score = 0;
	private Font mediumFont;
	private Font textFont;
	/**
	 * Grid column and row (0-6) of each character; they change only when a movement sequence
	 * finishes, while the sprites move in pixel sub-steps.
	 */
	private int pigCol1;
	private int pigRow1;
	private int pigCol2;
	private int pigRow2;
	/**
	 * Current level, 1 to 30; while the level-select screen is open it holds the highest unlocked
	 * level read from "puzzlegame1", which drawLevelSelect uses to decide where locks go.
	 */
	private int level;
	/**
	 * Contents of the "puzzlegame" record; element 0 is parsed as the level to continue from.
	 */
	private Vector savedLevels;
	private ProgressStore store;
	/**
	 * Contents of the "puzzlegame1" record; element 0 is parsed as the highest level reached.
	 */
	private Vector bestLevels;
	/**
	 * Package-visible counters; run only compares them against fixed values and sets them back, it
	 * does not count them up.
	 */
	int coinFrameTimer = 0;
	int goalFrameTimer = 0;
	int keyFrameTimer = 0;
	int pushFrameTimer = 0;
	int blockFrameTimer = 0;
	/**
	 * A positive value makes run start the win animation; run clears it at once.
	 */
	int winDelay = 0;
	/**
	 * Countdown shown beside the clock; coins add 5 up to a cap of 60, and reaching 0 while
	 * playing ends the level as game over.
	 */
	int timeLeft = 60;
	int reloadTimer = 0;
	int speedTicks;
	/**
	 * Sub-steps taken in the current move: a vertical move ends after 4, a horizontal one after 3.
	 */
	private int moveSteps;
	/**
	 * Gates movement: run performs one sub-step only while this is positive and then sets it to 0,
	 * so the sub-step rate follows whatever raises it.
	 */
	int moveQueued = 0;
	int waitFrames = 0;
	int tick;
	int bonusTimer1 = 0;
	int bonusTimer2 = 0;
	boolean movingUp;
	boolean movingDown;
	boolean movingLeft;
	boolean movingRight;
	/**
	 * False while paused, after a timeout or after leaving a level for the menu; it blocks
	 * movement keys, and when false at CONTINUE paint resumes the level in place instead of
	 * loading the saved one.
	 */
	private boolean running = true;
	private boolean fading = false;
	private boolean levelComplete = false;
	/**
	 * Set once both characters stand on their targets; it blocks movement keys until the win
	 * animation hands over to finished, which loadLevel clears.
	 */
	boolean onTargets = false;
	private boolean paused = false;
	private boolean gameOver = false;
	/**
	 * Must be true for the timeout check in run to fire; run clears it while a completed level
	 * waits.
	 */
	boolean timerActive = true;
	boolean timeoutFlag = false;
	private boolean exitPrompt = false;
	boolean finished = false;
	boolean bonusVisible1 = false;
	boolean bonusVisible2 = false;
	private boolean soundOn = true;
	/**
	 * Set only when a level is left with the pound key mid-game; it shows the CONTINUE item and
	 * lets menuIndex reach 1.
	 */
	private boolean continueOffered = false;
	private Player bgMusicPlayer;
	private Player menuMusicPlayer;
	/**
	 * Volume step 0-5; players get VolumeControl level volume * 10, that is 0 to 50.
	 */
	private int volume = 5;
	/**
	 * Level under the hand cursor on the select screen, from 1 up to level.
	 */
	private int levelSelect = 1;
	/**
	 * Horizontal distance between level icons: one unlock frame plus 5 px, set when the select
	 * screen opens.
	 */
	private int menuSpacing;
	private int bestLevel;
	private VolumeControl bgVolume;
	private VolumeControl menuVolume;
	private boolean pigsIdle = true;
	boolean popUp1Shown;
	boolean popUp2Shown;
	private boolean restartedByKey = false;
	/**
	 * Screen code: 1 continue, 2 level select, 3 help, 4 sound, 5 about, 6 exit, 7 main menu, 8
	 * logo, 9 splash, 12 in game; menu codes 1-6 equal menuIndex. It is volatile because both the
	 * game thread and the key-event thread write it.
	 */
	public volatile int screen;
	private Thread gameThread;
	/**
	 * Grid cell of the key, set only for levels 5, 17, 18 and 27, where run checks it for pickup.
	 */
	private int keyRow;
	private int keyCol;
	/**
	 * Vertical pixels between menu item images.
	 */
	private int menuGap = 35;
	private int menuX;
	private int menuY;
	/**
	 * Highlighted menu entry, 1-6 when CONTINUE is offered and 2-6 otherwise; on FIRE it becomes
	 * the screen code.
	 */
	private int menuIndex = 1;
	private String[] menuItems = new String[] {
			"CONTINUE", "NEWGAME", "HELP", "SOUND", "ABOUT", "EXIT"
	};
	/**
	 * 0 makes the next menu paint stop game music and start menu music, after which it is set to
	 * 1; the paths back to the menu set it to 0 again.
	 */
	private int menuState = 0;
	int idleTicks;
	int popUpTimer1;
	int popUpTimer2;
	/**
	 * Pixel origin of the board, from which the character, key and cell positions are all offset.
	 */
	private int boardX;
	private int boardY;
	/**
	 * Text table read from the language file; help uses entry 14 and about entry 15.
	 */
	private static String[] messages = new String[31];
	private static String[] langPaths = new String[] { "/lan/lang.en" };
	/**
	 * Positions in langPaths of the language files found; langCount counts them.
	 */
	private int[] langIndex = new int[] { -1 };
	private int langCount = 0;
	private String[] wrappedLines;
	private int lineTotal;
	/**
	 * First visible text line on help and about, kept between 0 and lineTotal - linesPerPage by
	 * the key handlers.
	 */
	private int scrollLine;
	private int linesPerPage;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Builds the images and sprites, reads both progress records and prepares level 1, so the game
	 * screen has a board and sprites before any level is chosen; the thread later started by start
	 * shows the logo first.
	 */
	public PuzzleCanvas(TileMidlet midlet) {
		// false keeps key events flowing to keyPressed and keyRepeated rather than leaving input
		// only to getKeyStates.
		super(false);
		this.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.midlet = midlet;

		// Full-screen mode is set before the size is read so screenWidth and screenHeight cover
		// the whole display.
		this.setFullScreenMode(true);
		this.graphics = this.getGraphics();
		this.screenHeight = this.getHeight();
		this.screenWidth = this.getWidth();
		loadMessages();
		// The later assignment of 8 after image loading replaces whichever value is chosen here.
		if (langCount == 1) {
			screen = 8;
		} else {
			screen = 100;
		}
		try {
			try {
				// A failure in the first three images is only logged and loading continues; a
				// failure in any later image skips the rest of the sprite and tile setup and is
				// caught without a message.
				try {
					this.tilesImage = Image.createImage("/Tiles1.png");

					this.pigImage1 = Image.createImage("/pig1.png");

					this.pigImage2 = Image.createImage("/pig2.png");

				} catch (Exception e) {
					System.out.println("change image issssue");
				}
				this.bgImage1 = Image.createImage("/bg1.png");
				this.bgImage2 = Image.createImage("/bg2.png");
				this.bgImage3 = Image.createImage("/bg3.png");

				this.keyImage = Image.createImage("/key.png");

				this.volOffImage = Image.createImage("/vol0.png");

				this.volOnImage = Image.createImage("/vol1.png");

				this.yesImage = Image.createImage("/yes.png");

				this.noImage = Image.createImage("/no.png");

				this.clockImage = Image.createImage("/clock1.png");

				this.dayImage = Image.createImage("/day1.png");

				this.bonusSprite1 = new Sprite(Image.createImage("/Bonus.png"));
				this.bonusSprite1.setVisible(false);

				this.bonusSprite2 = new Sprite(Image.createImage("/Bonus.png"));
				this.bonusSprite2.setVisible(false);

				// Character sheets hold 7 columns by 2 rows of frames, 14 in all; run uses 0-3 for
				// walking, 3-9 for the win and 10-13 for idling.
				this.pigSprite1 = new Sprite(this.pigImage1,
						this.pigImage1.getWidth() / 7,
						this.pigImage1.getHeight() / 2);

				this.pigSprite2 = new Sprite(this.pigImage2,
						this.pigImage2.getWidth() / 7,
						this.pigImage2.getHeight() / 2);

				// Key sheet holds three frames side by side.
				this.keySprite = new Sprite(this.keyImage,
						this.keyImage.getWidth() / 3, this.keyImage.getHeight());

				// Tile sheet is 5 columns by 3 rows, so static tile indexes run 1-15; the four
				// animated tiles are created in this order so goal, block, push and coin get -1 to
				// -4.
				this.board = new TiledLayer(7, 7, this.tilesImage,
						this.tilesImage.getWidth() / 5,
						this.tilesImage.getHeight() / 3);
				this.goalTile = this.board
						.createAnimatedTile(this.goalFrame);
				this.blockTile = this.board
						.createAnimatedTile(this.blockFrame);
				this.pushTile = this.board
						.createAnimatedTile(this.pushFrame);
				this.coinTile = this.board
						.createAnimatedTile(this.coinFrame);

				this.popUpImage1 = Image.createImage("/pop-up1.png");

				this.popUpImage2 = Image
						.createImage("/pop-up2.png");

				this.popUpSprite1 = new Sprite(this.popUpImage1);
				this.popUpSprite2 = new Sprite(this.popUpImage2);

				// Popups are centred horizontally with their top edge at mid-screen.
				this.popUpSprite1.setPosition(

						getWidth()
								/ 2
								- this.popUpImage1.getWidth() / 2,
						getHeight() / 2);

				this.popUpSprite2.setPosition(

						getWidth()
								/ 2
								- this.popUpImage2.getWidth() / 2,
						getHeight() / 2);

				this.popUpSprite1.setVisible(false);
				this.popUpSprite2.setVisible(false);

			} catch (Exception e) {
			}

			screen = 8;

			// On a 240x320 screen the menu column starts at x = 240 - 185 = 55 and y = 320 / 3 -
			// 10 = 96.
			menuY = (getHeight() / 3 - 10);
			menuX = getWidth() - 185;

			// store is shared, so each record is opened, read and closed before the next name is
			// opened.
			store = new ProgressStore();
			savedLevels = new Vector();
			bestLevels = new Vector();
			store.open("puzzlegame");
			savedLevels = store.readAll();
			store.close();

			store.open("puzzlegame1");
			bestLevels = store.readAll();
			store.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts the highlight on NEWGAME because CONTINUE is hidden until continueOffered is set.
		menuIndex = 2;
		level = 1;
		// loadLevel needs the key and pig sprites built above, and it also starts the update
		// timer.
		loadLevel();
	}

	/**
	 * Probes each language path, then loads the text table only when exactly one file was found.
	 */
	private void loadMessages() {
		int i = 0;
		do {
			try {
				// A missing resource yields null, so read throws; an index beyond the langPaths
				// array throws too; both land in the catch below.
				InputStream probe = this.getClass().getResourceAsStream(
						langPaths[i]);
				probe.read();
				probe.close();
			} catch (Exception e) {
				// continue in a do-while still evaluates ++i < 5, so the loop moves on to the next
				// index.
				continue;
			}

			this.langIndex[this.langCount] = i;

			this.langCount += 1;
		} while (++i < 5);
		// With exactly one language the table is read from it; otherwise messages keeps its
		// initial nulls.
		if (langCount == 1) {
			String resPath = langPaths[langIndex[0]];
			int l;
			try {
				InputStream in = this.getClass().getResourceAsStream(resPath);
				DataInputStream dataIn = new DataInputStream(
						in);
				l = 0;
				do {
					// Strings are read with readUTF in file order into indexes 0-30.
					messages[l] = dataIn.readUTF();
				} while (++l < 31);
				dataIn.close();
			} catch (Exception e) {
				// A read failure stops early and leaves the later entries unset.
				return;
			}
		}
	}

	// Splits the text into lines that fit the screen; '&' forces a line break.
	private void drawWrappedText(Graphics g, String text, Font font, int x, int top, int margin,
			int offset, int anchor) {
		// Lines may be at most the screen width minus 30; a 240 px wide screen gives 210 px.
		int textWidth = this.screenWidth - 30;

		int length = text.length();

		int capacity;
		// Initial array size guesses three slots per full-width line of text, at least 5: a string
		// 600 px wide on 210 px gives 3 * (600 / 210) = 6. The array doubles later if that is too
		// few.
		if ((capacity = 3 * (font.stringWidth(text) / textWidth)) < 5) {
			capacity = 5;
		}
		String[] lines = new String[capacity];

		// lineStart is where the pending line begins, wordEnd the space ending the current word,
		// nextEnd the end of the word after it, and forceBreak marks that an '&' ends this line.
		int forceBreak = 0;
		int lineCount = 0;
		int lineStart = 0;
		int wordEnd = 0;
		int nextEnd = 0;
		// breakPos holds the next '&', or the text length when none is left.
		int breakPos = text.indexOf('&');
		if (-1 == breakPos)
			breakPos = length;
		do {
			// Moves wordEnd to the next space, or to the text end for the last word.
			wordEnd = text.indexOf(' ', wordEnd + 1);
			if (-1 == wordEnd) {
				wordEnd = length;
			} else {
				nextEnd = text.indexOf(' ', wordEnd + 1);
				if (-1 == nextEnd) {
					nextEnd = length;
				}
				int nextBreak;
				// When an '&' comes before the end of the following word, the look-ahead stops
				// there so the width test does not count text past the break.
				if (breakPos != length && (nextBreak = text.indexOf('&', wordEnd + 1)) < nextEnd) {
					nextEnd = nextBreak;
				}
			}
			// An '&' at or before this word's end cuts the line at the '&' itself and moves
			// breakPos on to the following one.
			if (breakPos <= wordEnd) {
				forceBreak = 1;
				wordEnd = breakPos;
				breakPos = text.indexOf('&', breakPos + 1);
				if (-1 == breakPos) {
					breakPos = length;
				}
			}
			// A line is emitted when a break is forced or when adding the following word would
			// pass textWidth, so each line holds as many whole words as fit.
			if ((1 == forceBreak) || (textWidth < font.substringWidth(text, lineStart, nextEnd - lineStart))) {
				forceBreak = 0;
				// A single word wider than the line is cut: characters are dropped until the piece
				// fits in textWidth - 10, leaving room for the hyphen.
				if (textWidth < font.substringWidth(text, lineStart, wordEnd - lineStart)) {
					do {
						wordEnd--;
					} while (textWidth - 10 < font.substringWidth(
							text, lineStart, wordEnd - lineStart));

					lines[lineCount] = (text.substring(lineStart, wordEnd) + "-");

					// Stepping back one here and forward one below makes the next line start at
					// the first character that was cut off instead of skipping it.
					wordEnd--;
				} else {
					lines[lineCount] = text.substring(lineStart, wordEnd);
				}
				// When the array fills it is replaced by one twice the size holding the same
				// lines.
				if (++lineCount >= capacity) {
					String[] oldLines = lines;

					capacity *= 2;
					lines = new String[capacity];
					System.arraycopy(oldLines, 0,
							lines, 0, oldLines.length);
				}
				// For a normal break this skips the space or '&' at wordEnd, so the next line
				// starts at the next word.
				wordEnd++;
				lineStart = wordEnd;
			}
		} while (wordEnd < length);

		// Copies only the filled slots so lineTotal counts real lines.
		String[] trimmedLines = new String[lineCount];
		System.arraycopy(lines, 0, trimmedLines, 0,
				lineCount);

		wrappedLines = trimmedLines;
		lineTotal = wrappedLines.length;
		// Counts lines that fit between the 50 px top and bottom margins: 320 px high with a 14 px
		// font gives 220 / 14 = 15.
		linesPerPage = ((screenHeight - 50 - 50) / font
				.getHeight());
		// Scrolling shifts every line up by scrollLine line heights. drawLines draws only the
		// lines whose y falls between 50 and height - 50.
		int y = scrollLine * (font.getHeight() + 1);
		g.setFont(font);
		g.setColor(0);
		drawLines(g, 50,
				screenHeight - 50, font,
				wrappedLines, x, 50 - y,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws lines one below another, font height + 1 apart, skipping those whose y lies outside
	 * [top, bottom), and returns the y below the last line; lines scrolled above top still advance
	 * y.
	 */
	private static int drawLines(Graphics g, int top, int bottom, Font font, String[] lines, int x, int y,
			int anchor) {
		int lineHeight = font.getHeight() + 1;

		g.setFont(font);

		for (int k = 0; k < lines.length; k++) {
			if ((top <= y)
					&& (y < bottom)) {
				g.drawString(lines[k], x, y, anchor);
			}
			y += lineHeight;
		}
		return y;
	}

	/**
	 * Draws an up arrow ending at y = 50 while the text is scrolled, and a down arrow at the
	 * screen bottom while more than a page of lines lies below; both images load on each call and
	 * a load failure skips the rest.
	 */
	private void drawScrollArrows(Graphics g,
			int bottom, int firstLine, int lastLine, int totalLines) {
		try {
			if (scrollLine > 0) {
				g.drawImage(
						Image.createImage("/up.png"),
						getWidth() / 2, 50, Graphics.HCENTER | Graphics.BOTTOM);
			}

			if (scrollLine < lineTotal - linesPerPage) {
				g.drawImage(
						Image.createImage("/down.png"),
						getWidth() / 2, getHeight(),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Resets all per-level state, rebuilds board and sprites for the level's band, places the
	 * characters and parses the level file into the board. level must be set first; both the key
	 * handler and the game thread call it.
	 */
	private void loadLevel() {
		this.timerActive = true;

		// startTimer does nothing when a timer already exists, so reloading a level does not add a
		// second timer.
		startTimer();
		this.finished = false;
		this.levelComplete = false;
		this.paused = false;
		this.continueOffered = false;
		this.exitPrompt = false;
		this.pigsIdle = true;
		this.timerActive = true;
		this.speedTicks = 8;
		this.coinFrameTimer = 0;
		this.goalFrameTimer = 0;
		this.keyFrameTimer = 0;
		this.blockFrameTimer = 0;
		this.pushFrameTimer = 0;
		this.winDelay = 0;
		this.reloadTimer = 0;
		this.waitFrames = 0;
		this.score = 0;
		this.timeLeft = 60;
		this.moveQueued = 0;
		this.moveSteps = 0;
		this.movingUp = false;
		this.movingDown = false;
		this.movingRight = false;
		this.movingLeft = false;
		// A new buffer because the file is appended byte by byte below; clearLevelData drops the
		// old one.
		this.levelBuffer = new StringBuffer();
		// Hidden here and shown again only by the key levels in the switch below.
		this.keySprite.setVisible(false);
		this.pigSprite1.setFrame(0);
		this.pigSprite2.setFrame(0);
		try {
			// Each band of ten levels (1-10, 11-20, 21-30) uses its own tile and character sheets;
			// the sprites and board are new objects, so positions and cells start empty.
			if ((this.level > 0) && (this.level <= 10)) {
				this.tilesImage = Image.createImage("/Tiles1.png");
				this.pigImage1 = Image.createImage("/pig1.png");
				this.pigImage2 = Image.createImage("/pig2.png");
				this.pigSprite1 = new Sprite(this.pigImage1,
						this.pigImage1.getWidth() / 7,
						this.pigImage1.getHeight() / 2);

				this.pigSprite2 = new Sprite(this.pigImage2,
						this.pigImage2.getWidth() / 7,
						this.pigImage2.getHeight() / 2);

				// createAnimatedTile takes the current frame fields, which loadLevel does not
				// reset, so the tile animations carry on from where they were.
				this.board = new TiledLayer(7, 7, this.tilesImage,
						this.tilesImage.getWidth() / 5,
						this.tilesImage.getHeight() / 3);
				this.goalTile = this.board
						.createAnimatedTile(this.goalFrame);
				this.blockTile = this.board
						.createAnimatedTile(this.blockFrame);
				this.pushTile = this.board
						.createAnimatedTile(this.pushFrame);
				this.coinTile = this.board
						.createAnimatedTile(this.coinFrame);
			} else if ((this.level >= 11) && (this.level <= 20)) {
				this.tilesImage = Image.createImage("/Tiles2.png");
				this.pigImage1 = Image.createImage("/cow1.png");
				this.pigImage2 = Image.createImage("/cow2.png");
				this.board = new TiledLayer(7, 7, this.tilesImage,
						this.tilesImage.getWidth() / 5,
						this.tilesImage.getHeight() / 3);
				this.goalTile = this.board
						.createAnimatedTile(this.goalFrame);
				this.blockTile = this.board
						.createAnimatedTile(this.blockFrame);
				this.pushTile = this.board
						.createAnimatedTile(this.pushFrame);
				this.coinTile = this.board
						.createAnimatedTile(this.coinFrame);
				this.pigSprite1 = new Sprite(this.pigImage1,
						this.pigImage1.getWidth() / 7,
						this.pigImage1.getHeight() / 2);

				this.pigSprite2 = new Sprite(this.pigImage2,
						this.pigImage2.getWidth() / 7,
						this.pigImage2.getHeight() / 2);
			} else if ((this.level >= 21) && (this.level <= 30)) {
				this.tilesImage = Image.createImage("/Tiles3.png");
				this.pigImage1 = Image.createImage("/sheep1.png");
				this.pigImage2 = Image.createImage("/sheep2.png");
				this.board = new TiledLayer(7, 7, this.tilesImage,
						this.tilesImage.getWidth() / 5,
						this.tilesImage.getHeight() / 3);
				this.goalTile = this.board
						.createAnimatedTile(this.goalFrame);
				this.blockTile = this.board
						.createAnimatedTile(this.blockFrame);
				this.pushTile = this.board
						.createAnimatedTile(this.pushFrame);
				this.coinTile = this.board
						.createAnimatedTile(this.coinFrame);
				this.pigSprite1 = new Sprite(this.pigImage1,
						this.pigImage1.getWidth() / 7,
						this.pigImage1.getHeight() / 2);

				this.pigSprite2 = new Sprite(this.pigImage2,
						this.pigImage2.getWidth() / 7,
						this.pigImage2.getHeight() / 2);
			}

		} catch (Exception e) {
			System.out.println("change image issssue");
		}

		// Board origin by level: levels 1-10 at (20, 120), level 23 at (35, 100), other levels
		// above 10 at (0, 100).
		if ((this.level > 10) && (this.level != 23)) {
			this.boardX = 0;
			this.boardY = 100;
		} else if (this.level == 23) {
			this.boardX = 35;
			this.boardY = 100;
		} else {
			this.boardX = 20;
			this.boardY = 120;
		}

		this.board.setPosition(this.boardX, this.boardY);
		// Each level picks its file and the starting cells of both characters; levels 5, 17, 18
		// and 27 also place the key.
		switch (this.level) {
		case 1:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt1.txt");
			this.pigCol1 = 2;
			this.pigRow1 = 0;
			this.pigCol2 = 3;
			this.pigRow2 = 0;
			break;
		case 2:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt2.txt");
			this.pigCol1 = 2;
			this.pigRow1 = 0;
			this.pigCol2 = 3;
			this.pigRow2 = 0;
			// The tutorial popups are flagged only on a normal entry, not after a timeout or a
			// restart with key 0.
			if ((!this.timeoutFlag) && (!this.restartedByKey))
				this.popUp2Shown = true;
			break;
		case 3:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt3.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 0;
			break;
		case 4:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt4.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 0;
			break;
		case 5:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt5.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 3;
			this.keyRow = 2;
			this.keyCol = 0;
			// Key goes to column 0, row 2: 2 px left of the board edge and two cell heights down,
			// the same horizontal offset the characters use.
			this.keySprite.setVisible(true);
			this.keySprite.setPosition(this.boardX - 2,
					this.boardY + 2 * this.board.getCellHeight());
			if ((!this.timeoutFlag) && (!this.restartedByKey))
				this.popUp1Shown = true;
			break;
		case 6:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt6.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 0;
			break;
		case 7:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt7.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 3;
			break;
		case 8:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt8.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 2;
			this.pigCol2 = 5;
			this.pigRow2 = 1;
			break;
		case 9:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt9.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 0;
			break;
		case 10:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt10.txt");
			this.pigCol1 = 1;
			this.pigRow1 = 3;
			this.pigCol2 = 4;
			this.pigRow2 = 3;
			break;
		case 11:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt11.txt");
			this.pigCol1 = 6;
			this.pigRow1 = 4;
			this.pigCol2 = 2;
			this.pigRow2 = 1;
			break;
		case 12:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt12.txt");
			this.pigCol1 = 1;
			this.pigRow1 = 1;
			this.pigCol2 = 5;
			this.pigRow2 = 1;
			break;
		case 13:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt13.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 2;
			this.pigCol2 = 3;
			this.pigRow2 = 4;
			break;
		case 14:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt14.txt");
			this.pigCol1 = 1;
			this.pigRow1 = 2;
			this.pigCol2 = 5;
			this.pigRow2 = 2;
			break;
		case 15:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt15.txt");
			this.pigCol1 = 2;
			this.pigRow1 = 2;
			this.pigCol2 = 4;
			this.pigRow2 = 2;
			break;
		case 16:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt16.txt");
			this.pigCol1 = 4;
			this.pigRow1 = 2;
			this.pigCol2 = 2;
			this.pigRow2 = 2;
			break;
		case 17:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt17.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 2;
			this.pigCol2 = 6;
			this.pigRow2 = 4;
			this.keyRow = 0;
			this.keyCol = 1;
			this.keySprite.setVisible(true);
			this.keySprite.setPosition(this.boardX
					+ this.board.getCellWidth() - 2, this.boardY);
			break;
		case 18:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt18.txt");
			this.pigCol1 = 2;
			this.pigRow1 = 2;
			this.pigCol2 = 4;
			this.pigRow2 = 2;
			this.keyRow = 4;
			this.keyCol = 3;
			this.keySprite.setVisible(true);
			this.keySprite.setPosition(this.boardX + 3
					* this.board.getCellWidth() - 2, this.boardY + 4
					* this.board.getCellHeight());
			break;
		case 19:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt19.txt");
			this.pigCol1 = 6;
			this.pigRow1 = 0;
			this.pigCol2 = 0;
			this.pigRow2 = 0;
			break;
		case 20:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt20.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 2;
			this.pigCol2 = 6;
			this.pigRow2 = 2;
			break;
		case 21:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt21.txt");
			this.pigCol1 = 5;
			this.pigRow1 = 0;
			this.pigCol2 = 4;
			this.pigRow2 = 0;
			break;
		case 22:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt22.txt");
			this.pigCol1 = 1;
			this.pigRow1 = 0;
			this.pigCol2 = 5;
			this.pigRow2 = 0;
			break;
		case 23:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt23.txt");
			this.pigCol1 = 4;
			this.pigRow1 = 0;
			this.pigCol2 = 2;
			this.pigRow2 = 4;
			break;
		case 24:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt24.txt");
			this.pigCol1 = 5;
			this.pigRow1 = 0;
			this.pigCol2 = 1;
			this.pigRow2 = 0;
			break;
		case 25:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt25.txt");
			this.pigCol1 = 5;
			this.pigRow1 = 3;
			this.pigCol2 = 3;
			this.pigRow2 = 4;
			break;
		case 26:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt26.txt");
			this.pigCol1 = 0;
			this.pigRow1 = 0;
			this.pigCol2 = 2;
			this.pigRow2 = 2;
			break;
		case 27:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt27.txt");
			this.pigCol1 = 2;
			this.pigRow1 = 1;
			this.pigCol2 = 4;
			this.pigRow2 = 1;
			this.keyRow = 2;
			this.keyCol = 5;
			this.keySprite.setVisible(true);
			this.keySprite.setPosition(this.boardX + 5
					* this.board.getCellWidth() - 2, this.boardY + 2
					* this.board.getCellHeight());
			break;
		case 28:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt28.txt");
			this.pigCol1 = 6;
			this.pigRow1 = 1;
			this.pigCol2 = 3;
			this.pigRow2 = 1;
			break;
		case 29:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt29.txt");
			this.pigCol1 = 3;
			this.pigRow1 = 1;
			this.pigCol2 = 6;
			this.pigRow2 = 2;
			break;
		case 30:
			this.levelStream = getClass().getResourceAsStream(
					"/levels/levelt30.txt");
			this.pigCol1 = 5;
			this.pigRow1 = 1;
			this.pigCol2 = 1;
			this.pigRow2 = 3;
			break;
		default:
			break;
		}

		// Characters sit 2 px left of and 20 px above their cell: 30 px cells with the board at
		// (20, 120) put column 2, row 0 at (78, 100).
		this.pigSprite1.setPosition(this.boardX + this.pigCol1
				* this.board.getCellWidth() - 2, this.boardY + this.pigRow1
				* this.board.getCellHeight() - 20);

		this.pigSprite2.setPosition(this.boardX + this.pigCol2
				* this.board.getCellWidth() - 2, this.boardY + this.pigRow2
				* this.board.getCellHeight() - 20);

		try {
			// Each byte becomes one char, so the file is read as single-byte text.
			while ((this.readValue = this.levelStream.read()) != -1) {
				this.levelBuffer.append((char) this.readValue);
			}
			this.levelStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// One character per cell; a line ending (two characters) moves to the next row.
		int col = -1;
		int row = 0;
		int j = 0;

		// Recognised characters fill the next column of the current row, capped at 6 so further
		// characters overwrite the last cell; any other character counts towards a two-character
		// line ending.
		while (j < this.levelBuffer.length()) {
			this.cellChar = this.levelBuffer.charAt(j);
			// '1' is static tile 1, '2' coin, '5' goal, 'a' block, 'b' push, 'e' static 14 and 'f'
			// static 15; a file line "1251" sets columns 0-3 to tile 1, coin, goal, tile 1.
			if (this.cellChar == '1') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, 1);
			} else if (this.cellChar == '2') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, this.coinTile);
			} else if (this.cellChar == '5') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, this.goalTile);
			} else if (this.cellChar == 'a') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, this.blockTile);
			} else if (this.cellChar == 'b') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, this.pushTile);
			} else if (this.cellChar == 'e') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, 14);
			} else if (this.cellChar == 'f') {
				if (col < 6) {
					col++;
				}
				this.board.setCell(col, row, 15);
			} else {
				// The first character of a line ending moves to the next row (capped at 6) and
				// back before column 0; the second only resets the counter.
				this.rowCounter += 1;
				if (this.rowCounter == 1) {
					if (row < 6) {
						row++;
					}
					col = -1;
				} else if (this.rowCounter >= 2) {
					this.rowCounter = 0;
				}
			}
			j++;
		}
	}

	/**
	 * Starts in-game music from a new player when sound is on, and only stops an existing player
	 * when it is off. If player creation fails, start on the null field throws and is caught here.
	 */
	private void startMusic() {
		try {
			if (!this.soundOn) {
				if (this.bgMusicPlayer != null) {
					this.bgMusicPlayer.stop();
				}

				return;
			}

			this.bgMusicPlayer = null;
			createMusicPlayer();

			this.bgMusicPlayer.start();
			System.out.println("bgsound on");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the existing player without recreating it; a null player with sound on throws and
	 * the exception is printed.
	 */
	private void resumeMusic() {
		try {
			if (this.soundOn) {
				this.bgMusicPlayer.start();
			} else if (this.bgMusicPlayer != null)
				this.bgMusicPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the player and clears the field, so a new player must be created before
	 * music can play again.
	 */
	private void stopMusic() {
		try {
			if (this.bgMusicPlayer != null) {
				this.bgMusicPlayer.stop();
				this.bgMusicPlayer.deallocate();
				this.bgMusicPlayer = null;
				System.out.println("bgsound off");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the looping in-game MIDI player at the current volume without starting it; on
	 * failure the field keeps whatever was assigned before the exception.
	 */
	private void createMusicPlayer() {
		try {
			this.bgMusicPlayer = Manager.createPlayer(
					getClass().getResourceAsStream("/sound/ingame1.mid"),
					"audio/midi");
			// -1 loops without end.
			this.bgMusicPlayer.setLoopCount(-1);
			// realize comes before getControl, since an unrealized Player does not hand out
			// controls.
			this.bgMusicPlayer.realize();
			this.bgVolume = ((VolumeControl) this.bgMusicPlayer
					.getControl("VolumeControl"));
			// VolumeControl uses 0-100; volume 5 gives 50.
			this.bgVolume.setLevel(this.volume * 10);
			return;
		} catch (MediaException e) {
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the level stream and buffer before a reload; loadLevel assigns both again.
	 */
	private void clearLevelData() {
		this.levelStream = null;
		this.levelBuffer = null;
	}

	/**
	 * Draws one game frame: backgrounds, board, sprites, the countdown and level number, then
	 * overlays for pause, level complete, timeout and the final screen. Overlay images load from
	 * resources on each call.
	 */
	private void drawGame(Graphics g) {
		g.drawImage(this.bgImage1, 0, 0, 0);
		// Backgrounds stack: bg1 on every level, bg2 over it on even levels, bg3 on multiples of
		// 3; level 6 draws all three.
		if (this.level % 2 == 0) {
			g.drawImage(this.bgImage2, 0, 0, 0);
		}
		if (this.level % 3 == 0) {
			g.drawImage(this.bgImage3, 0, 0, 0);
		}

		// Paint order sets the overlap: board first, then key, characters and bonus markers on
		// top.
		this.board.paint(g);
		this.keySprite.paint(g);
		this.pigSprite1.paint(g);
		this.pigSprite2.paint(g);
		this.bonusSprite1.paint(g);
		this.bonusSprite2.paint(g);
		// Tutorial popups are hidden behind the pause and exit overlays.
		if ((!this.paused) && (!this.exitPrompt)) {
			this.popUpSprite1.paint(g);
			this.popUpSprite2.paint(g);
		}

		g.setColor(0);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));

		// The clock is right-anchored at width minus its own width, so the countdown, drawn
		// left-anchored from that x, lands to the right of the icon.
		g.drawImage(this.clockImage, getWidth()
				- this.clockImage.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(this.dayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.drawString(
				":" + this.timeLeft, getWidth()
						- this.clockImage.getWidth(), -1,
				Graphics.TOP | Graphics.LEFT);

		// Level number follows the day icon at the top left.
		g.drawString(
				":" + this.level, this.dayImage.getWidth(),
				-1, Graphics.TOP | Graphics.LEFT);

		if (this.paused) {
			try {
				if (!this.exitPrompt) {
					g.drawImage(
							Image.createImage("/game-paused.png"),
							getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			} catch (Exception e) {
			}
		}
		if (this.levelComplete) {
			try {
				// The level-complete banner shows only for levels up to 29; level 30 gets the
				// final screen below instead.
				if ((!this.paused) && (!this.exitPrompt) && (this.level <= 29)) {
					g.drawImage(
							Image.createImage("/levelcomp.png"),
							getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			} catch (Exception e) {
			}
		}
		if (this.gameOver) {
			try {
				if ((!this.paused) && (!this.exitPrompt)) {
					g.drawImage(
							Image.createImage("/tryagain.png"),
							getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			} catch (Exception e) {
			}
		}
		try {
			// After level 30 is complete the final screen covers the whole game frame.
			if ((this.level >= 30)
					&& (this.levelComplete)) {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0, 0, 0);

				g.drawImage(
						Image.createImage("/congrtzbg.png"), 0, 0,
						0);

				g.drawImage(
						Image.createImage("/characts.png"),
						getWidth() / 2,
						getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
			}

			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the screen selected by screen. Screens 1 and 6 act rather than draw: 1 resumes or
	 * loads a level and switches to 12, 6 exits. The menu case also starts menu music once per
	 * entry.
	 */
	public final void paint(Graphics g) {
		switch (this.screen) {
		case 1:
			// With running false, as after leaving a level with the pound key, the current level
			// resumes as it stands, restarting timer and music without a reload.
			if (!this.running) {
				this.running = true;

				startTimer();
				startMusic();
				this.screen = 12;
				return;
			}
			// Otherwise the level saved in "puzzlegame" is loaded, starting music first.
			this.running = true;
			startMusic();
			this.store.open("puzzlegame");
			this.savedLevels = this.store.readAll();
			this.store.close();
			// An empty record leaves level as it was.
			if (this.savedLevels.size() > 0) {
				this.level = Integer.parseInt(this.savedLevels
						.elementAt(0).toString());
			}
			// The record is deleted once read, so it is consumed by this continue.
			ProgressStore.delete("puzzlegame");
			loadLevel();
			this.screen = 12;

			return;
		case 2:
			drawLevelSelect(g);
			break;
		case 3: {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setFont(this.textFont);

			g.setColor(0);
			try {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0, 0, 0);

				g.drawImage(
						Image.createImage("/help.png"),
						getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);

			} catch (Exception e) {
				System.out.println("about erorrrrrr");
				e.printStackTrace();
			}
			// Help text is wrapped and drawn at x = 0; the about text uses x = 10.
			drawWrappedText(g,
					PuzzleCanvas.messages[14],
					this.textFont, 0,
					50, 30, 0, Graphics.TOP | Graphics.LEFT);

			// The arrows depend on scrollLine and lineTotal, which drawWrappedText has just set.
			drawScrollArrows(g,
					this.screenHeight - 100,
					this.linesPerPage * this.scrollLine,
					this.linesPerPage * this.scrollLine
							+ this.linesPerPage - 1,
					this.lineTotal);
			return;
		}
		case 4: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			try {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0, 0, 0);

				Image soundTitle = Image
						.createImage("/sound.png");

				g.drawImage(
						soundTitle,
						(getWidth() - soundTitle.getWidth()) / 2, 0, 0);

				// Empty bar first, then the full bar inside the clip: volume 3 shows the leftmost
				// 30 px of it, starting 25 px left of centre.
				g.drawImage(
						this.volOffImage,
						getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				// The filled volume bar is clipped to the current level.
				g.setClip(
						getWidth() / 2 - 25, getHeight() / 2 - 15,
						10 * this.volume, 40);

				g.drawImage(
						this.volOnImage,
						getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				break;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		case 5: {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0);
			g.setFont(this.mediumFont);

			g.setColor(0xFFFFFF);
			try {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0,
						0, 0);

				g.drawImage(
						Image.createImage("/about.png"),
						getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);

			} catch (Exception e) {
				System.out.println("about erorrrrrr");
				e.printStackTrace();
			}
			try {
				g.setFont(this.textFont);

				drawWrappedText(g,
						PuzzleCanvas.messages[15],
						this.textFont,
						10, 50, 30, 0, Graphics.TOP | Graphics.LEFT);

				drawScrollArrows(g,
						this.screenHeight - 100,
						this.linesPerPage * this.scrollLine,
						this.linesPerPage * this.scrollLine
								+ this.linesPerPage - 1,
						this.lineTotal);

				break;
			} catch (Exception e) {
				System.out.println("about erorrrrrr");
				e.printStackTrace();
				return;
			}
		}
		case 6:
			exitGame();
			return;
		// Main menu: background, item images, then the highlight image for menuIndex.
		case 7: {
			try {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0, 0, 0);

				g.drawImage(
						Image.createImage("/menu/menu.png"), 0, 0,
						0);

				int i;
				// While continueOffered is false, item 0 (CONTINUE) is hidden and menuIndex stays
				// within 2-6.
				if (this.continueOffered) {
					for (i = 0; i < this.menuItems.length; i++) {
						g.drawImage(

								Image.createImage("/menu/img" + i + ".png"),
								this.menuX,
								this.menuY
										+ this.menuGap
										* i, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					for (i = 1; i < this.menuItems.length; i++) {
						g.drawImage(
								Image.createImage("/menu/img" + i + ".png"),
								this.menuX,
								this.menuY
										+ this.menuGap
										* i, Graphics.TOP | Graphics.LEFT);
					}
				}
				// Highlight image img(menuIndex + 5) sits at row menuIndex - 1, the row of item
				// image menuIndex - 1: menuIndex 2 highlights NEWGAME at menuY + menuGap.
				g.drawImage(
						Image.createImage("/menu/img" + (this.menuIndex + 5) + ".png"),
						this.menuX, this.menuY
								- this.menuGap
								+ this.menuGap
								* this.menuIndex, Graphics.TOP | Graphics.LEFT);

				// Requests another paint, so the menu keeps redrawing while shown.
				repaint();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs once per menu entry: stops game music, then starts looping menu music when
			// sound is on.
			if (this.menuState == 0) {
				stopMusic();
				try {
					if (this.soundOn) {
						this.menuMusicPlayer = null;
						try {
							this.menuMusicPlayer = Manager
									.createPlayer(
											getClass().getResourceAsStream("/sound/test11.mid"),
											"audio/midi");
							this.menuMusicPlayer.setLoopCount(-1);

							this.menuMusicPlayer
									.realize();

							this.menuVolume = ((VolumeControl) this.menuMusicPlayer
									.getControl("VolumeControl"));
							this.menuVolume
									.setLevel(this.volume * 10);
						} catch (MediaException e) {
						} catch (Exception e) {
						}

						// start still runs if creation failed; the resulting exception is caught
						// by the outer try.
						this.menuMusicPlayer
								.start();
					}
					else if (this.menuMusicPlayer != null)
						this.menuMusicPlayer
								.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.menuState = 1;
				return;
			}
			break;
		}
		case 8: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0,
					getWidth(),
					getHeight());
			try {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0,
						getWidth(),
						getHeight());

				g.drawImage(
						Image.createImage("/logo.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				break;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		case 9: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0,
					getWidth(),
					getHeight());
			try {
				g.drawImage(
						Image.createImage("/helpscreen.png"), 0, 0, 0);

				g.drawImage(
						Image.createImage("/splash.png"), 0, 0, 0);

				g.drawImage(
						Image.createImage("/characts.png"),
						getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

				break;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		case 12:
			drawGame(g);
			// The game frame is drawn again under the exit dialog, with yes at bottom right and no
			// at bottom left; in keyPressed pound exits and star dismisses the prompt.
			if (this.exitPrompt) {
				drawGame(g);
				try {
					g.drawImage(
							Image.createImage("/exit.png"), getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

					g.drawImage(this.yesImage,
							getWidth()
									- this.yesImage.getWidth(),
							getHeight()
									- this.yesImage.getHeight(), 0);

					g.drawImage(this.noImage, 0,
							getHeight()
									- this.noImage.getHeight(), 0);

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the 30-level grid: a lock on each level number above level, the numbered unlock frame
	 * on levels 1 to level, then the hand cursor. Needs lockSprite, unlockSprite and handSprite,
	 * which keyPressed creates when NEWGAME is chosen.
	 */
	private void drawLevelSelect(Graphics g) {
		try {
			g.drawImage(
					Image.createImage("/helpscreen.png"), 0, 0, 0);

			Image selectTitle = Image.createImage("/select.png");

			g.drawImage(
					selectTitle,
					(getWidth() - selectTitle.getWidth()) / 2, -5, 0);
		} catch (Exception e) {
		}

		g.setColor(0, 255, 0);
		// Opening level select clears restartedByKey, so a chosen tutorial level raises its popups
		// again.
		this.restartedByKey = false;

		// Levels are laid out in six rows of five.
		int i = 0;
		do {
			if (i < 5) {
				// Row r (1-6) sits at y = r * h / 7 - h / 20 and column c at x = c * menuSpacing +
				// hand width; with h = 320 the first row is at 45 - 16 = 29.
				this.lockSprite.setPosition(this.menuSpacing
						* i + this.handSprite.getWidth(), getHeight()
						/ 7 - getHeight() / 20);
			}
			if ((i < 10) && (i >= 5)) {
				this.lockSprite.setPosition(

						this.menuSpacing
								* (i - 5) + this.handSprite.getWidth(),
						2 * getHeight()
								/ 7 - getHeight()
								/ 20
								);
			}

			if ((i < 15) && (i >= 10)) {
				this.lockSprite.setPosition(

						this.menuSpacing
								* (i - 10) + this.handSprite.getWidth(),
						3 * getHeight()
								/ 7 - getHeight()
								/ 20);
			}

			if ((i < 20) && (i >= 15)) {
				this.lockSprite.setPosition(

						this.menuSpacing
								* (i - 15) + this.handSprite.getWidth(),
						4 * getHeight()
								/ 7 - getHeight()
								/ 20
								);
			}

			if ((i < 25) && (i >= 20)) {
				this.lockSprite.setPosition(

						this.menuSpacing
								* (i - 20) + this.handSprite.getWidth(),
						5 * getHeight()
								/ 7 - getHeight()
								/ 20
								);
			}

			if ((i < 30) && (i >= 25)) {
				this.lockSprite.setPosition(

						this.menuSpacing
								* (i - 25) + this.handSprite.getWidth(),
						6 * getHeight()
								/ 7 - getHeight()
								/ 20
								);
			}

			if (i >= this.level)
				this.lockSprite.paint(g);
		} while (++i < 30);
		i = 0;
		do {
			if (i < this.level) {
				if (i < 5) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* i + this.handSprite.getWidth(),
							getHeight() / 7 - getHeight() / 20
							);
				}

				if ((i < 10) && (i >= 5)) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* (i - 5) + this.handSprite.getWidth(),
							2 * getHeight()
									/ 7 - getHeight()
									/ 20
									);
				}

				if ((i < 15) && (i >= 10)) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* (i - 10) + this.handSprite.getWidth(),
							3 * getHeight()
									/ 7 - getHeight()
									/ 20
									);
				}

				if ((i < 20) && (i >= 15)) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* (i - 15) + this.handSprite.getWidth(),
							4 * getHeight()
									/ 7 - getHeight()
									/ 20
									);
				}

				if ((i < 25) && (i >= 20)) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* (i - 20) + this.handSprite.getWidth(),
							5 * getHeight()
									/ 7 - getHeight()
									/ 20
									);
				}

				if ((i < 30) && (i >= 25)) {
					this.unlockSprite.setPosition(

							this.menuSpacing
									* (i - 25) + this.handSprite.getWidth(),
							6 * getHeight()
									/ 7 - getHeight()
									/ 20
									);
				}

				// The unlock sheet has 5 x 6 frames, one per level, so frame i shows level i + 1.
				this.unlockSprite.setFrame(i);

				this.unlockSprite.paint(g);
			}
		} while (++i < 30);
		this.handSprite.paint(g);
	}

	/**
	 * Clears running and asks the host to destroy the MIDlet; destroyApp is called directly
	 * because notifyDestroyed does not invoke it.
	 */
	private void exitGame() {
		try {
			this.running = false;
			this.midlet.destroyApp(false);
			this.midlet.notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void start() {
		// The host calls start again on each resume after pauseApp; a second loop would run
		// every step twice.
		if ((this.gameThread != null) && (this.gameThread.isAlive()))
			return;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Schedules a TileTicker on a new Timer, first run at once and then every 100 ms; the null
	 * check keeps a single timer.
	 */
	private void startTimer() {
		if (this.timer == null) {
			this.timer = new Timer();
			this.updateTask = new TileTicker(this);
			this.timer.schedule(this.updateTask, 0L, 100L);
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and startTimer builds a new
	 * one.
	 */
	private void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * Game thread: times the logo and splash, and on screen 12 handles level completion, popups,
	 * key and bonus animation, movement, idle and win animation, tile animation, timeout and
	 * reload, then requests a paint. It returns at once if running is false when the thread
	 * starts.
	 */
	public final void run() {
		getGraphics();

		if (!this.running)
			return;

		while (true) {
			// Logo for 2 s, then splash for 1 s, then the main menu with menuState 0 so its music
			// starts.
			if (this.screen == 8) {
				sleep(2000);
				this.screen = 9;
				repaint();

			} else if (this.screen == 9) {
				sleep(1000);
				this.screen = 7;
				this.menuState = 0;
				repaint();
			} else if (this.screen == 2) {
				repaint();
				continue;
			}
			if (this.screen == 12) {
				// After a win, levels up to 29 wait 3 s and then load the next level, unless the
				// exit prompt appeared or the game stopped during the wait.
				if (this.levelComplete) {
					this.timerActive = false;
					if (this.level <= 29) {
						sleep(3000);
						if ((!this.exitPrompt) && (this.running)) {
							this.levelComplete = false;
							this.level += 1;
							clearLevelData();
							loadLevel();
							this.timerActive = true;

							this.timeLeft = 60;
						}
					} else if (this.level >= 30) {
						sleep(3000);
						if ((!this.exitPrompt) && (this.running)) {
							this.levelComplete = false;
							this.menuIndex = 2;

							saveProgress();
							clearLevelData();
							loadLevel();

							this.continueOffered = false;
							this.menuState = 0;
							this.screen = 7;
						}
					}
				}

				// Popup counters: a popup shows once its counter passes 1 and is hidden, with the
				// counter reset, once it passes 6; this loop does not count them up.
				if (this.popUpTimer1 > 1) {
					this.popUpSprite1.setVisible(true);
				}
				if (this.popUpTimer1 > 6) {
					this.popUpSprite1.setVisible(false);
					this.popUpTimer1 = 0;
					this.popUp1Shown = false;
				}
				if (this.popUpTimer2 > 1)
					this.popUpSprite2.setVisible(true);
				if (this.popUpTimer2 > 6) {
					this.popUpSprite2.setVisible(false);
					this.popUpTimer2 = 0;
					this.popUp2Shown = false;
				}

				// keyFrameTimer at 2 and at 4 each advance the key one frame; setting 3 after the
				// first keeps that step from firing twice.
				if (this.keyFrameTimer == 2) {
					this.keySprite.nextFrame();
					this.keyFrameTimer = 3;
				}
				if (this.keyFrameTimer == 4) {
					this.keySprite.nextFrame();
					this.keyFrameTimer = 0;
				}
				// The bonus marker rises 30 px at count 2 and disappears at 4 or more.
				if (this.bonusTimer1 == 2) {
					this.bonusSprite1.move(0, -30);
					this.bonusTimer1 = 3;
				}
				if (this.bonusTimer1 >= 4) {
					this.bonusSprite1.setVisible(false);
					this.bonusVisible1 = false;
					this.bonusTimer1 = 0;
				}
				if (this.bonusTimer2 == 2) {
					this.bonusSprite2.move(0, -30);
					this.bonusTimer2 = 3;
				}
				if (this.bonusTimer2 >= 4) {
					this.bonusSprite2.setVisible(false);
					this.bonusVisible2 = false;
					this.bonusTimer2 = 0;
				}
				try {
					if (this.moveQueued > 0) {
						// Moves are mirrored. With movingUp, pig 1 steps one row up (row - 1)
						// while pig 2 steps one row down (row + 1). Each pig moves only if the
						// target cell index is 0 or 1, so each can be blocked on its own.
						if (this.movingUp) {
							// moveSteps counts sub-steps of this move even for a character that is
							// blocked, so both characters finish the move together.
							this.moveSteps += 1;
							// Pig 1 moves up only inside the board and into a cell whose index is
							// 1 or less; the test repeats on every sub-step.
							if ((this.pigRow1 > 0)
									&& (this.board.getCell(this.pigCol1,
											this.pigRow1 - 1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite1.nextFrame();
									// A quarter cell per sub-step: a 32 px cell gives 8 px,
									// reaching the next cell at sub-step 4.
									this.pigSprite1
											.move(0,
													-(this.board
															.getCellHeight() / 4));
								}
								// Walking frames loop 0-3.
								if (this.pigSprite1.getFrame() == 4)
									this.pigSprite1.setFrame(0);
								// At sub-step 4 the grid row changes, and only then are push tiles
								// and coins checked.
								if (this.moveSteps == 4) {
									this.pigRow1 -= 1;
									// Leaving a push tile turns it into static tile 14, which
									// blocks later moves, unless pig 2's sprite is exactly one
									// cell below pig 1's in the same column.
									if (this.board.getCell(this.pigCol1,
											this.pigRow1 + 1) == this.pushTile) {
										if ((this.pigSprite1.getY() != this.pigSprite2
												.getY()
												- this.board.getCellHeight())
												|| (this.pigSprite1.getX() != this.pigSprite2
														.getX())) {
											this.board.setCell(this.pigCol1,
													this.pigRow1 + 1, 14);
										}
									}

									// A coin cell becomes tile 1, shows the bonus marker at the
									// character and adds 10 points and 5 to timeLeft, capped at
									// 60: 58 becomes 60.
									if (this.board.getCell(this.pigCol1,
											this.pigRow1) == this.coinTile) {
										this.board.setCell(this.pigCol1,
												this.pigRow1, 1);

										this.bonusSprite1.setPosition(
												this.pigSprite1.getX(),
												this.pigSprite1.getY());
										this.bonusSprite1.setVisible(true);
										this.bonusVisible1 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							// Pig 2 mirrors pig 1 and moves down, with the same checks on its own
							// target cell.
							if ((this.pigRow2 < 6)
									&& (this.board.getCell(this.pigCol2,
											this.pigRow2 + 1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite2.nextFrame();
									this.pigSprite2.move(0,
											this.board.getCellHeight() / 4);
								}
								if (this.pigSprite2.getFrame() == 4)
									this.pigSprite2.setFrame(0);
								if (this.moveSteps == 4) {
									this.pigRow2 += 1;
									if (this.board.getCell(this.pigCol2,
											this.pigRow2 - 1) == this.pushTile) {
										if ((this.pigSprite1.getY() != this.pigSprite2
												.getY()
												- this.board.getCellHeight())
												|| (this.pigSprite1.getX() != this.pigSprite2
														.getX())) {
											this.board.setCell(this.pigCol2,
													this.pigRow2 - 1, 14);
										}
									}

									if (this.board.getCell(this.pigCol2,
											this.pigRow2) == this.coinTile) {
										this.board.setCell(this.pigCol2,
												this.pigRow2, 1);

										this.bonusSprite2.setPosition(
												this.pigSprite2.getX(),
												this.pigSprite2.getY());
										this.bonusSprite2.setVisible(true);
										this.bonusVisible2 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							// The move ends after 4 sub-steps whether or not either character
							// moved.
							if (this.moveSteps >= 4) {
								this.movingUp = false;
								this.moveSteps = 0;
							}
						} else if (this.movingDown) {
							// Down is the mirror of up: pig 2 moves up and pig 1 moves down.
							this.moveSteps += 1;
							if ((this.pigRow2 > 0)
									&& (this.board.getCell(this.pigCol2,
											this.pigRow2 - 1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite2.nextFrame();
									this.pigSprite2
											.move(0,
													-(this.board
															.getCellHeight() / 4));
								}
								if (this.pigSprite2.getFrame() == 4) {
									this.pigSprite2.setFrame(0);
								}
								if (this.moveSteps == 4) {
									this.pigRow2 -= 1;
									if (this.board.getCell(this.pigCol2,
											this.pigRow2 + 1) == this.pushTile) {
										if ((this.pigSprite1.getY() != this.pigSprite2
												.getY()
												+ this.board.getCellHeight())
												|| (this.pigSprite1.getX() != this.pigSprite2
														.getX())) {
											this.board.setCell(this.pigCol2,
													this.pigRow2 + 1, 14);
										}
									}

									if (this.board.getCell(this.pigCol2,
											this.pigRow2) == this.coinTile) {
										this.board.setCell(this.pigCol2,
												this.pigRow2, 1);

										this.bonusSprite2.setPosition(
												this.pigSprite2.getX(),
												this.pigSprite2.getY());
										this.bonusSprite2.setVisible(true);
										this.bonusVisible2 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if ((this.pigRow1 < 6)
									&& (this.board.getCell(this.pigCol1,
											this.pigRow1 + 1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite1.nextFrame();
									this.pigSprite1.move(0,
											this.board.getCellHeight() / 4);
								}
								if (this.pigSprite1.getFrame() == 4) {
									this.pigSprite1.setFrame(0);
								}
								if (this.moveSteps == 4) {
									this.pigRow1 += 1;
									if (this.board.getCell(this.pigCol1,
											this.pigRow1 - 1) == this.pushTile) {
										if ((this.pigSprite1.getY() != this.pigSprite2
												.getY()
												+ this.board.getCellHeight())
												|| (this.pigSprite1.getX() != this.pigSprite2
														.getX()))
											this.board.setCell(this.pigCol1,
													this.pigRow1 - 1, 14);
									}

									if (this.board.getCell(this.pigCol1,
											this.pigRow1) == this.coinTile) {
										this.board.setCell(this.pigCol1,
												this.pigRow1, 1);

										this.bonusSprite1.setPosition(
												this.pigSprite1.getX(),
												this.pigSprite1.getY());
										this.bonusSprite1.setVisible(true);
										this.bonusVisible1 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if (this.moveSteps >= 4) {
								this.movingDown = false;
								this.moveSteps = 0;
							}
						} else if (this.movingLeft) {
							// Left moves pig 1 left and pig 2 right, in 3 sub-steps of a third of
							// the cell width each.
							this.moveSteps += 1;
							if ((this.pigCol1 > 0)
									&& (this.board.getCell(this.pigCol1 - 1,
											this.pigRow1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite1.nextFrame();
									this.pigSprite1
											.move(-(this.board.getCellWidth() / 3),
													0);
								}
								// Sideways walking frames loop 0-2.
								if (this.pigSprite1.getFrame() == 3)
									this.pigSprite1.setFrame(0);
								if (this.moveSteps == 3) {
									// The extra 1 px adds to three steps of cellWidth / 3: a 31 px
									// cell gives 10 + 10 + 10 + 1 = 31.
									this.pigSprite1.move(-1, 0);
									this.pigCol1 -= 1;
									if (this.board.getCell(this.pigCol1 + 1,
											this.pigRow1) == this.pushTile) {
										if ((this.pigSprite1.getX() != this.pigSprite2
												.getX()
												- this.board.getCellWidth())
												|| (this.pigSprite1.getY() != this.pigSprite2
														.getY())) {
											this.board.setCell(
													this.pigCol1 + 1,
													this.pigRow1, 14);
										}
									}

									if (this.board.getCell(this.pigCol1,
											this.pigRow1) == this.coinTile) {
										this.board.setCell(this.pigCol1,
												this.pigRow1, 1);

										this.bonusSprite1.setPosition(
												this.pigSprite1.getX(),
												this.pigSprite1.getY());
										this.bonusSprite1.setVisible(true);
										this.bonusVisible1 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if ((this.pigCol2 < 6)
									&& (this.board.getCell(this.pigCol2 + 1,
											this.pigRow2) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite2.nextFrame();
									this.pigSprite2
											.move(this.board.getCellWidth() / 3,
													0);
								}
								if (this.pigSprite2.getFrame() == 3)
									this.pigSprite2.setFrame(0);
								if (this.moveSteps == 3) {
									this.pigSprite2.move(1, 0);
									this.pigCol2 += 1;
									if (this.board.getCell(this.pigCol2 - 1,
											this.pigRow2) == this.pushTile) {
										if ((this.pigSprite1.getX() != this.pigSprite2
												.getX()
												- this.board.getCellWidth())
												|| (this.pigSprite1.getY() != this.pigSprite2
														.getY())) {
											this.board.setCell(
													this.pigCol2 - 1,
													this.pigRow2, 14);
										}
									}

									if (this.board.getCell(this.pigCol2,
											this.pigRow2) == this.coinTile) {
										this.board.setCell(this.pigCol2,
												this.pigRow2, 1);

										this.bonusSprite2.setPosition(
												this.pigSprite2.getX(),
												this.pigSprite2.getY());
										this.bonusSprite2.setVisible(true);
										this.bonusVisible2 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if (this.moveSteps >= 3) {
								this.movingLeft = false;
								this.moveSteps = 0;
							}
						} else if (this.movingRight) {
							// Right is the mirror of left: pig 2 moves left and pig 1 moves right.
							this.moveSteps += 1;
							if ((this.pigCol2 > 0)
									&& (this.board.getCell(this.pigCol2 - 1,
											this.pigRow2) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite2.nextFrame();
									this.pigSprite2
											.move(-(this.board.getCellWidth() / 3),
													0);
								}
								if (this.pigSprite2.getFrame() == 3)
									this.pigSprite2.setFrame(0);
								if (this.moveSteps == 3) {
									this.pigSprite2.move(-1, 0);
									this.pigCol2 -= 1;
									if (this.board.getCell(this.pigCol2 + 1,
											this.pigRow2) == this.pushTile) {
										if ((this.pigSprite1.getX() != this.pigSprite2
												.getX()
												+ this.board.getCellWidth())
												|| (this.pigSprite1.getY() != this.pigSprite2
														.getY())) {

											this.board.setCell(
													this.pigCol2 + 1,
													this.pigRow2, 14);
										}
									}

									if (this.board.getCell(this.pigCol2,
											this.pigRow2) == this.coinTile) {
										this.board.setCell(this.pigCol2,
												this.pigRow2, 1);

										this.bonusSprite2.setPosition(
												this.pigSprite2.getX(),
												this.pigSprite2.getY());
										this.bonusSprite2.setVisible(true);
										this.bonusVisible2 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if ((this.pigCol1 < 6)
									&& (this.board.getCell(this.pigCol1 + 1,
											this.pigRow1) <= 1)) {
								if (this.moveQueued > 0) {
									this.pigSprite1.nextFrame();
									this.pigSprite1
											.move(this.board.getCellWidth() / 3,
													0);
								}
								if (this.pigSprite1.getFrame() == 3)
									this.pigSprite1.setFrame(0);
								if (this.moveSteps == 3) {
									this.pigSprite1.move(1, 0);
									this.pigCol1 += 1;
									if (this.board.getCell(this.pigCol1 - 1,
											this.pigRow1) == this.pushTile) {
										if ((this.pigSprite1.getX() != this.pigSprite2
												.getX()
												+ this.board.getCellWidth())
												|| (this.pigSprite1.getY() != this.pigSprite2
														.getY())) {
											this.board.setCell(
													this.pigCol1 - 1,
													this.pigRow1, 14);
										}
									}

									if (this.board.getCell(this.pigCol1,
											this.pigRow1) == this.coinTile) {
										this.board.setCell(this.pigCol1,
												this.pigRow1, 1);

										this.bonusSprite1.setPosition(
												this.pigSprite1.getX(),
												this.pigSprite1.getY());
										this.bonusSprite1.setVisible(true);
										this.bonusVisible1 = true;
										this.score += 10;
										this.timeLeft += 5;
										if (this.timeLeft > 60) {
											this.timeLeft = 60;
										}
									}
								}
							}
							if (this.moveSteps >= 3) {
								this.movingRight = false;
								this.moveSteps = 0;
							}
						}

						// One sub-step per positive moveQueued; it must be raised again before the
						// next sub-step runs.
						this.moveQueued = 0;
					}
				} catch (Exception e) {
				}
				// While idle and no move is under way, both characters loop frames 10-13, one
				// frame each time idleTicks passes 1.
				if ((this.pigsIdle)
						&& (!this.movingUp)
						&& (!this.movingDown)
						&& (!this.movingRight)
						&& (!this.movingLeft)) {
					if (this.idleTicks > 1) {
						if (this.pigSprite1.getFrame() < 9)
							this.pigSprite1.setFrame(10);
						if (this.pigSprite2.getFrame() < 9)
							this.pigSprite2.setFrame(10);
					}
					if (this.idleTicks > 1) {
						this.pigSprite1.nextFrame();
						this.pigSprite2.nextFrame();
						this.idleTicks = 0;
					}
					if (this.pigSprite1.getFrame() == 14)
						this.pigSprite1.setFrame(10);
					if (this.pigSprite2.getFrame() == 14)
						this.pigSprite2.setFrame(10);
				}
				// On key levels, either character on the key cell hides the key and sets one door
				// cell to tile 1 so it can be entered; the check repeats on every pass.
				if ((this.level == 5)
						&& (((this.pigRow1 == this.keyRow) && (this.pigCol1 == this.keyCol)) || ((this.pigRow2 == this.keyRow) && (this.pigCol2 == this.keyCol)))) {
					this.keySprite.setVisible(false);
					this.board.setCell(4, 3, 1);
				}
				if ((this.level == 17)
						&& (((this.pigRow1 == this.keyRow) && (this.pigCol1 == this.keyCol)) || ((this.pigRow2 == this.keyRow) && (this.pigCol2 == this.keyCol)))) {
					this.keySprite.setVisible(false);
					this.board.setCell(2, 4, 1);
				}
				if ((this.level == 18)
						&& (((this.pigRow1 == this.keyRow) && (this.pigCol1 == this.keyCol)) || ((this.pigRow2 == this.keyRow) && (this.pigCol2 == this.keyCol)))) {
					this.keySprite.setVisible(false);
					this.board.setCell(5, 1, 1);
				}
				if ((this.level == 27)
						&& (((this.pigRow1 == this.keyRow) && (this.pigCol1 == this.keyCol)) || ((this.pigRow2 == this.keyRow) && (this.pigCol2 == this.keyCol)))) {
					this.keySprite.setVisible(false);
					this.board.setCell(3, 4, 1);
				}
				// Win test: both sprites overlap non-empty board cells, pig 1's cell is the block
				// tile and pig 2's the goal tile. onTargets and frame 3 then block moves and stop
				// idling.
				if ((this.pigSprite1.collidesWith(this.board, false))
						&& (this.pigSprite2.collidesWith(this.board, false))
						&& (!this.finished)
						&& (this.board.getCell(this.pigCol1, this.pigRow1) == this.blockTile)
						&& (this.board.getCell(this.pigCol2, this.pigRow2) == this.goalTile)) {
					this.onTargets = true;
					this.pigsIdle = false;
					this.pigSprite1.setFrame(3);
					this.pigSprite2.setFrame(3);
				}

				// A positive winDelay starts the win animation and sets finished, which keeps the
				// movement keys blocked.
				if (this.winDelay > 0) {
					this.fading = true;
					repaint();
					this.winDelay = 0;
					this.onTargets = false;
					this.finished = true;
				}

				// The win animation steps frames 3 to 9 each time waitFrames passes 1; at frame 9
				// the thread sleeps 1 s and sets levelComplete, handled at the top of the next
				// pass.
				if (this.fading) {
					if ((this.pigSprite1.getFrame() > 2)
							&& (this.pigSprite1.getFrame() < 10)
							&& (this.waitFrames > 1)) {
						this.pigSprite1.nextFrame();
						this.pigSprite2.nextFrame();
						repaint();
						this.waitFrames = 0;
					}
					if (this.pigSprite1.getFrame() == 9) {
						sleep(1000);
						this.levelComplete = true;
						this.fading = false;
					}
				}
				// Each animated tile steps one frame when its timer is 1. At the top frame the
				// frame field goes back to its base without updating the tile and the timer stays
				// 1, so the next pass goes straight to base + 1.
				if (this.coinFrameTimer == 1) {
					if (this.coinFrame < 3) {
						this.coinFrame += 1;
						this.board.setAnimatedTile(this.coinTile,
								this.coinFrame);
						this.coinFrameTimer = 0;
					} else {
						this.coinFrame = 1;
					}
				}
				if (this.goalFrameTimer == 1) {
					if (this.goalFrame < 7) {
						this.goalFrame += 1;
						this.board.setAnimatedTile(this.goalTile,
								this.goalFrame);
						this.goalFrameTimer = 0;
					} else {
						this.goalFrame = 4;
					}
				}
				if (this.blockFrameTimer == 1) {
					if (this.blockFrame < 10) {
						this.blockFrame += 1;
						this.board.setAnimatedTile(this.blockTile,
								this.blockFrame);
						this.blockFrameTimer = 0;
					} else {
						this.blockFrame = 7;
					}
				}
				if (this.pushFrameTimer == 1) {
					if (this.pushFrame < 13) {
						this.pushFrame += 1;
						this.board.setAnimatedTile(this.pushTile,
								this.pushFrame);
						// The push animation sets its timer to -1 rather than 0 after stepping.
						this.pushFrameTimer = -1;
					} else {
						this.pushFrame = 11;
					}
				}
				// Timeout counts only while playing; it stops input and sets timeoutFlag, which
				// keeps loadLevel from raising the tutorial popups until the reload clears it.
				if ((!this.levelComplete) && (!this.paused) && (!this.fading)
						&& (this.timerActive)) {
					if (this.timeLeft <= 0) {
						this.gameOver = true;
						this.running = false;
						this.timerActive = false;
						this.timeoutFlag = true;
					}
				}
				// reloadTimer reaching 3 reloads the current level with a fresh 60 seconds. It is
				// set outside this loop.
				if ((this.reloadTimer == 3) && (this.level > 0)
						&& (this.level <= 30)) {
					this.timerActive = true;

					this.timeLeft = 60;
					this.gameOver = false;
					this.running = true;
					clearLevelData();
					loadLevel();

					this.reloadTimer = 0;
					this.timeoutFlag = false;
				}
				repaint();
			}
		}
	}

	/**
	 * Called when the canvas leaves the display. In game it saves progress, stops timer and music
	 * and raises the exit prompt, so on return star is needed to play on; on the menu it releases
	 * menu music.
	 */
	public final void hideNotify() {
		try {
			if (this.screen == 12) {
				saveProgress();
				this.running = false;
				this.exitPrompt = true;
				stopTimer();
				if (this.bgMusicPlayer != null) {
					this.bgMusicPlayer.stop();
					this.bgMusicPlayer.deallocate();
					this.bgMusicPlayer = null;
				}
			}
			// menuState 0 makes the next menu paint start menu music again.
			this.menuState = 0;
			if ((this.screen == 7) && (this.menuMusicPlayer != null)) {
				this.menuMusicPlayer.stop();
				this.menuMusicPlayer.deallocate();
				this.menuMusicPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Thread.sleep without a checked exception; an interrupt prints the trace and ends the wait
	 * early.
	 */
	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates "puzzlegame1" when level is above the stored best, then replaces "puzzlegame" with
	 * level for levels 1-29; at level 30 "puzzlegame" ends up deleted, leaving CONTINUE nothing to
	 * load.
	 */
	private void saveProgress() {
		this.store.open("puzzlegame1");

		this.bestLevels = this.store.readAll();
		if (this.bestLevels.size() > 0) {
			// With an empty record bestLevel keeps its previous value, 0 at first.
			this.bestLevel = Integer.parseInt(this.bestLevels.elementAt(0).toString());
		}
		this.store.close();
		// Example: stored best 7 and level 9 deletes the record and writes "9"; level 5 leaves it
		// unchanged.
		if ((this.bestLevel < this.level) && (this.level > 1)) {
			if (this.bestLevels.size() > 0)
				ProgressStore.delete("puzzlegame1");
			this.store.open("puzzlegame1");
			this.store.write(String.valueOf(this.level));
			this.store.close();
		}
		this.store.open("puzzlegame");
		this.savedLevels = this.store.readAll();
		this.store.close();
		// The old record is deleted before writing, so the store holds one value.
		if (this.savedLevels.size() > 0) {
			ProgressStore.delete("puzzlegame");
		}
		if ((this.level > 0) && (this.level <= 29)) {
			this.store.open("puzzlegame");
			this.store.write(String.valueOf(this.level));
			this.store.close();
		}
	}

	/**
	 * Handles held keys on the help screen only: FIRE, 5 or # return to the menu, and down or up
	 * scroll one line within 0 to lineTotal - linesPerPage.
	 */
	protected final void keyRepeated(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (this.screen == 3) {
			if ((gameAction == FIRE) || (keyCode == KEY_NUM5) || (keyCode == KEY_POUND)) {
				this.menuState = 0;
				this.screen = 7;
				repaint();
			}
			if ((gameAction == DOWN) || (keyCode == KEY_NUM8)) {
				if (this.scrollLine < this.lineTotal - this.linesPerPage)
					this.scrollLine += 1;
				repaint();
			}
			if ((gameAction == UP) || (keyCode == KEY_NUM2)) {
				System.out.println("================================" + this.scrollLine);

				if (this.scrollLine > 0) {
					System.out.println("================================");
					this.scrollLine -= 1;
				}
			}
			repaint();
		}
	}

	/**
	 * Handles a key for the current screen: menu navigation, level selection, help and about
	 * scrolling, volume, and in game the moves, restart, pause and leaving. The game thread reads
	 * the flags set here.
	 */
	protected final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (this.screen) {
		// paint normally moves on from screen 1 at once; a key there returns to the menu.
		case 1:
			this.menuState = 0;
			this.screen = 7;
			repaint();
			return;
		case 2:
			// Right goes no higher than the highest unlocked level.
			if ((gameAction == RIGHT) || (keyCode == KEY_NUM6)) {
				if (this.levelSelect < this.level) {
					this.levelSelect += 1;
					// The hand moves one column right while its x is left of the unlock sheet's
					// width, else wraps to column 0 one row down: with a 20 px hand, spacing 35
					// and a 150 px sheet, x goes 20, 55, 90, 125, 160 and then wraps.
					if (this.handSprite.getX() + this.handSprite.getWidth() < this.unlockImage.getWidth()
							+ this.handSprite.getWidth()) {
						this.handSprite.move(this.menuSpacing, 0);
					} else {
						this.handSprite.setPosition(this.handSprite.getWidth(),
								this.handSprite.getY() + getHeight() / 7);
					}
				}
			} else if ((gameAction == LEFT) || (keyCode == KEY_NUM4)) {
				if (this.levelSelect > 1) {
					this.levelSelect -= 1;
					// Left wraps to the right end of the previous row once the hand is within two
					// hand widths of the left edge.
					if (this.handSprite.getX() > 2 * this.handSprite.getWidth()) {
						this.handSprite.move(-this.menuSpacing, 0);
					} else {
						this.handSprite.setPosition(this.menuSpacing * 5 - 5,
								this.handSprite.getY() - getHeight() / 7);
					}
				}
			} else if ((gameAction == DOWN) || (keyCode == KEY_NUM8)) {
				// Down needs the level five ahead to be unlocked: best 8 and selection 3 gives 8 >
				// 7, so the selection becomes 8.
				if (this.level > this.levelSelect + 4) {
					this.levelSelect += 5;
					this.handSprite.setPosition(this.handSprite.getX(),
							this.handSprite.getY() + getHeight() / 7);
				}
			} else if (((gameAction == UP) || (keyCode == KEY_NUM2)) && (this.levelSelect > 5)) {
				this.levelSelect -= 5;
				this.handSprite.setPosition(this.handSprite.getX(),
						this.handSprite.getY() - getHeight() / 7);
			}
			// Keys other than FIRE or 5 stop here, # going back to the menu.
			if ((gameAction != FIRE) && (keyCode != KEY_NUM5)) {
				if (keyCode == KEY_POUND) {
					this.screen = 7;
					this.menuState = 0;
					repaint();
					return;
				}
				break;
			}
			if (!this.running) {
				this.running = true;
			}
			// Starts the chosen level: level takes the selection, music starts and the board is
			// rebuilt.
			this.level = this.levelSelect;
			startMusic();
			loadLevel();
			this.screen = 12;
			repaint();
			return;
		case 7:
			// Up wraps from the first visible item to 6; down wraps from 6 to the first visible
			// item, 1 with CONTINUE and 2 without.
			if ((gameAction != DOWN) && (keyCode != KEY_NUM8)) {
				if ((gameAction == UP) || (keyCode == KEY_NUM2)) {
					this.menuIndex -= 1;
					if (this.continueOffered) {
						if (this.menuIndex <= 0) {
							this.menuIndex = 6;
						}
					} else if (this.menuIndex < 2) {
						this.menuIndex = 6;
					}
				} else if ((gameAction == FIRE) || (keyCode == KEY_NUM5)) {
					// FIRE switches to the screen coded by menuIndex and releases menu music.
					this.screen = this.menuIndex;
					try {
						if (this.menuMusicPlayer != null) {
							this.menuMusicPlayer.stop();
							this.menuMusicPlayer.deallocate();
							this.menuMusicPlayer = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// NEWGAME reads the best level from "puzzlegame1" into level (1 if none) so
					// the select screen knows which levels are open, and builds the lock, hand and
					// unlock sprites it draws.
					if (this.screen == 2) {
						this.levelSelect = 1;

						this.finished = false;
						this.running = true;

						this.levelSelect = 1;

						this.store.open("puzzlegame1");

						this.bestLevels = this.store.readAll();
						if (this.bestLevels.size() > 0) {
							this.level = Integer
									.parseInt(this.bestLevels
											.elementAt(0).toString());
						} else {
							this.level = 1;
						}
						this.store.close();
						try {
							this.graphics
									.drawImage(
											Image.createImage("/helpscreen.png"),
											0, 0, 0);

							this.lockSprite = new Sprite(
									Image.createImage("/lock.png"));

							this.handSprite = new Sprite(
									Image.createImage("/hand.png"));

							this.unlockImage = Image
									.createImage("/unlock.png");

							// The unlock sheet is 5 by 6 frames; the hand starts at column 0 of
							// the first row.
							this.unlockSprite = new Sprite(
									this.unlockImage, this.unlockImage.getWidth() / 5,
									this.unlockImage.getHeight() / 6);
							this.handSprite.setPosition(
									this.handSprite.getWidth(),
									getHeight() / 7 - getHeight() / 20);

							// Column spacing is one unlock frame plus 5 px.
							this.menuSpacing = (this.unlockSprite.getWidth() + 5);
						} catch (Exception e) {
						}
					}
				}

				repaint();
				return;
			}

			this.menuIndex += 1;
			if (this.continueOffered) {
				if (this.menuIndex > 6)
					this.menuIndex = 1;
			} else if (this.menuIndex > 6) {
				this.menuIndex = 2;
			}

			repaint();
			return;
		// Help: FIRE, 5 or # go back to the menu with the text scrolled to the top; up and down
		// move one line within range.
		case 3:
			if ((gameAction == FIRE) || (keyCode == KEY_NUM5) || (keyCode == KEY_POUND)) {
				this.screen = 7;
				this.menuState = 0;
				this.scrollLine = 0;
				repaint();
			}
			if ((gameAction == UP) && (this.linesPerPage * this.scrollLine > 0)) {
				this.scrollLine -= 1;
			} else if ((gameAction == DOWN)
					&& (this.scrollLine < this.lineTotal
							- this.linesPerPage)) {
				this.scrollLine += 1;
			}

			repaint();

			return;
		// Sound: left lowers volume and turns sound off at 0; right raises it up to 5 and turns
		// sound on; existing players get the new level at once.
		case 4:
			if ((gameAction == LEFT) || (keyCode == KEY_NUM4)) {
				if (this.volume > 0) {
					this.volume -= 1;
				}

				if (this.bgMusicPlayer != null) {
					// The volume keys set the level to volume * 10, the level new players start at.
					this.bgVolume.setLevel(this.volume * 10);
				}
				if (this.menuMusicPlayer != null) {

					this.menuVolume.setLevel(this.volume * 10);
				}
				if (this.volume == 0) {
					this.soundOn = false;
				}
			}
			this.screen = 4;

			repaint();
			if ((gameAction == RIGHT) || (keyCode == KEY_NUM6)) {
				if (this.volume < 5) {
					this.volume += 1;
				}
				this.soundOn = true;
				if (this.bgMusicPlayer != null) {
					this.bgVolume.setLevel(this.volume * 10);
				}
				if (this.menuMusicPlayer != null) {

					this.menuVolume.setLevel(this.volume * 10);
				}
			}
			this.screen = 4;

			repaint();
			// FIRE, 5 or # return to the menu.
			if ((keyCode == KEY_POUND) || (gameAction == FIRE) || (keyCode == KEY_NUM5)) {
				this.menuState = 0;
				this.screen = 7;

				repaint();
			}
			break;
		case 5:
			if ((gameAction == FIRE) || (keyCode == KEY_NUM5) || (keyCode == KEY_POUND)) {
				this.screen = 7;
				this.menuState = 0;
				this.scrollLine = 0;
				repaint();
			}
			if ((gameAction == UP) && (this.linesPerPage * this.scrollLine > 0)) {
				this.scrollLine -= 1;
			} else if ((gameAction == DOWN)
					&& (this.scrollLine < this.lineTotal
							- this.linesPerPage)) {
				this.scrollLine += 1;
			}

			repaint();
			return;
		// Game keys act only before the win; each move also needs the game running, no move under
		// way and no game over.
		case 12:
			if ((!this.finished) && (!this.onTargets)) {
				// Up is refused when neither character could go further, or when pig 1 stands on a
				// push tile exactly one cell below pig 2 in the same column.
				if ((gameAction == UP) || (keyCode == KEY_NUM2)) {
					if ((this.running) && (!this.movingUp)
							&& (!this.movingDown) && (!this.movingRight)
							&& (!this.movingLeft)
							&& (!this.gameOver)
							&& ((this.pigRow1 > 0) || (this.pigRow2 < 6))
							&& ((this.board.getCell(this.pigCol1, this.pigRow1) != this.pushTile) || (this.pigSprite1
									.getY() != this.pigSprite2.getY()
									+ this.board.getCellHeight()) || (this.pigSprite1
									.getX() != this.pigSprite2.getX()))) {

						this.pigSprite1.setFrame(0);
						this.pigSprite2.setFrame(0);
						this.moveQueued = 0;
						// Starting a move resets frames and sub-steps; the game thread carries it
						// out.
						this.movingUp = true;
						this.moveSteps = 0;
						this.bonusSprite1.setVisible(false);
						this.bonusSprite2.setVisible(false);
					}
				} else if ((gameAction == DOWN) || (keyCode == KEY_NUM8)) {
					if ((this.running) && (!this.movingUp)
							&& (!this.movingDown) && (!this.movingRight)
							&& (!this.movingLeft)
							&& (!this.gameOver)
							&& ((this.pigRow2 > 0) || (this.pigRow1 < 6))
							&& ((this.board.getCell(this.pigCol2, this.pigRow2) != this.pushTile) || (this.pigSprite1
									.getY() != this.pigSprite2.getY()
									- this.board.getCellHeight()) || (this.pigSprite1
									.getX() != this.pigSprite2.getX()))) {

						this.pigSprite1.setFrame(0);
						this.pigSprite2.setFrame(0);
						this.moveQueued = 0;
						this.movingDown = true;
						this.moveSteps = 0;
						this.bonusSprite1.setVisible(false);
						this.bonusSprite2.setVisible(false);
					}
				} else if ((gameAction == LEFT) || (keyCode == KEY_NUM4)) {
					if ((this.running) && (!this.movingUp)
							&& (!this.movingDown) && (!this.movingRight)
							&& (!this.movingLeft)
							&& (!this.gameOver)
							&& ((this.pigCol1 > 0) || (this.pigCol2 < 6))
							&& ((this.board.getCell(this.pigCol1, this.pigRow1) != this.pushTile) || (this.pigSprite1
									.getX() != this.pigSprite2.getX()
									+ this.board.getCellWidth()) || (this.pigSprite1
									.getY() != this.pigSprite2.getY()))) {

						this.pigSprite1.setFrame(0);
						this.pigSprite2.setFrame(0);
						this.moveQueued = 0;
						this.movingLeft = true;
						this.moveSteps = 0;

						this.bonusSprite1.setVisible(false);
						this.bonusSprite2.setVisible(false);
					}
				} else if ((gameAction == RIGHT) || (keyCode == KEY_NUM6)) {
					if ((this.running) && (!this.movingUp)
							&& (!this.movingDown) && (!this.movingRight)
							&& (!this.movingLeft)
							&& (!this.gameOver)
							&& ((this.pigCol2 > 0) || (this.pigCol1 < 6))
							&& ((this.board.getCell(this.pigCol2, this.pigRow2) != this.pushTile) || (this.pigSprite1
									.getX() != this.pigSprite2.getX()
									- this.board.getCellWidth()) || (this.pigSprite1
									.getY() != this.pigSprite2.getY()))) {

						this.pigSprite1.setFrame(0);
						this.pigSprite2.setFrame(0);
						this.moveQueued = 0;
						this.movingRight = true;
						this.moveSteps = 0;

						this.bonusSprite1.setVisible(false);
						this.bonusSprite2.setVisible(false);
					}

				}

				// FIRE closes both tutorial popups.
				if ((keyCode == KEY_NUM5) || (gameAction == FIRE)) {
					this.popUpTimer1 = 0;
					this.popUp1Shown = false;
					this.popUpSprite1.setVisible(false);
					this.popUpTimer2 = 0;
					this.popUp2Shown = false;
					this.popUpSprite2.setVisible(false);
				}
				// Key 0 restarts the current level: the game thread reloads it, as after a timeout.
				// restartedByKey suppresses its tutorial popups.
				if (keyCode == KEY_NUM0) {
					this.restartedByKey = true;
					if ((this.running) && (this.level > 0)
							&& (this.level <= 30)) {

						this.fading = false;
						this.levelComplete = false;
						this.bonusSprite1.setVisible(false);
						this.bonusSprite2.setVisible(false);
						this.reloadTimer = 3;
					}
				}
			}

			// Star: on the exit prompt it closes the prompt and leaves the game paused, except
			// after the final level; while playing it pauses and releases music and timer; while
			// stopped it resumes both.
			if (keyCode == KEY_STAR) {
				if (this.exitPrompt) {
					this.exitPrompt = false;
					createMusicPlayer();
					if ((this.level >= 30) && (this.levelComplete)) {
						this.paused = false;
						this.running = true;
						resumeMusic();
					} else {
						this.paused = true;
						this.running = false;
					}
				} else if (this.running) {
					if ((this.level <= 30) && (!this.levelComplete)) {
						if (this.bgMusicPlayer != null)
							try {
								this.bgMusicPlayer.stop();
								this.bgMusicPlayer.deallocate();
								this.bgMusicPlayer = null;
							} catch (Exception e) {
							}
						this.paused = true;
						this.running = false;
						stopTimer();
					}
				} else if (!this.running) {
					stopMusic();
					this.menuState = 0;
					createMusicPlayer();
					resumeMusic();
					this.paused = false;
					this.running = true;
					this.exitPrompt = false;
					startTimer();
				}
				repaint();
			}
			// Pound: on the exit prompt it exits; otherwise it leaves for the menu.
			if (keyCode == KEY_POUND) {
				if (this.exitPrompt) {
					exitGame();

					repaint();

					return;
				}
				// After the final level the continue record is deleted and only the best level is
				// updated, so the menu shows no CONTINUE.
				if ((this.level >= 30) && (this.levelComplete)) {
					this.popUpTimer1 = 0;
					this.popUp1Shown = false;
					this.popUpSprite1.setVisible(false);
					this.popUpTimer2 = 0;
					this.popUp2Shown = false;
					this.popUpSprite2.setVisible(false);

					this.continueOffered = false;
					this.running = false;
					this.paused = false;
					stopTimer();

					this.levelSelect = 1;

					this.store.open("puzzlegame");

					this.savedLevels = this.store.readAll();
					this.store.close();
					if (this.savedLevels.size() > 0) {
						ProgressStore.delete("puzzlegame");
					}
					this.store.open("puzzlegame1");

					this.bestLevels = this.store.readAll();
					if (this.bestLevels.size() > 0) {
						this.bestLevel = Integer.parseInt(this.bestLevels.elementAt(0).toString());
					}
					this.store.close();
					if ((this.bestLevel < this.level) && (this.level > 1)) {
						if (this.bestLevels.size() > 0)
							ProgressStore.delete("puzzlegame1");
						this.store.open("puzzlegame1");
						this.store.write(String.valueOf(this.level));
						this.store.close();
					}

					stopMusic();

					this.menuState = 0;
				} else {
					this.popUpTimer1 = 0;
					this.popUp1Shown = false;
					this.popUpSprite1.setVisible(false);
					this.popUpTimer2 = 0;
					this.popUp2Shown = false;
					this.popUpSprite2.setVisible(false);

					this.running = false;
					this.paused = false;
					stopTimer();

					this.levelSelect = 1;

					saveProgress();

					this.store.open("puzzlegame1");

					this.bestLevels = this.store.readAll();
					if (this.bestLevels.size() > 0) {
						this.bestLevel = Integer.parseInt(this.bestLevels.elementAt(0).toString());
					}
					this.store.close();
					if ((this.bestLevel < this.level) && (this.level > 1)) {
						if (this.bestLevels.size() > 0)
							ProgressStore.delete("puzzlegame1");
						this.store.open("puzzlegame1");
						this.store.write(String.valueOf(this.level));
						this.store.close();
					}

					stopMusic();

					this.menuState = 0;

					this.continueOffered = true;
				}

				this.screen = 7;

				repaint();
			}
			break;
		default:
			break;
		}
	}
}

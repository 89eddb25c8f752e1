/*
 * Starts the app once and records each screen shown on the way to the main menu (7), with the time
 * it appeared. It then checks that start sequence, how the menu highlight moves, and the help,
 * about and sound screens. Each test begins at the menu. Menu items 3, 4 and 5 open the screens
 * with the same numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the main menu and the screens it opens: help, sound and about. */
public class MenuTest {
	private static PuzzleCanvas canvas;
	/**
	 * Filled only in start() with each screen change and its time, and read by the first test.
	 */
	private static final List<Integer> screens = new ArrayList<Integer>();
	private static final List<Long> times = new ArrayList<Long>();

	@BeforeClass
	public static void start() {
		canvas = Host.start("memory");
		Host.await("the menu", () -> {
			// await polls every 10 ms, so each change is recorded once, with a time within that
			// step.
			if (screens.isEmpty() || screens.get(screens.size() - 1) != canvas.screen) {
				screens.add(canvas.screen);
				times.add(System.currentTimeMillis());
			}
			return canvas.screen == 7;
		});
	}

	@Before
	public void backToMenu() {
		Host.toMenu(canvas);
	}

	private static int menuIndex() {
		return Host.number(canvas, "menuIndex");
	}

	private static void open(int item) {
		// Presses DOWN until the item is highlighted, then checks that SELECT opened the screen
		// with that number.
		while (menuIndex() != item) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.SELECT);
		assertEquals(item, canvas.screen);
	}

	@Test
	public void startShowsLogoThenSplashThenMenuWithMusic() {
		assertEquals(Arrays.asList(8, 9, 7), screens);
		// Screen 8 lasts at least 1.9 s and screen 9 at least 0.9 s.
		assertTrue(times.get(1) - times.get(0) >= 1900);
		assertTrue(times.get(2) - times.get(1) >= 900);
		Host.await("the menu music", () -> Host.get(canvas, "menuMusicPlayer") != null
				&& ((Player) Host.get(canvas, "menuMusicPlayer")).getState() == Player.STARTED);
	}

	@Test
	public void menuHighlightWrapsOverFiveItemsAndSelectOpensTheItem() {
		List<Integer> seen = new ArrayList<Integer>();
		// From whatever item is highlighted, five DOWN presses visit 2 to 6 once each, so the
		// indexes are sorted before comparing.
		for (int i = 0; i < 5; i++) {
			Host.press(Host.DOWN);
			seen.add(menuIndex());
		}
		Collections.sort(seen);
		assertEquals(Arrays.asList(2, 3, 4, 5, 6), seen);
		while (menuIndex() != 2) {
			Host.press(Host.DOWN);
		}
		// CONTINUE is not offered before a game was left, so up from NEWGAME wraps to EXIT.
		Host.press(Host.UP);
		assertEquals(6, menuIndex());
		Host.press(Host.DOWN);
		assertEquals(2, menuIndex());
		Host.press(Host.DOWN);
		Host.press(Host.SELECT);
		assertEquals(3, canvas.screen);
	}

	@Test
	public void helpShowsItsTextWrappedAndScrollsWithinIt() {
		open(3);
		List<String> lines = Arrays.asList((String[]) Host.get(canvas, "wrappedLines"));
		assertTrue(lines.contains("Keys:"));
		int scrollable = Host.number(canvas, "lineTotal") - Host.number(canvas, "linesPerPage");
		assertTrue(scrollable > 0);
		// Help scrolls on the canvas's own key codes for the UP and DOWN game actions, not on the
		// game's digit keys.
		int up = canvas.getKeyCode(Canvas.UP);
		int down = canvas.getKeyCode(Canvas.DOWN);
		Host.press(up);
		assertEquals(0, Host.number(canvas, "scrollLine"));
		// One press more than the scrollable lines shows that scrolling stops at the last page.
		for (int i = 0; i <= scrollable; i++) {
			Host.press(down);
		}
		assertEquals(scrollable, Host.number(canvas, "scrollLine"));
		Host.press(up);
		assertEquals(scrollable - 1, Host.number(canvas, "scrollLine"));
		Host.press(Host.SELECT);
		assertEquals(7, canvas.screen);
	}

	@Test
	public void aboutShowsItsText() {
		open(5);
		List<String> lines = Arrays.asList((String[]) Host.get(canvas, "wrappedLines"));
		assertTrue(lines.contains("Version 1.0"));
		Host.press(Host.HASH);
		assertEquals(7, canvas.screen);
	}

	/** The width of the volume bar's filled part, on the middle row of the sound screen. */
	private static int bar() {
		int[] pixels = Host.shot(canvas);
		int on = Host.colour("/vol1.png");
		int width = 0;
		for (int x = 0; x < 240; x++) {
			if (pixels[160 * 240 + x] == on) {
				width++;
			}
		}
		return width;
	}

	@Test
	public void soundSetsTheVolumeAndZeroTurnsTheMusicOff() {
		open(4);
		// Volume runs from 0 to 5, so six LEFT presses reach 0 from any level.
		for (int i = 0; i < 6; i++) {
			Host.press(Host.LEFT);
		}
		assertEquals(0, Host.number(canvas, "volume"));
		assertEquals(0, bar());
		Host.press(Host.HASH);
		// HASH leaves the sound screen, and menuState 1 marks the menu again.
		Host.await("the menu", () -> Host.number(canvas, "menuState") == 1);
		assertNull(Host.get(canvas, "menuMusicPlayer"));

		open(4);
		Host.press(Host.RIGHT);
		// Each volume step fills 10 px, so volume 1 draws 10 px and volume 5 draws 50.
		assertEquals(10, bar());
		Host.press(Host.SELECT);
		Host.await("the menu", () -> Host.number(canvas, "menuState") == 1);
		assertEquals(Player.STARTED, ((Player) Host.get(canvas, "menuMusicPlayer")).getState());

		open(4);
		for (int i = 0; i < 6; i++) {
			// From 1, six RIGHT presses stop at the top volume, 5.
			Host.press(Host.RIGHT);
		}
		assertEquals(5, Host.number(canvas, "volume"));
		assertEquals(50, bar());
	}
}

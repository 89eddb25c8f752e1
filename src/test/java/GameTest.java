/*
 * Drives one shared canvas through the level grid and the play screen (12), checking board tiles,
 * animal cells, score, clock and drawn pixels. Each test starts its level through Host.play, which
 * first rewrites the best level record. Level 1 starts with animal 1 at 2,0 and animal 2 at 3,0.
 * Tile 1 is floor and tile 14 blocks a cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The level grid and the levels: moves, coins, push tiles, keys, the clock, restart and pause. */
public class GameTest {
	/**
	 * Started once in start() and reused by every test, along with its app.
	 */
	private static PuzzleCanvas canvas;

	@BeforeClass
	public static void start() {
		canvas = Host.start("memory");
	}

	private static int cell(int col, int row) {
		// TiledLayer returns 0 for an empty cell.
		return ((TiledLayer) Host.get(canvas, "board")).getCell(col, row);
	}

	private static boolean visible(String sprite) {
		return ((Sprite) Host.get(canvas, sprite)).isVisible();
	}

	/** The colour at the centre of the screen, where the game shows its signs. */
	private static int centre() {
		return Host.shot(canvas)[160 * 240 + 120];
	}

	private static int levelSelect() {
		return Host.number(canvas, "levelSelect");
	}

	@Test
	public void levelGridUnlocksUpToTheBestLevelAndStartsTheChosenOne() {
		Host.setRecord("puzzlegame1", 7);
		Host.toMenu(canvas);
		while (Host.number(canvas, "menuIndex") != 2) {
			Host.press(Host.DOWN);
		}
		// SELECT on NEWGAME opens the grid and HASH leaves it, so the menu is shown before the
		// grid is opened again.
		Host.press(Host.SELECT, Host.HASH);
		assertEquals(7, canvas.screen);
		Host.press(Host.SELECT);
		assertEquals(2, canvas.screen);

		int[] pixels = Host.shot(canvas);
		int unlocked = Host.colour("/unlock.png");
		int locked = Host.colour("/lock.png");
		// Slot 1 lies under the hand; the slots' centres are 40 px apart, rows 320 / 7 px apart.
		for (int slot = 1; slot < 30; slot++) {
			// For slot 6 (level 7): x = 40 * 1 + 35 + 17 = 92 and y = 2 * 320 / 7 - 16 + 15 = 91 -
			// 1 = 90.
			int x = 40 * (slot % 5) + 35 + 17;
			int y = (slot / 5 + 1) * 320 / 7 - 16 + 15;
			// Best level 7 unlocks slots 0 to 6, which hold levels 1 to 7.
			assertEquals("slot " + (slot + 1), slot < 7 ? unlocked : locked, pixels[y * 240 + x]);
		}

		// The hand wraps to the next row after the fifth slot, and back.
		Sprite hand = (Sprite) Host.get(canvas, "handSprite");
		Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT);
		// levelSelect counts from 1, so five RIGHT presses go from 1 to 6, the first slot of row
		// two, at x 35.
		assertEquals(6, levelSelect());
		assertEquals(35, hand.getX());
		Host.press(Host.LEFT);
		assertEquals(5, levelSelect());
		assertEquals(195, hand.getX());
		Host.press(Host.RIGHT, Host.RIGHT, Host.RIGHT);
		// RIGHT stops at 7 because level 8 is locked, and DOWN to 12 is refused the same way.
		assertEquals(7, levelSelect());
		Host.press(Host.DOWN);
		assertEquals(7, levelSelect());
		Host.press(Host.UP, Host.LEFT, Host.LEFT);
		// UP from 7 gives 2, LEFT gives 1, and the second LEFT stays at 1.
		assertEquals(1, levelSelect());
		Host.press(Host.DOWN, Host.SELECT);
		assertEquals(12, canvas.screen);
		assertEquals(6, Host.number(canvas, "level"));
	}

	@Test
	public void everyLevelFileFillsTheBoardAndLetsTheAnimalsStandOnTheirStartCells() {
		for (int level = 1; level <= 30; level++) {
			Host.play(canvas, level);
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 7; col++) {
					assertTrue("level " + level, cell(col, row) != 0);
				}
			}
			// With every cell non-zero, a tile of at most 1 means floor under each start cell.
			assertTrue(cell(Host.number(canvas, "pigCol1"), Host.number(canvas, "pigRow1")) <= 1);
			assertTrue(cell(Host.number(canvas, "pigCol2"), Host.number(canvas, "pigRow2")) <= 1);
		}
	}

	@Test
	public void animalsMoveMirroredAndAWinLoadsTheNextLevel() {
		Host.play(canvas, 1);
		assertEquals("2,0 3,0", Host.animals(canvas));
		// Animal 1 moves down while animal 2, mirrored upward, stays on the top row.
		Host.move(canvas, Host.DOWN);
		assertEquals("2,1 3,0", Host.animals(canvas));
		Host.move(canvas, Host.UP);
		assertEquals("2,0 3,1", Host.animals(canvas));
		// From 2,0 3,1: DOWN gives 2,1 3,0, DOWN gives 2,2 3,0, and LEFT sends the animals apart
		// to 1,2 4,0, which completes the level.
		Host.move(canvas, Host.DOWN, Host.DOWN, Host.LEFT);
		assertEquals("1,2 4,0", Host.animals(canvas));
		Host.await("level complete", () -> (Boolean) Host.get(canvas, "levelComplete"));
		assertEquals(Host.colour("/levelcomp.png"), centre());
		Host.await("level 2", () -> Host.number(canvas, "level") == 2
				&& "2,0 3,0".equals(Host.animals(canvas)));
		assertEquals(12, canvas.screen);
	}

	@Test
	public void eachRangeOfLevelsHasItsOwnTilesAndAnimals() {
		String[][] ranges = { { "1", "/Tiles1.png", "/pig1.png" }, { "11", "/Tiles2.png", "/cow1.png" },
				{ "21", "/Tiles3.png", "/sheep1.png" } };
		for (String[] range : ranges) {
			Host.play(canvas, Integer.parseInt(range[0]));
			int[] pixels = Host.shot(canvas);
			TiledLayer board = (TiledLayer) Host.get(canvas, "board");
			Sprite animal = (Sprite) Host.get(canvas, "pigSprite1");
			// Column 5 of the bottom row is floor, the sheet's first frame, in levels 1, 11 and 21
			int floor = (board.getY() + 6 * 24 + 12) * 240 + board.getX() + 5 * 31 + 15;
			assertEquals(Host.colour(range[1]), pixels[floor]);
			assertEquals(Host.colour(range[2]), pixels[(animal.getY() + 22) * 240 + animal.getX() + 17]);
		}
	}

	@Test
	public void coinTurnsToFloorAndAddsScoreAndTimeUpToSixty() {
		Host.play(canvas, 1);
		canvas.timeLeft = 50;
		Host.move(canvas, Host.DOWN);
		assertEquals(1, cell(2, 1));
		assertEquals(10, Host.number(canvas, "score"));
		// A bound rather than an exact value, because the clock may tick while the move runs.
		assertTrue(canvas.timeLeft >= 54);
		assertTrue(canvas.bonusVisible1);
		Sprite bonus = (Sprite) Host.get(canvas, "bonusSprite1");
		int y = bonus.getY();
		Host.await("the bonus sign to rise", () -> bonus.getY() == y - 30);

		canvas.timeLeft = 58;
		// Animal 2 steps down onto a coin at 3,1 while animal 1 returns to the floor at 2,0.
		Host.move(canvas, Host.UP);
		assertEquals("2,0 3,1", Host.animals(canvas));
		assertEquals(20, Host.number(canvas, "score"));
		// From 58 the added time is capped at 60, and 59 allows for one tick.
		assertTrue(canvas.timeLeft == 60 || canvas.timeLeft == 59);
	}

	@Test
	public void pushTileCrumblesBehindAnAnimalAndThenBlocksIt() {
		Host.play(canvas, 1);
		Host.move(canvas, Host.DOWN, Host.DOWN);
		assertEquals(Host.number(canvas, "pushTile"), cell(2, 2));
		Host.move(canvas, Host.RIGHT);
		assertEquals("3,2 2,0", Host.animals(canvas));
		// Stepping off turns the push tile into 14.
		assertEquals(14, cell(2, 2));
		Host.move(canvas, Host.LEFT);
		// LEFT would put animal 1 on the blocked 2,2, so it stays at 3,2 while animal 2 still
		// moves right.
		assertEquals("3,2 3,0", Host.animals(canvas));
	}

	@Test
	public void keyOpensItsCell() {
		Host.play(canvas, 5);
		assertTrue(visible("keySprite"));
		assertEquals(14, cell(4, 3));
		Host.move(canvas, Host.DOWN, Host.DOWN);
		assertEquals("0,2 5,3", Host.animals(canvas));
		Host.await("the key", () -> !visible("keySprite"));
		// Once the key is taken, the closed 14 at 4,3 becomes floor.
		assertEquals(1, cell(4, 3));
	}

	@Test
	public void clockAtZeroShowsTryAgainAndReloadsTheLevel() {
		Host.play(canvas, 1);
		Host.move(canvas, Host.DOWN);
		canvas.timeLeft = 1;
		Host.await("try again", () -> (Boolean) Host.get(canvas, "gameOver"));
		assertEquals(Host.colour("/tryagain.png"), centre());
		Host.await("the reload", () -> "2,0 3,0".equals(Host.animals(canvas)));
		assertFalse((Boolean) Host.get(canvas, "gameOver"));
		assertTrue(canvas.timeLeft >= 59);
	}

	@Test
	public void zeroRestartsTheLevelAsItWas() {
		Host.play(canvas, 1);
		int coin = cell(2, 1);
		canvas.timeLeft = 40;
		// DOWN takes the coin, then RESTART (the 0 key) reloads level 1 with the coin restored and
		// the clock refilled.
		Host.move(canvas, Host.DOWN, Host.RESTART);
		Host.await("the reload", () -> "2,0 3,0".equals(Host.animals(canvas)) && cell(2, 1) == coin);
		assertTrue(canvas.timeLeft >= 59);
	}

	@Test
	public void starPausesAndResumes() throws InterruptedException {
		Host.play(canvas, 1);
		Host.press(Host.STAR);
		assertTrue((Boolean) Host.get(canvas, "paused"));
		assertEquals(Host.colour("/game-paused.png"), centre());
		// Pausing drops the music player, and resuming sets a started one.
		assertNull(Host.get(canvas, "bgMusicPlayer"));
		int time = canvas.timeLeft;
		Host.move(canvas, Host.DOWN);
		Thread.sleep(1000);
		assertEquals(time, canvas.timeLeft);
		assertEquals("2,0 3,0", Host.animals(canvas));

		Host.press(Host.STAR);
		assertFalse((Boolean) Host.get(canvas, "paused"));
		assertEquals(Player.STARTED, ((Player) Host.get(canvas, "bgMusicPlayer")).getState());
		Host.await("the clock", () -> canvas.timeLeft < time);
	}

	@Test
	public void tutorialPopUpsShowAndHide() {
		Host.play(canvas, 2);
		Host.await("pop-up 2", () -> visible("popUpSprite2"));
		Host.await("pop-up 2 to hide", () -> !visible("popUpSprite2"));
		Host.play(canvas, 5);
		Host.await("pop-up 1", () -> visible("popUpSprite1"));
		Host.press(Host.SELECT);
		// The game loop may show the sprite once more if it read the pop-up's timer just before
		// the key reset it, so the test reads what the key leaves: the pop-up no longer shown.
		assertFalse(canvas.popUp1Shown);
	}

	@Test
	public void lastLevelShowsCongratulationsAndLeavesNothingToContinue() {
		Host.play(canvas, 30);
		Host.move(canvas, Host.LEFT, Host.UP, Host.UP, Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN,
				Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT, Host.DOWN);
		Host.await("level complete", () -> (Boolean) Host.get(canvas, "levelComplete"));
		// Pixel 5,5 near the top-left corner lies on the congratulations background.
		assertEquals(Host.colour("/congrtzbg.png"), Host.shot(canvas)[5 * 240 + 5]);
		Host.await("the menu", () -> canvas.screen == 7);
		assertEquals("[]", Host.record("puzzlegame"));
		assertEquals("[30]", Host.record("puzzlegame1"));
		// UP lands on EXIT rather than CONTINUE, as there is nothing to continue.
		Host.press(Host.UP);
		assertEquals(6, Host.number(canvas, "menuIndex"));
	}

	@Test
	public void bestLevelIsReplacedOnlyByAHigherOne() {
		Host.play(canvas, 3);
		// Host.play set the best level to 3, and lowering it to 2 checks that HASH raises it to
		// the level left.
		Host.setRecord("puzzlegame1", 2);
		Host.press(Host.HASH);
		assertEquals("[3]", Host.record("puzzlegame1"));
		assertEquals("[3]", Host.record("puzzlegame"));

		Host.play(canvas, 3);
		Host.setRecord("puzzlegame1", 5);
		// Best level 5 is above 3, so HASH keeps 5 but still records 3 to continue.
		Host.press(Host.HASH);
		assertEquals("[5]", Host.record("puzzlegame1"));
		assertEquals("[3]", Host.record("puzzlegame"));
	}

	@Test
	public void progressStoreKeepsItsRecordsAcrossCloseAndOpen() {
		ProgressStore store = new ProgressStore();
		store.open("test");
		store.write("4");
		store.write("12");
		store.close();
		store.open("test");
		assertEquals(Arrays.asList("4", "12"), store.readAll());
		store.close();
		ProgressStore.delete("test");
		store.open("test");
		// Deleting the store and opening it again gives an empty store.
		assertTrue(store.readAll().isEmpty());
		store.close();
	}
}

/*
 * Wins level 1, moves once in level 2 and leaves with HASH, then checks that both records hold 2
 * and that CONTINUE resumes level 2 with the animals where they were left. It then exits and
 * starts the app again on file-backed stores, and checks that the records still unlock level 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/** Leaving a game with #, continuing it, and the records kept across a restart of the app. */
public class ContinueTest {
	/**
	 * A fresh folder for this class, removed after it, so the stores start empty.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void hashRecordsTheLevelAndTheMenuContinuesItAfterARestartToo() {
		// The host keeps its record stores in files under the user's home.
		System.setProperty("user.home", home.getRoot().getPath());
		PuzzleCanvas canvas = Host.start("file");
		Host.play(canvas, 1);
		Host.move(canvas, Host.DOWN, Host.DOWN, Host.LEFT);
		Host.await("level 2", () -> Host.number(canvas, "level") == 2
				&& "2,0 3,0".equals(Host.animals(canvas)));
		// The animals go from 2,0 3,0 to 1,0 4,0, animal 2 moving opposite to animal 1.
		Host.move(canvas, Host.LEFT);
		Host.press(Host.HASH);
		assertEquals(7, canvas.screen);
		assertEquals("[2]", Host.record("puzzlegame"));
		assertEquals("[2]", Host.record("puzzlegame1"));

		// With a game left, UP from the menu reaches CONTINUE at index 1.
		Host.press(Host.UP);
		assertEquals(1, Host.number(canvas, "menuIndex"));
		Host.press(Host.SELECT);
		assertEquals(12, canvas.screen);
		assertEquals(2, Host.number(canvas, "level"));
		assertEquals("1,0 4,0", Host.animals(canvas));
		int time = canvas.timeLeft;
		Host.await("the clock", () -> canvas.timeLeft < time);

		Host.press(Host.HASH, Host.UP, Host.SELECT);
		Host.await("the app to end", () -> MIDletBridge.getCurrentMIDlet() == null);
		PuzzleCanvas restarted = Host.start("file");
		Host.await("the menu", () -> restarted.screen == 7);
		assertEquals("[2]", Host.record("puzzlegame"));
		// The second RIGHT would reach level 3, which stays locked only if the best level read
		// after the restart is 2.
		Host.press(Host.SELECT, Host.RIGHT, Host.RIGHT);
		assertEquals(2, Host.number(restarted, "levelSelect"));
	}
}

/*
 * Checks how the canvas handles the host pausing, resuming and hiding the app during level 1. A
 * pause and resume leaves one game loop running. Hiding saves the level and shows an exit prompt.
 * STAR turns the prompt into a paused game, and HASH at the prompt ends the app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host sends the app to the background during play. */
public class BackgroundTest {
	private static boolean field(PuzzleCanvas canvas, String name) {
		return (Boolean) Host.get(canvas, name);
	}

	/** Threads running the game's loop. */
	private static long loops() {
		// Counts live threads with PuzzleCanvas.run on their stack, so a second loop started on
		// resume would make the count 2.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().equals("PuzzleCanvas") && frame.getMethodName().equals("run"))).count();
	}

	@Test
	public void hidingSavesAndPromptsStarStaysHashQuits() throws Exception {
		PuzzleCanvas canvas = Host.start("memory");
		Host.play(canvas, 1);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep(500);
		assertEquals(1, loops());
		// hideNotify runs on the host's event thread as the host would call it, and painted()
		// waits for it and its repaint.
		Host.display.callSerially(canvas::hideNotify);
		Host.painted();
		assertTrue(field(canvas, "exitPrompt"));
		assertEquals("[1]", Host.record("puzzlegame"));
		assertNull(Host.get(canvas, "timer"));
		// Row 160, column 120 is the centre of the 240 by 320 screen, where the exit sign is
		// drawn.
		assertEquals(Host.colour("/exit.png"), Host.shot(canvas)[160 * 240 + 120]);

		Host.press(Host.STAR);
		assertFalse(field(canvas, "exitPrompt"));
		assertTrue(field(canvas, "paused"));
		// A move while paused is ignored, so the animals stay on level 1's start cells.
		Host.move(canvas, Host.DOWN);
		assertEquals("2,0 3,0", Host.animals(canvas));

		Host.display.callSerially(canvas::hideNotify);
		Host.press(Host.HASH);
		Host.await("the app to end", () -> MIDletBridge.getCurrentMIDlet() == null);
	}
}

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts TileMidlet in MicroEmulator's headless host, as a phone would, and drives its canvas with
 * the key codes of the game.
 */
final class Host {
	/**
	 * The codes of the phone keys '2', '4', '6', '8', '5', '0', '*' and '#', which in MIDP equal
	 * those characters' codes.
	 */
	static final int UP = 50;
	static final int LEFT = 52;
	static final int RIGHT = 54;
	static final int DOWN = 56;
	static final int SELECT = 53;
	static final int RESTART = 48;
	static final int STAR = 42;
	static final int HASH = 35;

	/** The display of the app last started. */
	static Display display;

	private Host() {
	}

	/**
	 * Starts the MIDlet as the host's own start does and returns its canvas once it is shown.
	 */
	static PuzzleCanvas start(String rms) {
		// Kept so a second start does not return the app left over from an earlier one.
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		// The canvas is cast to the test's own PuzzleCanvas class, which only holds when both are
		// loaded by the same class loader. The device size, 240 × 320, fixes every pixel index the
		// tests use.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--resizableDevice",
				"240", "320", "TileMidlet" });
		// The MIDlet is current before its canvas is shown, so the wait also checks the canvas.
		await("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null
				&& MIDletBridge.getCurrentMIDlet() != old
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof PuzzleCanvas);
		display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		return (PuzzleCanvas) display.getCurrent();
	}

	/**
	 * Waits until the host has handled the events given to it and painted the repaints that they
	 * asked for, or the app has ended: its event thread serves them in order, so twice in a row is
	 * enough.
	 */
	static void painted() {
		for (int i = 0; i < 2; i++) {
			// An array, because the lambda cannot assign a local variable.
			boolean[] done = new boolean[1];
			display.callSerially(() -> done[0] = true);
			await("the host to paint", () -> done[0] || MIDletBridge.getCurrentMIDlet() == null);
		}
	}

	/** Paints the current screen into an image on the host's event thread and returns its pixels. */
	static int[] shot(PuzzleCanvas canvas) {
		Image image = Image.createImage(240, 320);
		boolean[] done = new boolean[1];
		display.callSerially(() -> {
			// Painting on the event thread keeps the shot in order with the key events already
			// given to the host.
			canvas.paint(image.getGraphics());
			done[0] = true;
		});
		await("the screen to be painted", () -> done[0]);
		int[] pixels = new int[240 * 320];
		// The scan length is 240, so pixel (x, y) sits at y * 240 + x in every index the tests
		// compute.
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/** The flat colour of a placeholder image. */
	static int colour(String name) {
		try {
			int[] pixel = new int[1];
			// Only the top-left pixel is read, which is enough for an image of one flat colour.
			Image.createImage(name).getRGB(pixel, 0, 1, 0, 0, 1, 1);
			return pixel[0];
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opening creates a missing store, so an absent record reads as "[]". Vector.toString gives
	 * the "[2]" form.
	 */
	static String record(String name) {
		ProgressStore store = new ProgressStore();
		store.open(name);
		String records = store.readAll().toString();
		store.close();
		return records;
	}

	static void setRecord(String name, int value) {
		ProgressStore store = new ProgressStore();
		// Deleting first leaves this value as the store's only record. A plain write would be read
		// after the earlier ones.
		ProgressStore.delete(name);
		store.open(name);
		store.write(String.valueOf(value));
		store.close();
	}

	static void await(String what, BooleanSupplier condition) {
		// The wait is capped at 15 s. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads one of the canvas's private fields. */
	static Object get(Object target, String name) {
		try {
			// getDeclaredField finds only fields declared on the target's own class, not inherited
			// ones.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int number(PuzzleCanvas canvas, String name) {
		return ((Integer) get(canvas, name)).intValue();
	}

	/** The cells (col, row) of animal 1 and animal 2. */
	static String animals(PuzzleCanvas canvas) {
		return number(canvas, "pigCol1") + "," + number(canvas, "pigRow1") + " "
				+ number(canvas, "pigCol2") + "," + number(canvas, "pigRow2");
	}

	/** Presses the keys through the host, which hands them to the canvas on its event thread. */
	static void press(int... keys) {
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			access.keyPressed(key);
			access.keyReleased(key);
		}
		painted();
	}

	/** Presses each key in turn and lets its move finish before the next one. */
	static void move(PuzzleCanvas canvas, int... keys) {
		for (int key : keys) {
			press(key);
			// A move runs over several frames, so the next key waits until all four moving flags
			// clear.
			await("the move to finish", () -> !canvas.movingUp && !canvas.movingDown
					&& !canvas.movingLeft && !canvas.movingRight);
		}
	}

	static void toMenu(PuzzleCanvas canvas) {
		// Already on the menu, # is not pressed.
		if (canvas.screen != 7) {
			press(HASH);
		}
		await("the menu", () -> canvas.screen == 7);
	}

	/**
	 * Makes the given level the best reached, then starts it from NEWGAME and the level grid.
	 */
	static void play(PuzzleCanvas canvas, int level) {
		// Writing the level as the best reached unlocks it in the grid.
		setRecord("puzzlegame1", level);
		toMenu(canvas);
		// Item 2 is NEWGAME.
		while (number(canvas, "menuIndex") != 2) {
			press(DOWN);
		}
		press(SELECT);
		// One DOWN per full row of five. For level 12, i takes 5 and 10, giving two rows, then (12
		// - 1) % 5 = 1 step right.
		for (int i = 5; i < level; i += 5) {
			press(DOWN);
		}
		for (int i = 0; i < (level - 1) % 5; i++) {
			press(RIGHT);
		}
		press(SELECT);
		await("level " + level, () -> canvas.screen == 12 && number(canvas, "level") == level);
	}
}

/*
 * Opens the menu, moves UP to EXIT and selects it, then waits for the MIDlet to end.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitDestroysTheMidlet() {
		PuzzleCanvas canvas = Host.start("memory");
		Host.toMenu(canvas);
		Host.press(Host.UP);
		Host.press(Host.SELECT);
		Host.await("the app to end", () -> MIDletBridge.getCurrentMIDlet() == null);
	}
}

/*
 * Checks that asking for a window's place and size a second time, after the frame's bounds were
 * changed directly, brings the frame back to the requested rectangle.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import org.junit.Test;

/** SYS_SETWINDOWPOS's UI calls, on the window as KInt creates it, after the user moved it. */
public class WindowTest {

	/**
	 * Polls up to 100 times at 50 ms each, about five seconds, and returns quietly on timeout, so
	 * only the assertion reports a mismatch.
	 */
	private static void await(Frame frame, int x, int y, int w, int h) throws Exception {
		for (int i = 0; i < 100 && !frame.getBounds().equals(new java.awt.Rectangle(x, y, w, h)); i++)
			Thread.sleep(50);
	}

	@Test
	public void placeAndSizeAreSetAgainAfterTheUserChangedThem() throws Exception {
		UI.initScreen();
		UI.createWindow();
		Frame frame = Frame.getFrames()[0];
		UI.setLocation(100, 90);
		UI.setSize(300, 200);
		await(frame, 100, 90, 300, 200);
		// Plays the user moving and resizing the window by hand.
		frame.setBounds(300, 310, 350, 250);
		await(frame, 300, 310, 350, 250);
		UI.setLocation(100, 90);
		UI.setSize(300, 200);
		await(frame, 100, 90, 300, 200);
		assertEquals(new java.awt.Rectangle(100, 90, 300, 200), frame.getBounds());
		frame.setVisible(false);
	}
}

/*
 * Drives KInt through the window system with xdotool and checks the records the child image
 * appends to OUT for each event. Each test first calls start, which waits for the first idle
 * record and then activates the titled window, so that keys and clicks reach KInt. It then sends
 * input, waits for the records that input should cause, and kills the child or awaits its exit.
 * Finally it compares event codes and first parameters, or the log text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Keys, mouse and the window manager's events, sent by xdotool to KInt in a child JVM. */
public class InputTest {

	/**
	 * This is a regular expression for xdotool's name search, anchored so only a window titled
	 * exactly "Input test" matches.
	 */
	private static final String TITLE = "^Input test$";

	/** Starts an image that records every event, in a titled window, and activates it. */
	private static Ke.Run start(Ke ke, String... flags) throws Exception {
		int title = ke.str("Input test");
		// The BEGIN_STARTUP handler (event 72) sets the title from reg 60 with function 31, then
		// the place and size 100, 100, 300, 200 in regs 60 to 48 with function 43.
		ke.on(72).b(239, 0).d(60, title).sys(31).d(60, 100).d(56, 100).d(52, 300).d(48, 200).sys(43).ret(0);
		Ke.Run run = ke.run(flags);
		assertNotNull(run.await(112));
		Ke.xdotool("search", "--sync", "--name", TITLE, "windowactivate", "--sync");
		return run;
	}

	private static String window() throws Exception {
		// xdotool prints the id and a newline; trimming leaves the id, or an empty string when no
		// window matches.
		return Ke.xdotool("search", "--name", TITLE).trim();
	}

	/** Events and their first parameter, of the kinds given, in order. */
	private static int[] events(Ke.Run run, int... kinds) throws Exception {
		List<int[]> records = run.records();
		records.removeIf(r -> java.util.Arrays.stream(kinds).noneMatch(k -> k == r[0]));
		// Each kept record gives two numbers, its event code and reg 60, so pressing a yields
		// pairs such as 64, 65.
		return records.stream().flatMapToInt(r -> java.util.stream.IntStream.of(r[0], r[6])).toArray();
	}

	@Test
	public void keysAndTypedCharacters() throws Exception {
		Ke.Run run = start(new Ke());
		Ke.xdotool("key", "--delay", "100", "a", "Delete", "minus", "period", "equal", "slash");
		// The fifth event 100 is the release of slash, the last key other than a; the pause lets
		// any later record reach OUT before the exact comparison.
		assertNotNull(run.await(100, 5));
		Thread.sleep(300);
		run.kill();
		// minus, period, equals and slash get the program's codes; minus and period are not K_INS and K_DEL
		assertArrayEquals(new int[] {64, 65, 104, 'a', 68, 65, 96, 46, 100, 46, 96, 189, 104, '-', 100, 189, 96, 190, 104, '.', 100, 190,
			96, 187, 104, '=', 100, 187, 96, 191, 104, '/', 100, 191}, events(run, 64, 68, 96, 100, 104));
	}

	@Test
	public void mouseButtonsAndMoves() throws Exception {
		Ke.Run run = start(new Ke());
		Ke.xdotool("mousemove", "--window", window(), "50", "40", "sleep", "0.2", "click", "1", "click", "6", "click", "9",
			"mousedown", "1", "mousemove_relative", "5", "5", "sleep", "0.2", "mouseup", "1");
		assertNotNull(run.await(100, 4));
		Thread.sleep(300);
		run.kill();
		List<int[]> records = run.records();
		records.removeIf(r -> r[0] != 92 && r[0] != 96 && r[0] != 100);
		int[] move = records.get(0);
		assertEquals(92, move[0]);
		int[] down = records.stream().filter(r -> r[0] == 96).findFirst().get();
		// The press carries the button in reg 60, 1 in reg 56, and in reg 52 the preceding move's
		// reg 56 in the high half and reg 60 in the low.
		assertArrayEquals(new int[] {1, 1, move[7] << 16 | move[6]}, new int[] {down[6], down[7], down[8]});
		// Buttons 1, 6 and 9 give 1, 0x8001 and 0x8002 on press and release; the final mousedown
		// and mouseup of button 1 give 1 again.
		assertArrayEquals(new int[] {96, 1, 100, 1, 96, 0x8001, 100, 0x8001, 96, 0x8002, 100, 0x8002, 96, 1, 100, 1}, events(run, 96, 100));
		assertTrue(records.stream().anyMatch(r -> r[0] == 92 && r[8] == 1));	// a drag, button 1 held
	}

	@Test
	public void windowMoveSizeHideAndClose() throws Exception {
		Ke ke = new Ke();
		// The ask handler (event 120) loads the count at 0x1500 into reg 56, adds 1, stores it and
		// compares it with 2; after recording, the branch skips the three words of ret(0) once the
		// count reaches 2, so the first ask returns 0 and the second 1.
		ke.on(120).op(0x9A38, 0x1500, 0, 0xCB38, 1, 0, 0xA638, 0x1500, 0, 0xE338, 2, 0);	// count the asks
		ke.record().op(0xE803).ret(0).ret(1);						// keep, then quit
		Ke.Run run = start(ke);
		String id = window();
		Ke.xdotool("windowmove", id, "200", "150");
		assertNotNull(run.await(84));
		Ke.xdotool("windowsize", id, "400", "300");
		assertNotNull(run.await(rec -> rec[0] == 88 && rec[6] >= 400 && rec[7] >= 300, 1));
		Ke.xdotool("windowminimize", "--sync", id);
		assertNotNull(run.await(80));
		Ke.xdotool("windowactivate", "--sync", id);
		assertNotNull(run.await(80, 2));
		Ke.xdotool("key", "alt+F4");
		assertNotNull(run.await(120));
		Thread.sleep(500);
		// The first ask returned 0, so the window must still exist half a second later; the second
		// alt+F4 gets 1 and KInt exits with 0.
		assertFalse(window().isEmpty());
		Ke.xdotool("windowactivate", "--sync", id);
		Ke.xdotool("key", "alt+F4");
		assertEquals(0, run.exit());
		assertArrayEquals(new int[] {80, 1, 80, 0, 120, 0, 120, 0, 124, 0}, events(run, 80, 120, 124));
	}

	@Test
	public void debugOnKeyTypedFAndISwitchTheLogLevel() throws Exception {
		Ke.Run run = start(new Ke(), "-debugOnKey");
		assertFalse(run.text("jkint.log").contains("INFO:"));
		Ke.xdotool("key", "F");
		assertTrue(run.awaitLog("FINE: keEvent thread is"));
		Ke.xdotool("key", "I");
		assertNotNull(run.await(68, 2));
		int before = run.text("jkint.log").length();
		Ke.xdotool("key", "a");
		assertNotNull(run.await(68, 3));
		run.kill();
		String after = run.text("jkint.log").substring(before);
		assertTrue(after.contains("INFO: Calling KEEVENT_ALPHAKEY_UP"));
		assertFalse(after.contains("FINE:"));
	}
}

/*
 * Each test writes a small image with Ke, runs KInt on it in a child JVM and judges the outcome
 * from recorded registers, the log, xdotool's window search or a screen capture. Drawing tests
 * build on onTimer, so their code runs on the first timer tick after startup. After the last
 * record they sleep so the drawing reaches the screen before Ke.pixels counts colours. Colours go
 * through Ke.bgr because images give BGR while the capture reads RGB.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** KInt run in a child JVM on small images, under the display: start, events, window and drawing. */
public class ScreenTest {

	/** An image whose END_STARTUP starts a 500 ms timer; the caller writes the TIMER handler. */
	private static Ke onTimer() throws Exception {
		Ke ke = new Ke();
		ke.on(76).d(60, 500).sys(72).ret(0);
		return ke.on(108).sys(73);
	}

	@Test
	public void startsTheStandInImage() throws Exception {
		File dir = Files.createTempDirectory("kint").toFile();
		Process gen = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInGame.java",
			new File(dir, "MAIN.KE").getPath()).inheritIO().start();
		assertEquals(0, gen.waitFor());
		Ke.Run run = new Ke.Run(dir, "-info", "MAIN.KE");
		assertTrue(run.awaitLog("SYS_TEXT"));
		run.kill();
		String log = run.text("jkint.log");
		assertTrue(log.indexOf("SYS_SETPGMTITLE") < log.indexOf("SYS_RECTSOLID"));
	}

	@Test
	public void eventLifeCycleEndsWithShutDownAndExitZero() throws Exception {
		Ke ke = new Ke();
		// Every idle records, then returns 1 while reg 60 is not 2; at 2 the branch skips ret(1),
		// sets word 142 to 0 and ends with 0xFE02, after which exit code 0 is expected.
		ke.on(112).op(0xE33C, 2, 0).record().op(0xE803).ret(1).w(142, 0).op(0xFE02);	// IDLE: 1 until count 2, then exit
		Ke.Run run = ke.run();
		assertEquals(0, run.exit());
		List<int[]> records = run.records();
		// nothing runs before BEGIN_STARTUP, END_STARTUP and the first IDLE: the program is not ready
		assertArrayEquals(new int[] {72, 76, 112}, records.stream().limit(3).mapToInt(r -> r[0]).toArray());
		records.removeIf(r -> r[0] != 112 && r[0] != 124);
		// the count restarts at 0 after each burst of window events, so only the last run is fixed
		int[] counts = records.stream().mapToInt(r -> r[0] == 124 ? -1 : r[6]).toArray();
		assertArrayEquals(new int[] {0, 1, 2, -1}, Arrays.copyOfRange(counts, counts.length - 4, counts.length));
	}

	@Test
	public void windowTitlePlaceAndSizes() throws Exception {
		Ke ke = new Ke();
		int title = ke.str("Window test");
		ke.on(72).d(60, title).sys(31).d(60, 50).d(56, 60).d(52, 320).d(48, 240).sys(43).ret(0);
		// The three records come in the order of functions 42, 44 and 46, so the first three event
		// 76 records are the place, the view and the screen.
		ke.on(76).w(142, 1).sys(30).sys(42).record().sys(44).record().sys(46).record().ret(0);
		Ke.Run run = ke.run();
		int[] pos = run.await(76, 1);
		int[] view = run.await(76, 2);
		int[] screen = run.await(76, 3);
		String found = Ke.xdotool("search", "--name", "^Window test$");
		run.kill();
		assertTrue(found.matches("\\d+\n"));
		assertArrayEquals(new int[] {50, 60, 320, 240}, new int[] {pos[6], pos[7], pos[8], pos[9]});
		// The view must be no larger than the 320 by 240 window and smaller by less than 70 in
		// each direction.
		assertTrue(view[1] > 250 && view[1] <= 320 && view[2] > 170 && view[2] <= 240);
		assertArrayEquals(new int[] {1280, 1024, 4}, new int[] {screen[1], screen[2], screen[3]});
	}

	/** Each shape is flushed alone, so each one's own area must reach the window. */
	private static Ke shapes() throws Exception {
		Ke ke = onTimer();
		int points = ke.data;
		ke.data += 8;
		// Points pack y in the high half and x in the low, so these are (20, 50) and (200, 50).
		ke.dword(points, 50 << 16 | 20);
		ke.dword(points + 4, 50 << 16 | 200);
		// The box from (10, 10) to (30, 30) gives 20 × 20 = 400 blue pixels.
		ke.d(60, 0).d(56, Ke.bgr(0x0000FE)).w(142, 10).w(140, 10).w(138, 30).w(136, 30).sys(49).sys(47);
		// The 300 green pixels match the border of (20, 100) to (120, 150) with both ends
		// included: 2 × 101 + 2 × 49.
		ke.d(52, Ke.bgr(0x00FE00)).w(142, 20).w(140, 100).w(138, 120).w(136, 150).sys(50).sys(47);
		// Only words 142 and 138 change, so this box spans (150, 100) to (200, 150): 51 × 51 =
		// 2601, that is 200 magenta border and 49 × 49 = 2401 red inside.
		ke.d(56, Ke.bgr(0xFE0000)).d(52, Ke.bgr(0xFE00FE)).w(142, 150).w(138, 200).sys(48).sys(47);
		// Joining (20, 50) to (200, 50) gives 200 − 20 + 1 = 181 yellow pixels.
		ke.d(52, Ke.bgr(0xFEFE00)).w(142, 2).b(239, 0).d(56, points).sys(51).sys(47);
		// One cyan pixel at (5, 5); function 53 then leaves its BGR value in reg 56, which the
		// record checks.
		ke.d(56, Ke.bgr(0x00FEFE)).w(142, 5).w(140, 5).sys(52).sys(53);
		return ke.record().ret(0);
	}

	@Test
	public void shapesReachTheWindowInBothModes() throws Exception {
		for (String mode : new String[] {"-info", "-directdraw"}) {
			Ke.Run run = shapes().run(mode);
			int[] rec = run.await(108);
			Thread.sleep(500);
			int[] counts = Ke.pixels(0x0000FE, 0x00FE00, 0xFE0000, 0xFE00FE, 0xFEFE00, 0x00FEFE);
			run.kill();
			assertArrayEquals(mode, new int[] {400, 300, 2401, 200, 181, 1}, counts);
			assertEquals(Ke.bgr(0x00FEFE), rec[7]);
		}
	}

	@Test
	public void textFitsDrawsOpaqueOrTransparentAndRestoresItsState() throws Exception {
		Ke ke = onTimer();
		int hello = ke.str("Hello");
		// The fitted font's handle in word 142 is stored at 0x1500 across the record and loaded
		// back before function 59 releases it.
		ke.b(239, 0).d(56, hello).w(142, 200).w(140, 40).w(138, 0).sys(58);		// fit
		ke.op(0xA58E, 0x1500, 0).record().op(0x998E, 0x1500, 0).sys(59);		// record, release
		ke.b(239, 0).d(56, hello).w(142, 200).w(140, 40).w(138, 0).sys(58);		// the same handle again
		ke.op(0xA58E, 0x1500, 0).record().op(0x998E, 0x1500, 0);
		ke.d(52, Ke.bgr(0x0000FE)).d(56, Ke.bgr(0x00FE00)).sys(61);			// opaque
		// Function 60 saves the state before red on transparent (-1) is set; function 63 restores
		// blue on green for the second draw.
		ke.sys(60).d(52, Ke.bgr(0xFE0000)).d(56, -1).sys(61);				// save; transparent
		ke.d(60, 0).d(56, hello).w(142, 10).w(140, 100).sys(62).sys(63);		// draw; restore
		ke.d(56, hello).w(142, 10).w(140, 10).sys(62).b(239, 0).sys(57).record().ret(0);	// opaque; size
		Ke.Run run = ke.run();
		int[] size = run.await(108, 3);
		Thread.sleep(500);
		int[] counts = Ke.pixels(0x0000FE, 0x00FE00, 0xFE0000);
		int text = counts[0];
		int back = counts[1];
		int transparent = counts[2];
		run.kill();
		int[] font = run.await(108, 1);
		assertEquals(font[1], run.await(108, 2)[1]);
		assertEquals(font[2], size[2]);
		assertTrue(size[1] > 0 && font[2] < 40 && font[3] < font[2]);
		assertTrue(text > 0 && back > 0 && transparent > 0);
		// The opaque draw covers exactly the reported width by height, shared between blue text
		// and green background.
		assertEquals(size[1] * size[2], text + back);
	}

	@Test
	public void bitmapsLoadDrawStretchAndMask() throws Exception {
		int p = 0x1234FE;
		int m = 0xFE4321;
		Ke ke = onTimer();
		int pic = ke.str("pic");
		ke.w(142, 10).w(140, 7).sys(32).sys(35).sys(33).record();			// create, size, delete
		ke.b(239, 0).b(238, 2).d(60, pic).sys(39);					// load IMAGES/PIC
		ke.d(56, 0).op(0x2F3C, 0x38).w(142, 10).w(140, 10).w(138, 0).w(136, 0).w(134, 4).w(132, 4).sys(36);
		ke.w(142, 50).w(130, 8).w(128, 8).sys(37);					// stretched to 8 x 8
		ke.d(60, pic).w(142, 0).w(140, 0).sys(40);					// masked at (0, 0)
		ke.d(56, 0).op(0x2F3C, 0x38).w(142, 100).w(140, 10).sys(38).ret(0);
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			image.setRGB(i % 4, i / 4, i == 0 ? m : p);
		byte[] rows = new byte[52];
		for (int i = 0; i < 16; i++)
			Mem.SETMEMD(rows, 3 * i, i == 12 ? m : p);
		new File(ke.dir, "IMAGES").mkdir();
		ImageIO.write(image, "png", new File(ke.dir, "IMAGES/PIC.PNG"));
		Files.write(new File(ke.dir, "IMAGES/PIC.BMP").toPath(), Ke.bmp(24, 4, 4, new int[0], rows));
		for (String flag : new String[] {"-info", "-png"}) {
			Ke.Run run = ke.run(flag);
			int[] size = run.await(108);
			Thread.sleep(500);
			int[] counts = Ke.pixels(p, m);
			run.kill();
			assertArrayEquals(new int[] {10, 7}, new int[] {size[1], size[2]});
			assertArrayEquals(flag, new int[] {90, 5}, counts);
		}
	}

	@Test
	public void timerTicksAtItsPeriodUntilStopped() throws Exception {
		Ke ke = new Ke();
		ke.on(76).d(60, 200).sys(72).ret(0);
		ke.on(108).sys(20).record().op(0x9A38, 0x1500, 0, 0xCB38, 1, 0, 0xA638, 0x1500, 0);	// count the ticks
		// Each tick records the time from function 20 in reg 60 and counts at 0x1500; only at the
		// third does the branch not skip function 73, the timer stop.
		ke.op(0xE338, 3, 0, 0xEA01).sys(73).ret(0);						// stop at 3
		Ke.Run run = ke.run();
		run.await(108, 3);
		// 800 ms is four periods, so a timer still running would add records.
		Thread.sleep(800);
		run.kill();
		List<int[]> ticks = run.records();
		ticks.removeIf(r -> r[0] != 108);
		assertEquals(3, ticks.size());
		assertTrue(ticks.get(2)[6] - ticks.get(1)[6] >= 150);
	}

	@Test
	public void messageBoxBlocksUntilOk() throws Exception {
		Ke ke = onTimer();
		ke.d(60, ke.str("Hello box")).sys(79).record().ret(0);
		Ke.Run run = ke.run();
		Ke.xdotool("search", "--sync", "--name", "KInt Debug Message", "windowactivate", "--sync", "sleep", "0.5");
		Thread.sleep(500);
		// The record follows function 79 in the same handler, so no event 108 record may exist
		// while the box is open.
		assertTrue(run.records().stream().noneMatch(r -> r[0] == 108));
		Ke.xdotool("key", "Return");
		int[] rec = run.await(108);
		run.kill();
		assertTrue(rec != null);
	}
}

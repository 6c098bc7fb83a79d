/*
 * Builds an image whose first timer tick opens a print job, records the values the start call
 * leaves in regs 60 to 48, and records a positive text size. It then prints a text line, a line
 * and a bitmap on one page and ends the job. The test accepts the print dialog with Return and
 * polls the printer's PDF folders with pdftotext until the text appears.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Printing to the machine's printer (a cups-pdf queue in CI), read back with pdftotext. */
public class PrintTest {

	/** The PDFs the printer has written since the time given. */
	private static List<File> pdfs(long since) {
		List<File> found = new ArrayList<>();
		for (String dir : new String[] {System.getProperty("user.home") + "/PDF", "/var/spool/cups-pdf/ANONYMOUS"}) {
			// listFiles gives null for a folder that does not exist, which the loop treats as
			// empty, so either folder may be absent.
			File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".pdf"));
			for (File f : files == null ? new File[0] : files)
				if (f.lastModified() >= since)
					found.add(f);
		}
		return found;
	}

	@Test
	public void printsTextLinesAndBitmapOnAPage() throws Exception {
		Ke ke = new Ke();
		int text = ke.str("Printed by KInt");
		int points = ke.data;
		ke.data += 16;
		ke.dword(points, 100);
		ke.dword(points + 4, 300);
		ke.dword(points + 8, 400);
		ke.dword(points + 12, 300);
		ke.on(76).d(60, 500).sys(72).ret(0);
		ke.on(108).sys(73).b(239, 0).d(56, text).w(142, 300).w(140, 40).w(138, 0).sys(58);	// font
		ke.op(0xA58E, 0x1500, 0).sys(12).record().sys(13).op(0x998A, 0x1500, 0);		// start, page
		ke.b(239, 0).d(56, text).sys(75).record();						// text size
		ke.b(239, 0).d(56, text).d(52, 0).d(48, 100).d(44, 100).sys(76);			// text
		ke.d(52, 0).w(142, 2).d(56, points).sys(78);						// line
		ke.w(142, 20).w(140, 20).sys(32).op(0x2F3C, 0x38);					// bitmap
		ke.d(76, 100).d(72, 400).d(44, 40).d(40, 40).d(68, 0).d(64, 0).d(52, 20).d(48, 20).sys(77);
		ke.sys(14).sys(15).record().ret(0);							// end page, stop
		// Rounding the start time down to a whole second keeps a PDF whose modification time is
		// stored in whole seconds counted as new.
		long since = System.currentTimeMillis() / 1000 * 1000;
		Ke.Run run = ke.run();
		Ke.xdotool("search", "--sync", "--name", "^Print$", "windowactivate", "--sync", "sleep", "1");
		Ke.xdotool("key", "Return");
		int[] start = run.await(108, 1);
		int[] size = run.await(108, 2);
		assertNotNull(run.await(108, 3));
		assertArrayEquals(new int[] {1, 72}, new int[] {start[6], start[9]});
		assertTrue(start[7] > 500 && start[8] > 700 && size[6] > 0 && size[7] > 0);
		String printed = "";
		// Up to 100 polls 100 ms apart, about 10 s; each pass appends every PDF's text again,
		// which is harmless since only containment is checked.
		for (int i = 0; i < 100 && !printed.contains("Printed by KInt"); i++) {
			Thread.sleep(100);
			for (File pdf : pdfs(since)) {
				Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
				printed += new String(p.getInputStream().readAllBytes());
			}
		}
		run.kill();
		assertTrue(printed, printed.contains("Printed by KInt"));
	}
}

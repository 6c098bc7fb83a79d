/*
 * Runs KInt in a child JVM from the target folder with only command-line arguments and checks its
 * exit code and stdout.txt. It covers the -version listing and two TESTS checks. It also checks
 * exit code 255 with its message for two image names, a broken magic and a newer format version.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The command line: -version, TESTS, and the image loads KInt refuses. */
public class KIntTest {

	@Test
	public void versionPrintsEveryFilesId() throws Exception {
		Ke.Run run = new Ke.Run(new java.io.File("target"), "-version");
		assertEquals(0, run.exit());
		// A negative limit keeps a trailing empty piece, so pieces minus one counts every "$Id: "
		// marker, even one at the very end.
		assertEquals(22, run.text("stdout.txt").split("\\$Id: ", -1).length - 1);
	}

	@Test
	public void testsModeRunsTheNamedCheck() throws Exception {
		Ke.Run run = new Ke.Run(new java.io.File("target"), "TESTS", "SIGNEDBYTEADD");
		assertEquals(0, run.exit());
		String out = run.text("stdout.txt");
		assertTrue(out, out.contains("doing -1 + 1\nsigned add 0\nunsigned add byte 0\nunsigned add short 256\n"));
		run = new Ke.Run(new java.io.File("target"), "TESTS", "OTHERS");
		assertEquals(0, run.exit());
		assertTrue(run.text("stdout.txt").contains("reg is 254"));
	}

	@Test
	public void refusesTwoNamesNonKeAndNewerVersion() throws Exception {
		Ke ke = new Ke();
		Ke.Run run = new Ke.Run(new java.io.File("target"), "A.KE", "B.KE");
		assertEquals(255, run.exit());
		assertTrue(run.text("stdout.txt").contains("Usage: KInt"));
		ke.image[0] = 'X';
		run = ke.run();
		assertEquals(255, run.exit());
		assertTrue(run.text("stdout.txt").contains("Error: Not a .KE file"));
		ke.image[0] = 'K';
		ke.image[7] = 5;
		run = ke.run();
		assertEquals(255, run.exit());
		assertTrue(run.text("stdout.txt").contains("requires a new KaserInterpreter"));
	}
}

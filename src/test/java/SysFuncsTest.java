/*
 * Calls SysFuncs.sysFunc directly with a 256-byte register file and a 4096-byte image memory,
 * setting argument registers before each call and reading results from them after. Before each
 * test a fresh temporary folder becomes the home folder, through the path of a MAIN.KE that is
 * never written. File names passed to the functions resolve against that folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** Files, folders, memory, strings and time, through SysFuncs.sysFunc as ExecKE calls it. */
public class SysFuncsTest {

	private final byte[] regs = new byte[256];
	private final byte[] mem = new byte[4096];
	private File home;

	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory("kint").toFile();
		FileIO.setHomeDir(new File(home, "MAIN.KE").getPath());
	}

	private void sys(int func) {
		SysFuncs.sysFunc(regs, func, mem);
	}

	private void file(String path, int size) throws Exception {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	@Test
	public void fileOpenWriteSeekReadEofCloseSizeDelete() throws Exception {
		Mem.setString(mem, 100, "save.dat", true);
		Mem.setString(mem, 200, "hello", true);
		Mem.SETREGD(regs, 60, 100);
		Mem.SETREGW(regs, 142, (short) 0x302);			// create, read-write, truncate
		// Function 1 leaves the handle in reg 60, where the write, seek, read, end-of-file and
		// close calls below find it.
		sys(1);
		Mem.SETREGD(regs, 56, 200);
		Mem.SETREGD(regs, 52, 5);
		sys(4);
		assertEquals(5, Mem.GETREGD(regs, 48));
		Mem.SETREGD(regs, 56, 1);
		Mem.SETREGB(regs, 239, (byte) 0);			// seek to 1 from the start
		sys(5);
		Mem.SETREGD(regs, 56, 300);
		Mem.SETREGD(regs, 52, 9);
		sys(3);
		// Reading 9 bytes from offset 1 of the 5-byte file returns 4; memory from 300 is zero, so
		// "ello" ends there.
		assertEquals(4, Mem.GETREGD(regs, 48));
		assertEquals("ello", Mem.getString(mem, 300));
		sys(2);
		assertEquals(1, Mem.GETREGD(regs, 48));
		Mem.SETREGD(regs, 56, -3);
		Mem.SETREGB(regs, 239, (byte) 2);			// seek to 3 before the end
		sys(5);
		// Offset −3 from the end of 5 bytes lands at 2, reported in reg 48.
		assertEquals(2, Mem.GETREGD(regs, 48));
		sys(2);
		assertEquals(0, Mem.GETREGD(regs, 48));
		sys(6);
		Mem.SETREGB(regs, 239, (byte) 0);
		Mem.SETREGD(regs, 60, 100);
		sys(0);
		assertEquals(5, Mem.GETREGD(regs, 52));
		sys(10);
		// The name "save.dat" was created as SAVE.DAT.
		assertFalse(new File(home, "SAVE.DAT").exists());
		sys(0);
		// Function 0 puts the size in reg 52, or −1 for a missing file.
		assertEquals(-1, Mem.GETREGD(regs, 52));
		Mem.SETREGW(regs, 142, (short) 0);			// no create flag: a missing file is refused
		sys(1);
		assertEquals(-1, Mem.GETREGD(regs, 60));
	}

	@Test
	public void folderCodesPlaceTheName() throws Exception {
		String[] paths = {"X", "UI/X.BMP", "IMAGES/X.BMP", "BACKGNDS/X.BMP", "../MUSIC/X.MID", "X.WAV"};
		// Moving home into GAME lets ../MUSIC resolve inside the temporary folder.
		home = new File(home, "GAME");
		FileIO.setHomeDir(new File(home, "MAIN.KE").getPath());
		Mem.setString(mem, 100, "x", true);
		for (int folder = 0; folder < 6; folder++) {
			// Sizes 10 to 15 tell which of the six files function 0 found for "x" under each
			// folder code.
			file(paths[folder], 10 + folder);
			Mem.SETREGD(regs, 60, 100);
			Mem.SETREGB(regs, 238, (byte) folder);
			sys(0);
			assertEquals(paths[folder], 10 + folder, Mem.GETREGD(regs, 52));
		}
	}

	@Test
	public void findFirstNextClose() throws Exception {
		file("A.SAV", 1);
		file("B.SAV", 1);
		file("IMAGES/LOGO.BMP", 1);
		Mem.setString(mem, 100, "*.sav", true);
		Mem.SETREGD(regs, 60, 100);
		Mem.SETREGD(regs, 56, 200);
		sys(7);
		int handle = Mem.GETREGD(regs, 60);
		assertEquals(0, Mem.GETREGB(regs, 239));
		Set<String> names = new HashSet<>();
		names.add(Mem.getString(mem, 200));
		sys(8);
		assertEquals(0, Mem.GETREGD(regs, 60));
		names.add(Mem.getString(mem, 200));
		// Function 8 overwrites reg 60 with its result, 0 for a name and −1 when none remain, so
		// the handle is restored before each call.
		Mem.SETREGD(regs, 60, handle);
		sys(8);
		assertEquals(-1, Mem.GETREGD(regs, 60));
		Mem.SETREGD(regs, 60, handle);
		sys(9);
		assertEquals(Set.of("A.SAV", "B.SAV"), names);
		Mem.setString(mem, 100, "*", true);			// in IMAGES, the extension is dropped
		Mem.SETREGD(regs, 60, 100);
		Mem.SETREGB(regs, 237, (byte) 2);
		sys(7);
		assertEquals("LOGO", Mem.getString(mem, 200));
		Mem.SETREGB(regs, 237, (byte) 0);
		Mem.setString(mem, 100, "*.none", true);		// no match
		Mem.SETREGD(regs, 60, 100);
		sys(7);
		assertEquals(-1, Mem.GETREGD(regs, 60));
	}

	@Test
	public void memoryAndStrings() {
		Mem.SETREGD(regs, 60, 64);
		sys(16);
		int handle = Mem.GETREGD(regs, 60);
		Mem.SETREGD(regs, 0, handle);
		Mem.setString(mem, 100, "Hello", true);
		Mem.SETREGB(regs, 239, (byte) 1);			// the block in reg 0
		Mem.SETREGB(regs, 238, (byte) 0);			// the image
		Mem.SETREGD(regs, 60, 8);
		Mem.SETREGD(regs, 56, 100);
		// With byte 239 = 1 and 238 = 0, function 24 copies the string at image 100 to offset 8 of
		// the block whose handle is in reg 0.
		sys(24);
		byte[] block = Mem.getMemByHandle(handle);
		assertEquals("Hello", Mem.getString(block, 8));
		sys(27);
		assertEquals(5, Mem.GETREGW(regs, 142));
		Mem.setString(mem, 100, "HELLO", true);
		// "Hello" in the block against "HELLO" in the image: function 26 gives 0, function 25 a
		// positive value.
		sys(26);
		assertEquals(0, Mem.GETREGB(regs, 239));
		Mem.SETREGB(regs, 239, (byte) 1);
		sys(25);
		assertTrue(Mem.GETREGB(regs, 239) > 0);
		Mem.SETREGB(regs, 239, (byte) 1);
		Mem.SETREGD(regs, 52, 3);
		sys(29);
		assertEquals(1, Mem.GETREGB(regs, 239));
		Mem.SETREGB(regs, 239, (byte) 1);
		Mem.SETREGD(regs, 60, 9);
		Mem.SETREGD(regs, 56, 100);
		sys(22);
		// Function 22 copies the 3 bytes counted in reg 52 from image 100 to block offset 9 with
		// no terminator: "Hello" becomes "HHELo".
		assertEquals("HHELo", Mem.getString(block, 8));
		Mem.SETREGB(regs, 238, (byte) 1);			// move within the block, overlapping
		Mem.SETREGD(regs, 60, 10);
		Mem.SETREGD(regs, 56, 8);
		Mem.SETREGD(regs, 52, 4);
		sys(23);
		// Four bytes from offset 8 land on 10 as if through a buffer, giving "HHHHEL"; a forward
		// byte-by-byte copy would give "HHHHHH".
		assertEquals("HHHHEL", Mem.getString(block, 8));
		Mem.SETREGB(regs, 238, (byte) '!');
		Mem.SETREGD(regs, 60, 8);
		Mem.SETREGD(regs, 52, 2);
		sys(28);
		// Function 28 fills the 2 bytes counted in reg 52 from offset 8 with the byte in 238.
		assertEquals("!!HHEL", Mem.getString(block, 8));
		Mem.SETREGD(regs, 60, handle);
		sys(17);
		Mem.SETREGD(regs, 60, 64);
		sys(16);
		assertEquals(handle, Mem.GETREGD(regs, 60));		// the freed handle is reused
	}

	@Test
	public void timeAndEndOfLine() throws Exception {
		SysFuncs.setStartTime();
		sys(18);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), Mem.GETREGW(regs, 142));
		// Calendar months count from 0, and function 18 must use the same numbering.
		assertEquals(now.get(Calendar.MONTH), Mem.GETREGW(regs, 140));
		Mem.SETREGD(regs, 60, 100);
		sys(19);
		// The text has a three-letter day and month, a two-digit day, the time, the year and a
		// newline.
		assertTrue(Mem.getString(mem, 100).matches("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d " + now.get(Calendar.YEAR) + "\n"));
		Thread.sleep(20);
		sys(20);
		int millis = Mem.GETREGD(regs, 60);
		assertTrue(millis >= 20 && millis < 5000);
		Mem.SETREGD(regs, 60, 300);
		sys(74);
		// Function 74 writes a newline at the address in reg 60 and moves it on by one, from 300
		// to 301.
		assertEquals(301, Mem.GETREGD(regs, 60));
		assertEquals('\n', mem[300]);
	}
}

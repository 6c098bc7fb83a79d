import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: writes a small .KE image as KInt.loadKEFile and ExecKE read it, runs KInt on it in
 * a child JVM, and reads back what the image recorded. By default every event records itself and
 * returns 0; on() replaces an event's handler.
 */
class Ke {

	static final int SCRATCH = 0x1000;
	static final int OUT = 0x1020;

	final byte[] image = new byte[0x2000];
	final File dir;
	int pc = 128;
	int data = 0x1100;

	Ke() throws Exception {
		dir = new File(Files.createTempDirectory("kint").toFile(), "GAME");
		dir.mkdir();
		System.arraycopy("KASMB".getBytes(), 0, image, 0, 5);
		image[6] = 1;
		image[7] = 4;
		dword(8, image.length);
		dword(12, 0x1000);
		dword(16, 0x1000);
		str(OUT, "OUT");
		for (int event = 60; event <= 124; event += 4)
			dword(event, pc);
		record().ret(0);
	}

	Ke on(int event) {
		dword(event, pc);
		return this;
	}

	Ke op(int... words) {
		for (int w : words) {
			image[pc++] = (byte) w;
			image[pc++] = (byte) (w >> 8);
		}
		return this;
	}

	Ke d(int reg, int v) {
		return op(0xBC00 | reg, v & 0xFFFF, v >>> 16);
	}

	Ke w(int reg, int v) {
		return op(0xBB00 | reg, v);
	}

	Ke b(int reg, int v) {
		return op(0xBA00 | reg, v);
	}

	Ke sys(int func) {
		return op(0xFA00 | func);
	}

	Ke ret(int v) {
		return w(142, v).op(0xFE03);
	}

	/** Places a null-terminated string in the image and returns its address. */
	int str(String s) {
		int at = data;
		data += s.length() + 2 & ~1;
		return str(at, s);
	}

	int str(int at, String s) {
		System.arraycopy(s.getBytes(), 0, image, at, s.length());
		return at;
	}

	/**
	 * Appends a 32-byte record to the file OUT beside the image: word 128 (the event), words 142
	 * down to 134, dwords 60 down to 44.
	 */
	Ke record() {
		int at = SCRATCH;
		for (int reg : new int[] {128, 142, 140, 138, 136, 134}) {
			op(0xA500 | reg, at, 0);
			at += 2;
		}
		for (int reg = 60; reg >= 44; reg -= 4, at += 4)
			op(0xA600 | reg, at, 0);
		b(239, 0).b(238, 0).d(60, OUT).w(142, 0x102).sys(1);	// open, create, read-write
		d(56, 0).b(239, 2).sys(5);				// seek to the end
		b(239, 0).d(56, SCRATCH).d(52, 32).sys(4).sys(6);	// write, close
		return this;
	}

	void dword(int pos, int val) {
		Mem.SETMEMD(image, pos, val);
	}

	/** Writes the image as MAIN.KE in its folder and starts KInt there, on its default MAIN.KE. */
	Run run(String... flags) throws Exception {
		new File(dir, "OUT").delete();
		FileOutputStream fos = new FileOutputStream(new File(dir, "MAIN.KE"));
		fos.write(image);
		fos.close();
		return new Run(dir, flags);
	}

	/** Exchanges red and blue: the images give colours as BGR. */
	static int bgr(int rgb) {
		return (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF;
	}

	/** A BMP file: 40-byte info header, the palette (RGB values), then the rows as given. */
	static byte[] bmp(int bpp, int width, int height, int[] palette, byte[] rows) {
		int offset = 54 + 4 * palette.length;
		byte[] b = new byte[offset + rows.length];
		b[0] = 'B';
		b[1] = 'M';
		Mem.SETMEMD(b, 2, b.length);
		Mem.SETMEMD(b, 10, offset);
		Mem.SETMEMD(b, 14, 40);
		Mem.SETMEMD(b, 18, width);
		Mem.SETMEMD(b, 22, height);
		Mem.SETMEMW(b, 26, (short) 1);
		Mem.SETMEMW(b, 28, (short) bpp);
		Mem.SETMEMD(b, 46, palette.length);
		for (int i = 0; i < palette.length; i++)
			Mem.SETMEMD(b, 54 + 4 * i, palette[i]);
		System.arraycopy(rows, 0, b, offset, rows.length);
		return b;
	}

	/** Counts the screen's pixels of each RGB colour given, in one screen capture. */
	static int[] pixels(int... rgbs) throws Exception {
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(0, 0, 1280, 1024));
		int[] counts = new int[rgbs.length];
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				for (int i = 0; i < rgbs.length; i++)
					if ((shot.getRGB(x, y) & 0xFFFFFF) == rgbs[i])
						counts[i]++;
		return counts;
	}

	/** KInt in a child JVM, with its folder as working directory. */
	static class Run {
		final File dir;
		final Process process;

		Run(File dir, String... args) throws Exception {
			this.dir = dir;
			List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "KInt"));
			cmd.addAll(Arrays.asList(args));
			process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "stdout.txt")).start();
		}

		String text(String name) throws Exception {
			File f = new File(dir, name);
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		}

		/** Records as int[11]: event, words 142..134, dwords 60..44. */
		List<int[]> records() throws Exception {
			File out = new File(dir, "OUT");
			byte[] b = out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
			List<int[]> list = new ArrayList<>();
			for (int r = 0; r + 32 <= b.length; r += 32) {
				int[] rec = new int[11];
				for (int i = 0; i < 6; i++)
					rec[i] = Mem.GETMEMW(b, r + 2 * i);
				for (int i = 0; i < 5; i++)
					rec[6 + i] = Mem.GETMEMD(b, r + 12 + 4 * i);
				list.add(rec);
			}
			return list;
		}

		/** Waits up to 10 s for the nth record that matches and returns it, or null. */
		int[] await(java.util.function.Predicate<int[]> wanted, int nth) throws Exception {
			for (int i = 0; i < 200; i++) {
				int seen = 0;
				for (int[] rec : records())
					if (wanted.test(rec) && ++seen == nth)
						return rec;
				Thread.sleep(50);
			}
			return null;
		}

		int[] await(int event, int nth) throws Exception {
			return await(rec -> rec[0] == event, nth);
		}

		int[] await(int event) throws Exception {
			return await(event, 1);
		}

		boolean awaitLog(String s) throws Exception {
			for (int i = 0; i < 200 && !text("jkint.log").contains(s); i++)
				Thread.sleep(50);
			return text("jkint.log").contains(s);
		}

		/** Exit code, or -999 if KInt is still running after 10 s (it is then ended). */
		int exit() throws Exception {
			if (process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
				return process.exitValue();
			process.destroyForcibly().waitFor();
			return -999;
		}

		void kill() throws Exception {
			process.destroyForcibly().waitFor();
		}
	}

	/** Runs xdotool with the arguments given, for 15 s at most, and returns what it prints. */
	static String xdotool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList("timeout", "15", "xdotool"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}

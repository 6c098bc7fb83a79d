/*
 * Reads small bitmaps from temporary files through WindowsBMP.read, checking pixels at 1, 8 and 24
 * bits with rows stored bottom-up, the form that makes one pixel's colour transparent, and the
 * IOException for unusable files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** BMP loading: the three depths, the mask pixel, and the files refused. */
public class WindowsBMPTest {

	private static File file(byte[] data) throws Exception {
		File f = File.createTempFile("kint", ".bmp");
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void readsOneEightAndTwentyFourBitBottomUp() throws Exception {
		// 1 bit, 10 x 2: top row 1000000001, bottom row 0100000000
		BufferedImage one = WindowsBMP.read(file(Ke.bmp(1, 10, 2, new int[] {0x000000, 0x123456},
			new byte[] {0x40, 0, 0, 0, (byte) 0x80, 0x40, 0, 0})));
		// The second stored row, 0x80 0x40, is the top row: bit 7 of byte 0 is x 0 and bit 6 of
		// byte 1 is x 9, both palette index 1.
		assertEquals(0xFF123456, one.getRGB(0, 0));
		assertEquals(0xFF123456, one.getRGB(9, 0));
		assertEquals(0xFF000000, one.getRGB(1, 0));
		assertEquals(0xFF123456, one.getRGB(1, 1));
		// 8 bit, 3 x 1, three palette entries
		BufferedImage eight = WindowsBMP.read(file(Ke.bmp(8, 3, 1, new int[] {0x111111, 0x222222, 0x333333},
			new byte[] {2, 0, 1, 0})));
		assertEquals(0xFF333333, eight.getRGB(0, 0));
		assertEquals(0xFF222222, eight.getRGB(2, 0));
		// 24 bit, 1 x 2, stored blue, green, red
		BufferedImage full = WindowsBMP.read(file(Ke.bmp(24, 1, 2, new int[0],
			new byte[] {3, 2, 1, 0, 6, 5, 4, 0})));
		// The second stored row, 3 2 1 0, is the top row, so bytes 6 5 4 read as blue, green, red
		// give 0x040506.
		assertEquals(0xFF040506, full.getRGB(0, 0));
		assertEquals(0xFF010203, full.getRGB(0, 1));
	}

	@Test
	public void maskPixelBecomesTransparent() throws Exception {
		File eight = file(Ke.bmp(8, 2, 1, new int[] {0x111111, 0x222222}, new byte[] {0, 1, 0, 0}));
		// Pixel (1, 0) holds 0x222222, so that colour gets alpha 0 while 0x111111 stays opaque.
		BufferedImage masked = WindowsBMP.read(eight, 1, 0);
		assertEquals(0x00222222, masked.getRGB(1, 0));
		assertEquals(0xFF111111, masked.getRGB(0, 0));
		File full = file(Ke.bmp(24, 2, 1, new int[0], new byte[] {1, 1, 1, 2, 2, 2, 0, 0}));
		masked = WindowsBMP.read(full, 0, 0);
		assertEquals(0x00010101, masked.getRGB(0, 0));
		assertEquals(0xFF020202, masked.getRGB(1, 0));
	}

	@Test
	public void refusesOtherDepthsAndFilesAndClosesThem() throws Exception {
		// Counts open descriptors through Linux's /proc/self/fd, so an equal count afterwards
		// shows that each refused file was closed.
		int open = new File("/proc/self/fd").list().length;
		for (byte[] data : new byte[][] {Ke.bmp(16, 1, 1, new int[0], new byte[4]), "GIF89a".getBytes()}) {
			try {
				WindowsBMP.read(file(data));
				// AssertionError is not an IOException, so it escapes the catch and fails the
				// test.
				throw new AssertionError("read");
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().matches("Cannot cope with BMP bbp 16.*|File not in BMP format"));
			}
		}
		assertEquals(open, new File("/proc/self/fd").list().length);
	}
}

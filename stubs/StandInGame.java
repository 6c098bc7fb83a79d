import java.io.FileOutputStream;

/**
 * Stand-in game image: not a game, only what lets KInt's own code run. KInt hosts .KE images that
 * are compiled elsewhere and none ships with it, so this writes a small one:
 * java stubs/StandInGame.java stubs/MAIN.KE
 * BEGIN_STARTUP titles the window and places it, END_STARTUP draws a filled rectangle and a line
 * of text, IDLE returns 0, QUERY_QUIT returns 1 (closing the window ends the program), and every
 * other event just halts.
 */
public class StandInGame {

	private static byte[] image = new byte[1024];
	private static int pc = 128;	// code starts after the header and the event table

	private static final int TITLE = 512;
	private static final int TEXT = 544;

	public static void main(String[] argv) throws Exception {
		// header: "KASMB", version 1.4, initialised size, uninitialised size, stack size
		System.arraycopy("KASMB".getBytes(), 0, image, 0, 5);
		image[6] = 1;
		image[7] = 4;
		dword(8, image.length);
		dword(12, 256);
		dword(16, 1024);
		System.arraycopy("Stand-in game".getBytes(), 0, image, TITLE, 13);
		System.arraycopy("Hello from the stand-in image".getBytes(), 0, image, TEXT, 29);

		int halt = pc;
		op(0xFE03);					// halt
		for (int event = 60; event <= 124; event += 4)
			dword(event, halt);			// every event halts unless set below

		dword(72, pc);					// BEGIN_STARTUP
		op(0xBAEF, 0);					// byte reg 239 = 0: strings are in the image
		op(0xBC3C, TITLE, 0);				// reg 60 = title
		op(0xFA1F);					// SYS_SETPGMTITLE
		op(0xBC3C, 100, 0);				// reg 60 = x 100
		op(0xBC38, 100, 0);				// reg 56 = y 100
		op(0xBC34, 400, 0);				// reg 52 = width 400
		op(0xBC30, 300, 0);				// reg 48 = height 300
		op(0xFA2B);					// SYS_SETWINDOWPOS
		op(0xFE03);					// halt

		dword(76, pc);					// END_STARTUP
		op(0xBC3C, 0, 0);				// reg 60 = bitmap 0, the screen
		op(0xBC38, 0, 0x80);				// reg 56 = colour 0x800000 BGR, dark blue
		op(0xBB8E, 20);					// word 142 = left 20
		op(0xBB8C, 20);					// word 140 = top 20
		op(0xBB8A, 360);				// word 138 = right 360
		op(0xBB88, 100);				// word 136 = bottom 100
		op(0xFA31);					// SYS_RECTSOLID
		op(0xBC38, TEXT, 0);				// reg 56 = text
		op(0xBB8E, 340);				// word 142 = width to fit
		op(0xBB8C, 40);					// word 140 = height to fit
		op(0xBB8A, 0);					// word 138 = plain style
		op(0xFA3A);					// SYS_GETFONT, word 142 = font
		op(0xFA3C);					// SYS_BEGTEXT
		op(0xBC34, 0xFFFF, 0xFF);			// reg 52 = text colour 0xFFFFFF, white
		op(0xBC38, 0xFFFF, 0xFFFF);			// reg 56 = -1, transparent back
		op(0xFA3D);					// SYS_TEXTSTYLE
		op(0xBC38, TEXT, 0);				// reg 56 = text
		op(0xBB8E, 30);					// word 142 = x 30
		op(0xBB8C, 40);					// word 140 = y 40
		op(0xFA3E);					// SYS_TEXT
		op(0xFA3F);					// SYS_ENDTEXT
		op(0xFE03);					// halt

		dword(112, pc);					// IDLE
		op(0xBB8E, 0);					// word 142 = 0: no more idle work
		op(0xFE03);					// halt

		dword(120, pc);					// QUERY_QUIT
		op(0xBB8E, 1);					// word 142 = 1: quit
		op(0xFE03);					// halt

		FileOutputStream fos = new FileOutputStream(argv[0]);
		fos.write(image);
		fos.close();
	}

	// writes 16-bit words at the pc, little-endian
	private static void op(int... words) {
		for (int w : words) {
			image[pc++] = (byte) w;
			image[pc++] = (byte) (w >> 8);
		}
	}

	private static void dword(int pos, int val) {
		for (int i = 0; i < 4; i++)
			image[pos + i] = (byte) (val >> (8 * i));
	}
}

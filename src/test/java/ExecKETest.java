import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The instruction set, run through ExecKE.execKE as KInt.keEvent runs an event. */
public class ExecKETest {

	private final byte[] regs = new byte[256];

	/** Runs the code emitted from start, with the stack at 0x1800, and returns word 142. */
	private int exec(Ke ke, int start) {
		Mem.SETREGD(regs, 12, start);
		Mem.SETREGD(regs, 20, 0x1800);
		return ExecKE.execKE(regs, ke.image);
	}

	@Test
	public void callLoopStackAndMemoryGiveTheSum() throws Exception {
		Ke ke = new Ke();
		int start = ke.pc;
		ke.d(60, 0).d(56, 5).op(0xFB00, start + 40, 0);	// sum = 0, n = 5, jsr to the loop
		ke.op(0xA63C, 0x1400, 0).op(0x9A34, 0x1400, 0);		// store the sum, load it into reg 52
		ke.op(0x9334, 0x9630).op(0xFE03);			// push reg 52, pop it into reg 48, halt
		ke.pc = start + 40;
		ke.op(0x113C, 0x38).op(0xCE38, 1, 0).op(0xEBFA);	// sum += n; n -= 1; back while not zero
		ke.w(142, 7).op(0xFD00);				// word 142 = 7, return
		assertEquals(7, exec(ke, start));
		assertEquals(15, Mem.GETREGD(regs, 48));
		assertEquals(0x1800, Mem.GETREGD(regs, 20));
	}

	@Test
	public void signedShiftsJumpTableIndexAndFrameAddress() throws Exception {
		Ke ke = new Ke();
		int start = ke.pc;
		ke.op(0xFE07).d(60, 0xFFFFFFF0).op(0xC23C, 2);			// signed; reg 60 shr.d 2
		ke.d(56, 0xFFFFFFF0).b(0xE0, 2).op(0x0838, 0xE0).op(0xFE06);	// reg 56 shr.d by reg; unsigned
		ke.d(16, 0xD2).op(0x7634, 0xFFF4);				// reg 52 = frame - 12
		ke.d(44, 0x80000000).op(0xB22C, 0x1400, 0);			// jump through the table on reg 44
		ke.dword(0x1400, 1);
		ke.dword(0x1404, ke.pc);
		ke.ret(1);
		ke.dword(0x1408, ke.pc);
		ke.ret(2);
		assertEquals(2, exec(ke, start));
		assertEquals(0xFFFFFFFC, Mem.GETREGD(regs, 60));
		assertEquals(0xFFFFFFFC, Mem.GETREGD(regs, 56));
		assertEquals(0xC6, Mem.GETREGD(regs, 52));
	}
}

/**
 * Interpreter for KE code. One static method fetches 16-bit opcodes from theKE_mem and works on
 * the byte register file theKE_regs. REG_3 holds the pc, REG_4 the frame base and REG_5 the stack
 * top, and the stack grows upward. The locals R12, R16 and R20 are named after their byte offsets.
 */
public class ExecKE {

	/**
	 * This is static, so the mode carries from one execKE call to the next and is shared by every
	 * caller. A program that depends on the mode sets it with 0xFE06 or 0xFE07.
	 */
	private static boolean signedmath=false;
	/**
	 * This is the value the branches test. It is static, so a branch taken before any op in a call
	 * that assigns it sees what the previous call left.
	 */
	private static int result=0;

	// Runs KE instructions from the pc in REG_3 until a halt, then returns REG_39
	public static int execKE(byte[] theKE_regs, byte[] theKE_mem )
{

	int	opcode=0;

	int	theOperand=0;
	int	theReg=0;
	int	theReg2=0;
	int	theValue=0;
	int	dwValue=0;
	short	wValue=0;
	byte	bValue=0;
	int	theOffset=0;
	int	temp=0;
	int	newpc=0;
	int	count=0;
	int	returnaddr=0;
	boolean	halted=false;
	int	R16;
	int R12;
	int R20;
	int line;

	Log.registers (theKE_regs);

	// While the loop runs, the pc lives in R12. REG_3 in theKE_regs keeps its value from
	// entry until a halt writes it back, so system functions and register ops in between see the
	// old pc.
	R12=Mem.GETREGD(theKE_regs,Mem.REG_3);
	Log.fine("pc",R12);

	while (!halted)
	{

		Log.fine("at start of next opcode result",result);
		Log.fine("pc",R12);

		opcode=Mem.GETMEMW ( theKE_mem , R12) & 0xFFFF;
		Log.fine("opcode",opcode);

		// The pc steps past the opcode word before decoding. Because of this, every operand fetch
		// below reads at R12 and every relative branch counts from the following word.
		R12+=2;
		// The high byte selects the operation and the low byte is a register index. The exceptions
		// are 0xfe, where the low byte is a sub-operation, 0xfa, where it is a function number,
		// and the short branches, whose offset also takes bit 8.
		theOperand=(opcode >>> 8) & 0xFF;
		theReg =opcode & 0xFF;
		Log.fine("reg",theReg);

		switch (theOperand)
		{
			case 0xfe: // Misc operations
				theOperand=opcode & 0xFF;

				switch (theOperand)
				{
					case 0: // In break debug
						Log.info("In break debug");
						KInt.printMainRegisters();
						break;
					case 1: // Ignore
						break;
					// This case deliberately has no break, so it falls into the halt below after
					// recording the kill.
					case 2: // Remember kill program, then halt
						KInt.rememberKillProgram();
					case 3: // Halt, leaving the pc on this instruction
						// R12 is a local copy and is written back to REG_3 only here.
						// Stepping back 2 leaves the pc on this halt, so a later call halts at
						// once unless REG_3 is changed first.
						R12-=2;
						Mem.SETREGD(theKE_regs, Mem.REG_3,R12);
						halted=true;
						break;
					case 4: // link

						// Frame setup, in this order. The old frame base in REG_4 is saved at the
						// stack top (REG_5), the stack rises by 4 past it, REG_4 becomes the new
						// stack top, and the inline 16-bit word reserves that many bytes above
						// it. With REG_5 at 0x1000, REG_4 at 0x0800 and size 8: 0x0800 is stored
						// at 0x1000, REG_4 becomes 0x1004 and REG_5 becomes 0x100C.
						Mem.SETMEMD(theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5),Mem.GETREGD(theKE_regs,Mem.REG_4));
						R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
						R20+=4;
						Mem.SETREGD(theKE_regs,Mem.REG_5,R20);
						Mem.SETREGD(theKE_regs,Mem.REG_4,R20);
						R20+=Mem.GETMEMW(theKE_mem,R12);
						Mem.SETREGD(theKE_regs,Mem.REG_5,R20);
						// The size word follows the opcode and must be skipped before the next
						// fetch.
						R12+=2;
						break;
					case 5: // unlink
						// This undoes 4. The stack top goes back to the double that holds the
						// saved frame base, and REG_4 is reloaded from it. In the example above,
						// REG_5 returns to 0x1000 and REG_4 to 0x0800.
						R16=Mem.GETREGD(theKE_regs,Mem.REG_4);
						R16-=4;
						Mem.SETREGD(theKE_regs,Mem.REG_5,R16);
						Mem.SETREGD(theKE_regs,Mem.REG_4,Mem.GETMEMD(theKE_mem,R16));
						break;
					case 6: // Unsigned
						signedmath=false;
						Log.fine("Using unsigned maths");
						break;
					case 7: // Signed
						signedmath=true;
						Log.fine("Using signed maths");
						break;
					case 0x10: // Load DeRefence Pre-decrement Byte
						// The operand word packs two register indices. Its low byte names a byte
						// register whose value is another register index (the pointer), and its
						// high byte names the data register. These moves stay inside theKE_regs
						// and never touch theKE_mem.
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						// Pre-decrement lowers the pointer by the access width before it is used.
						// The arithmetic is done on a byte, so the pointer wraps within 0..255. If
						// pointer register 0xE0 holds 0x42 and the data register is 0x10, then
						// 0xE0 ends at 0x41 and register 0x10 takes the byte at index 0x41.
						Mem.SETREGB(theKE_regs, Mem.bUnsigned((byte)((theReg2&0xFF))),(byte)( Mem.GETREGB(theKE_regs, Mem.bUnsigned((byte)((theReg2&0xFF)))) - 1));

						Mem.SETREGB(theKE_regs,
							 (Mem.bUnsigned ( (byte)( (theReg2>>> 8) & 0xFF ) )),
							 ( Mem.GETREGB( theKE_regs , ( Mem.bUnsigned ( Mem.GETREGB(theKE_regs, Mem.bUnsigned ( (byte)(theReg2&0xFF) ) ) ) ) ) )
							);

						break;
					case 0x11: // Load DeRefence Pre-decrement Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB(theKE_regs, Mem.bUnsigned ( (byte)(theReg2&0xFF) ) ,
								(byte)(Mem.GETREGB(theKE_regs, Mem.bUnsigned ( (byte)(theReg2&0xFF) ) )-2)
							);
						Mem.SETREGW(theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGW( theKE_regs,
						  Mem.bUnsigned ( Mem.GETREGB(theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF) ) ) ) ) );
						break;
					case 0x12: // Load DeRefence Pre-decrement Double Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF) ) ,
				 		  (byte)(Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF) ) )-4)
						);

						Mem.SETREGD(theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGD( theKE_regs,
						  Mem.bUnsigned ( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ((byte)(theReg2&0xFF) ) ) ) )
						);
						break;
					case 0x13: // Load DeRefence byte
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB(theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
				 		  Mem.GETREGB( theKE_regs,
					  	  Mem.bUnsigned ( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF) ) ) ) )
						);
						break;
					case 0x14: // Load DeRefence Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGW(theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGW( theKE_regs,
						  Mem.bUnsigned ( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned((byte)(theReg2&0xFF) ) ) ) )
						);
						break;
					case 0x15: // Load DeRefence double word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGD(theKE_regs,
						  Mem.bUnsigned( (byte)((theReg2 >>> 8) &  0xFF ) ) ,
						  Mem.GETREGD( theKE_regs,
						  Mem.bUnsigned( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned((byte)(theReg2&0xFF ) ) ) ) )
						);
						break;
					case 0x16: // Load DeRefence Inc Post Byte
						// The read goes through the pointer first and the pointer then advances by
						// the width. This mirrors 0x10..0x12, so a post-increment run walks back
						// over what a pre-decrement run covered.
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) ) )
						);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) +1)
						);
						break;
					case 0x17: // Load DeRefence Inc Post Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGW( theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGW( theKE_regs,
						  Mem.bUnsigned( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) ) )
						);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) +2)
						);
						break;
					case 0x18: // Load DeRefence Inc Post Double Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGD( theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) ,
						  Mem.GETREGD( theKE_regs,
						  Mem.bUnsigned( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) ) )
						);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) +4)
						);
						break;
					case 0x19:  // Store DeRefence Pre-decrement Byte
						// Stores go the other way: the value of the high-byte register is written
						// into the register the pointer names, after the pointer has been lowered.
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF ) ) ) -1)
						);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned ( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF ) ) ) ),
						  Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF ) ) )
						);
						break;
					case 0x1a: // Store DeRefence Pre-decrement Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) -2)
						);
						Mem.SETREGW(theKE_regs,
						  Mem.bUnsigned( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2&0xFF ) ) ) ),
						  Mem.GETREGW( theKE_regs,
						  Mem.bUnsigned ( (byte)((theReg2 >>> 8) & 0xFF ) ) )
						);
						break;
					case 0x1b: // Store DeRefence Pre-decrement Double Word
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
						  Mem.bUnsigned ( (byte)(theReg2 & 0xFF)),
						  (byte)( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) - 4));
						Mem.SETREGD( theKE_regs,
						  Mem.bUnsigned ( Mem.GETREGB( theKE_regs,
						  Mem.bUnsigned( (byte)(theReg2&0xFF ) ) ) ),
						  Mem.GETREGD( theKE_regs,
						  Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF ) ) )
						);
						break;
					case 0x1c: // Store deref b
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						// The pointer is left unchanged, so repeating this op writes the same
						// target register again.
						Mem.SETREGB( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						break;
					case 0x1d: // Store deref w
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGW( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGW( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						break;
					case 0x1e: // Store deref d
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGD( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGD( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						break;
					case 0x1f: // Store deref b inc. Ptr
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGB( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						Mem.SETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)(theReg2 & 0xFF) ),
							 (byte)(Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) )) +1)
							);
						break;
					case 0x20: // Store deref w inc. Ptr
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGW( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGW( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						Mem.SETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)(theReg2 & 0xFF) ),
							 (byte)(Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)(theReg2 & 0xFF) )) +2)
							);
						break;
					case 0x21: // Store deref d inc. Ptr
						theReg2=Mem.GETMEMW(theKE_mem,R12);
						R12+=2;
						Log.fine("reg",theReg2);
						Mem.SETREGD( theKE_regs,
							 Mem.bUnsigned( Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned ( (byte)(theReg2 & 0xFF) ) ) ),
							 Mem.GETREGD( theKE_regs,
							 Mem.bUnsigned( (byte)((theReg2 >>> 8) & 0xFF) ) )
							);
						Mem.SETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)(theReg2 & 0xFF) ),
							 (byte)(Mem.GETREGB( theKE_regs,
							 Mem.bUnsigned( (byte)(theReg2 & 0xFF) )) +4)
							);
						break;
					default:
						Log.errorExit("Unknown misc operation",theOperand);
				}
			break;
			case 0x03: // shl.b by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// Shift counts are masked to the width: 0..7 for bytes, 0..15 for words, 0..31 for
				// doubles. A count of 9 on a byte therefore shifts by 1. The count always comes
				// from a byte register.
				result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg) << (Mem.GETREGB(theKE_regs,theReg2) & 7)));
				break;
			case 0x04: // shl.w by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg) << (Mem.GETREGB(theKE_regs,theReg2) & 0xF)));
				break;
			case 0x05: // shl.d by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGD(theKE_regs,theReg,Mem.GETREGD(theKE_regs,theReg) << (Mem.GETREGB(theKE_regs,theReg2) & 0x1F));
				break;
			case 0x06: // shr.b by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg) >>> (Mem.GETREGB(theKE_regs,theReg2) & 7)));
				else
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg)) >>> (Mem.GETREGB(theKE_regs,theReg2) & 7)));
				break;
			case 0x07: // shr.w by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg) >>> (Mem.GETREGB(theKE_regs,theReg2) & 0xF)));
				else
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg)) >>> (Mem.GETREGB(theKE_regs,theReg2) & 0xF)));
				break;
			case 0x08: // shr.d by register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result=Mem.SETREGD(theKE_regs,theReg,Mem.GETREGD(theKE_regs,theReg) >> (Mem.GETREGB(theKE_regs,theReg2) & 0x1F));
				else
					result=Mem.SETREGD(theKE_regs,theReg,(int)(Mem.dUnsigned(Mem.GETREGD(theKE_regs,theReg)) >>> (Mem.GETREGB(theKE_regs,theReg2) & 0x1F)));
				break;
			case 0x09: // rotate left byte by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The rotate moves one bit per pass, with bit 7 coming round to bit 0: 0x81
				// rotated left once gives 0x03. Byte counts are masked to 0..7.
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 7;
				Log.fine("count",count);
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("bVal",bValue);
				while(count-->0)
					if ( ( bValue & 0x80 ) != 0)
						bValue=(byte)(bValue << 1 | 1);
					else
						bValue<<=1;

				result=Mem.SETREGB (theKE_regs,theReg,bValue);
				break;
			case 0x0a: // rotate left word by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// Word counts are masked to 0..31, so a count of 16 turns the word full circle and
				// leaves it unchanged.
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 0x1f;
				Log.fine("count",count);
				wValue=Mem.GETREGW(theKE_regs,theReg);
				Log.fine("wVal",wValue);
				while(count-->0)
					if ( ( wValue & 0x8000 ) != 0)
						wValue=(short)(wValue << 1 | 1);
					else
						wValue<<=1;

				result=Mem.SETREGW (theKE_regs,theReg,wValue);
				break;
			case 0x0b: // rotate left double word by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 0x1f;
				Log.fine("count",count);
				dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("dVal",dwValue);
				while(count-->0)
					if ( ( dwValue & 0x80000000 ) != 0)
						dwValue=dwValue << 1 | 1;
					else
						dwValue<<=1;

				result=Mem.SETREGD (theKE_regs,theReg,dwValue);
				break;
			case 0x0c: // rotate right byte by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 7;
				Log.fine("count",count);
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("bVal",bValue);
				// In the plain-shift arm, the mask keeps a negative byte from pulling a set bit
				// into bit 7. The other arm forces bit 7 on, so 0x01 rotated right once gives
				// 0x80.
				while(count-->0)
					if ( ( bValue & 1 ) != 0)
						bValue=(byte)(bValue>>>1 | 0x80);
					else
						bValue=(byte)((bValue & 0xFF)>>>1);

				result=Mem.SETREGB (theKE_regs,theReg,bValue);
				break;
			case 0x0d: // rotate right word by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 0x1f;
				Log.fine("count",count);
				wValue=Mem.GETREGW(theKE_regs,theReg);
				Log.fine("wVal",wValue);
				// The same split as the byte form: masking to 0xFFFF lets a zero enter bit 15 when
				// bit 0 was clear.
				while(count-->0)
					if ( ( wValue & 1 ) != 0)
						wValue=(short)(wValue>>>1 | 0x8000);
					else
						wValue=(short)((wValue & 0xFFFF)>>>1);

				result=Mem.SETREGW (theKE_regs,theReg,wValue);
				break;
			case 0x0e: // rotate right double word by register
				theReg2=Mem.GETMEMW ( theKE_mem, R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				count = Mem.GETREGB ( theKE_regs , theReg2 ) & 0x1f;
				Log.fine("count",count);
				dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("dVal",dwValue);
				while(count-->0)
					if ( ( dwValue & 1 ) != 0)
						dwValue=dwValue>>>1 | 0x80000000;
					else
						dwValue>>>=1;

				result=Mem.SETREGD (theKE_regs,theReg,dwValue);
				break;
			case 0x0f: // add.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// After the cast to the width, both arms give the same low bits for add, sub and
				// mul. Add leaves result unchanged, so a branch after it tests an earlier value.
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) + Mem.GETREGB( theKE_regs, theReg2 )));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) + Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2 ))));
				break;
			case 0x10: // add.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) + Mem.GETREGW( theKE_regs, theReg2 )));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) + Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2 ))));
				break;
			case 0x11: // add.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) + Mem.GETREGD( theKE_regs, theReg2 ));
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg )) + Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2 ))));
				break;
			case 0x12: // sub.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result= Mem.SETREGB ( theKE_regs, theReg , (byte)(Mem.GETREGB( theKE_regs, theReg ) -  Mem.GETREGB( theKE_regs, theReg2)));
				else
					result=  Mem.SETREGB ( theKE_regs ,
								theReg ,
								(byte)(Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) )
								-  Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2)))
							   );
				break;
			case 0x13: // sub.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result= Mem.SETREGW ( theKE_regs,
								theReg ,
								(short)(Mem.GETREGW( theKE_regs, theReg ) -  Mem.GETREGW( theKE_regs, theReg2))
							   );
				else
					result= Mem.SETREGW ( theKE_regs,
								theReg ,
								(short)(Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) )
								-  Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2) ))
							   );

				break;
			case 0x14: // sub.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result= Mem.SETREGD ( theKE_regs,
								theReg ,
								Mem.GETREGD( theKE_regs, theReg ) -  Mem.GETREGD( theKE_regs, theReg2 )
							   );
				else
					result= Mem.SETREGD ( theKE_regs,
								theReg ,
								(int)(Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) )
								-  Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2) ))
							   );
				break;
			case 0x15: // mul.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) * Mem.GETREGB( theKE_regs, theReg2 )));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) * Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2 ))));
				break;
			case 0x16: // mul.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) * Mem.GETREGW( theKE_regs, theReg2 )));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) * Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2 ))));
				break;
			case 0x17: // mul.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) * Mem.GETREGD( theKE_regs, theReg2 ));
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg )) * Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2 ))));
				break;
			case 0x18: // div.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// A zero divisor throws ArithmeticException out of execKE. The mode decides how
				// the bits are read: byte 0xFE divided by 2 gives 0xFF signed (-2/2) and 0x7F
				// unsigned (254/2).
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) / Mem.GETREGB( theKE_regs, theReg2 )));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) / Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2 ))));
				break;
			case 0x19: // div.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) / Mem.GETREGW( theKE_regs, theReg2 )));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) / Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2 ))));
				break;
			case 0x1a: // div.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) / Mem.GETREGD( theKE_regs, theReg2 ));
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg )) / Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2 ))));
				break;
			case 0x1b: // mod.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The remainder follows the sign of the dividend in signed mode: -7 % 2 gives -1.
				// Unsigned, 0xF9 % 2 gives 1.
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) % Mem.GETREGB( theKE_regs, theReg2 )));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) % Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2 ))));
				break;
			case 0x1c: // mod.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) % Mem.GETREGW( theKE_regs, theReg2 )));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) % Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2 ))));
				break;
			case 0x1d: // mod.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) % Mem.GETREGD( theKE_regs, theReg2 ));
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg )) % Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2 ))));
				break;
			case 0x1e: // or.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) | Mem.GETREGB( theKE_regs, theReg2 )));
				break;
			case 0x1f: // or.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) | Mem.GETREGW( theKE_regs, theReg2 )));
				break;
			case 0x20: // or.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) | Mem.GETREGD( theKE_regs, theReg2 ));
				break;
			case 0x21: // and.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) & Mem.GETREGB( theKE_regs, theReg2 )));
				break;
			case 0x22: // and.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) & Mem.GETREGW( theKE_regs, theReg2 )));
				break;
			case 0x23: // and.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) & Mem.GETREGD( theKE_regs, theReg2 ));
				break;
			case 0x24: // xor.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) ^ Mem.GETREGB( theKE_regs, theReg2 )));
				break;
			case 0x25: // xor.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) ^ Mem.GETREGW( theKE_regs, theReg2 )));
				break;
			case 0x26: // xor.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result=Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) ^ Mem.GETREGD( theKE_regs, theReg2 ));
				break;
			case 0x27: // cmp.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The difference is cast to the width and sign-extended, so the zero and negative
				// branches see the narrow result. With signed mode, comparing byte 1 with byte 2
				// gives (byte)-1, which is 0xFFFFFFFF, so the negative branch is taken.
				if (signedmath)
					result= (byte)(Mem.GETREGB( theKE_regs, theReg ) -  Mem.GETREGB( theKE_regs, theReg2));
				else
					result=  (byte)(Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) )
							  -  Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg2) ));
				break;
			case 0x28: // cmp.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result= (short)(Mem.GETREGW( theKE_regs, theReg ) -  Mem.GETREGW( theKE_regs, theReg2));
				else
					result= (short)(Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ))
							-  Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg2)));

				break;
			case 0x29: // cmp.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				if (signedmath)
					result= Mem.GETREGD( theKE_regs, theReg ) -  Mem.GETREGD( theKE_regs, theReg2 );
				else
					result=	 (int)(Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ))
							-  Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg2)));

				break;
			case 0x2a: // test.b register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result= (byte)(Mem.GETREGB( theKE_regs, theReg ) & Mem.GETREGB( theKE_regs, theReg2 ));

				break;
			case 0x2b: // test.w register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result= (short)(Mem.GETREGW( theKE_regs, theReg ) & Mem.GETREGW( theKE_regs, theReg2 ));

				break;
			case 0x2c: // test.d register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				result= Mem.GETREGD( theKE_regs, theReg ) & Mem.GETREGD( theKE_regs, theReg2 );

				break;
			case 0x2d: // XCHG register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// temp holds the first value, because the first SETREGB overwrites it before the
				// second write.
				temp=Mem.GETREGB ( theKE_regs, theReg );
				Mem.SETREGB ( theKE_regs, theReg , Mem.GETREGB ( theKE_regs, theReg2 ));
				Mem.SETREGB ( theKE_regs,theReg2, (byte)temp );

				break;
			case 0x2e: // XCHG register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				temp=Mem.GETREGW ( theKE_regs, theReg );
				Mem.SETREGW ( theKE_regs, theReg , Mem.GETREGW ( theKE_regs, theReg2 ));
				Mem.SETREGW ( theKE_regs, theReg2, (short)temp );

				break;
			case 0x2f: // XCHG register to register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				temp=Mem.GETREGD ( theKE_regs, theReg );
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETREGD ( theKE_regs, theReg2 ));
				Mem.SETREGD ( theKE_regs, theReg2, temp );

				break;
			case 0x30: // mov.b
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB ( theKE_regs, theReg, Mem.GETREGB ( theKE_regs, theReg2 ));

				break;
			case 0x31: // mov.w
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW ( theKE_regs, theReg, Mem.GETREGW ( theKE_regs, theReg2 ));

				break;
			case 0x32: // mov.d
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD ( theKE_regs, theReg, Mem.GETREGD ( theKE_regs, theReg2 ));

				break;
			case 0x33: // zero extend byte to double
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// GETREGB yields a sign-extended byte, so the mask is what clears the upper bits:
				// 0x80 becomes 0x00000080 and not 0xFFFFFF80.
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETREGB( theKE_regs, theReg2 ) & 0xFF);

				break;
			case 0x34: // zero extend word to double
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// As with the byte form, the mask stops a word with bit 15 set from filling the
				// upper half with ones.
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETREGW( theKE_regs, theReg2) & 0xFFFF);

				break;
			case 0x35: // zero extend byte to word
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW ( theKE_regs, theReg , (short)(Mem.GETREGB( theKE_regs, theReg2) & 0xFF));

				break;
			case 0x36: // count set bits of a word into a row of byte registers
				if ( theReg <= 0xF0 )
				{
					theReg2=Mem.GETMEMW(theKE_mem,R12);
					R12+=2;
					Log.fine("reg2",theReg2);

					wValue=Mem.GETREGW(theKE_regs,theReg);
					Log.fine("wVal",wValue);
					// For each set bit i of the word, byte register reg2+i is raised by 1. The
					// targets are not cleared first, so counts accumulate. Word 0x0005 raises reg2
					// and reg2+2. The loop stops after the highest set bit, so at most 16
					// registers are touched.
					while( wValue != 0 )
					{
						if ( ( wValue & 1 ) !=0 )
							Mem.SETREGB(theKE_regs, theReg2,(byte)(Mem.GETREGB ( theKE_regs,theReg2 )+1));
						// Masking before the shift feeds zeros in from the top, so the value
						// reaches zero and the loop ends.
						wValue=(short)((wValue & 0xFFFF)>>>1);
						theReg2++;
					}
				}
				else
					R12+=2;
				break;
			case 0x37: // count set bits of a byte into a row of byte registers
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("bVal",bValue);
				// This is the byte version of 0x36: at most 8 registers from reg2 upward are
				// raised, and none are cleared first.
				while( bValue != 0 )
				{
					if ( ( bValue & 1 ) !=0 )
						Mem.SETREGB(theKE_regs, theReg2,(byte)(Mem.GETREGB ( theKE_regs,theReg2 )+1));
					bValue=(byte)((bValue & 0xFF)>>>1);
					theReg2++;
				}
				break;
			case 0x38: // load byte from main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB( theKE_regs,
							 theReg,
							 Mem.GETMEMB ( theKE_mem, Mem.GETREGD ( theKE_regs, theReg2 ) )
						   );
				break;
			case 0x39: // load word from main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW( theKE_regs,
							 theReg,
							 Mem.GETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)
							 )
					   );

				break;
			case 0x3a: // load double from main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD( theKE_regs,
							 theReg,
							 Mem.GETMEMD( theKE_mem,Mem.GETREGD( theKE_regs, theReg2))
				);

				break;
			case 0x3b: // load byte through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB(theKE_regs,theReg, Mem.GETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x3c: // load word through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW(theKE_regs,theReg, Mem.GETMEMW ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x3d: // load double through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg,Mem.GETMEMD ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x3e: // load byte through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB(theKE_regs,theReg,Mem.GETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x3f: // load word through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW(theKE_regs,theReg,Mem.GETMEMW ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x40: // load double through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg,Mem.GETMEMD ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD ( theKE_regs, theReg2 ) ));
				break;
			case 0x41: // load byte from frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// REG_4 is the frame base. The address is its value plus the double held in
				// register theReg2.
				Mem.SETREGB(theKE_regs,theReg,Mem.GETMEMB(theKE_mem ,Mem.GETREGD(theKE_regs,Mem.REG_4)+ Mem.GETREGD(theKE_regs,theReg2)));

				break;
			case 0x42: // load word from frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW(theKE_regs,theReg, Mem.GETMEMW(theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs, theReg2)));

				break;
			case 0x43: // load double from frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD(theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs, theReg2)));

				break;
			case 0x44: // store byte to main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB(theKE_mem, Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGB(theKE_regs, theReg) );

				break;
			case 0x45: // store word to main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW(theKE_mem,Mem.GETREGD ( theKE_regs, theReg2), Mem.GETREGW ( theKE_regs, theReg ) );
				break;
			case 0x46: // store double to main at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,theReg2),Mem.GETREGD ( theKE_regs, theReg ) );

				break;
			case 0x47: // store byte through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGB(theKE_regs, theReg));

				break;
			case 0x48: // store word through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW(Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGW(theKE_regs, theReg));

				break;
			case 0x49: // store double through the handle in REG_1 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGD(theKE_regs, theReg));

				break;
			case 0x4a: // store byte through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2),
							 Mem.GETREGB(theKE_regs, theReg));

				break;
			case 0x4b: // store word through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGW(theKE_regs, theReg));

				break;
			case 0x4c: // store double through the handle in REG_2 at register address
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGD(theKE_regs, theReg));

				break;
			case 0x4d: // store byte to frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD ( theKE_regs, theReg2 ),
							 Mem.GETREGB ( theKE_regs, theReg )
						   );

				break;
			case 0x4e: // store word to frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD ( theKE_regs, theReg2 ),
							 Mem.GETREGW ( theKE_regs, theReg )
						   );

				break;
			case 0x4f: // store double to frame plus register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD ( theKE_regs, theReg2 ),
							 Mem.GETREGD ( theKE_regs, theReg )
						   );

				break;
			case 0x50: //store register to indirect memory byte, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The store uses the old index. The index register then moves up by the width, so
				// a run of these fills consecutive addresses.
				Mem.SETMEMB(theKE_mem,Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGB(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+1);
				break;
			case 0x51: //store register to indirect memory word, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW(theKE_mem,Mem.GETREGD(theKE_regs,theReg2),Mem.GETREGW(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+2);
				break;
			case 0x52: //store register to indirect memory double, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,theReg2), Mem.GETREGD(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+4);
				break;
			case 0x53: // pop byte through index register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The index is lowered first and then read from. This mirrors 0x50..0x52, so the
				// last value stored comes back first.
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 1);
				Mem.SETREGB ( theKE_regs, theReg , Mem.GETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2) ) );
				break;
			case 0x54: // pop word through index register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 2);
				Mem.SETREGW ( theKE_regs, theReg , Mem.GETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2) ) );

				break;
			case 0x55: // pop double through index register
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 4);
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2) ) );

				break;
			case 0x58: // load byte from main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The 32-bit displacement follows the register word and is read at R12 before R12
				// skips it. Moving R12+=4 above this line would take the displacement from the
				// next instruction.
				Mem.SETREGB ( theKE_regs, theReg , Mem.GETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x59: // load word from main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW ( theKE_regs, theReg , Mem.GETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x5a: // load double from main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETMEMD( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x5b: // load byte through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB ( theKE_regs, theReg,Mem.GETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12)));
				R12+=4;
				break;
			case 0x5c: // load word through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW ( theKE_regs, theReg,Mem.GETMEMW ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12)));
				R12+=4;
				break;
			case 0x5d: // load double through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x5e: // load byte through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB( theKE_regs,theReg, Mem.GETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12)) );
				R12+=4;
				break;
			case 0x5f: // load word through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW(theKE_regs,theReg, Mem.GETMEMW( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x60: // load double through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ));
				R12+=4;
				break;
			case 0x61: // load byte from frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGB( theKE_regs, theReg, Mem.GETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ) );
				R12+=4;
				break;
		   case 0x62: // load word from frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGW(theKE_regs,theReg, Mem.GETMEMW(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12)));
				R12+=4;
				break;
			case 0x63: // load double from frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12)));
				R12+=4;
				break;
			case 0x64: // store byte to main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGB(theKE_regs, theReg));
				R12+=4;
				break;
			case 0x65: // store word to main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGW( theKE_regs, theReg) );
				R12+=4;
				// There is no R12+=4 here: the pc is replaced, so the inline address needs no
				// skip.
				break;
			case 0x66: // store double to main at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGD ( theKE_regs, theReg ) );
				R12+=4;
				break;
			case 0x67: // store byte through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB(Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12),Mem.GETREGB(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x68: // store word through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD ( theKE_regs, theReg2 )+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGW( theKE_regs, theReg) );
				R12+=4;
				break;
			case 0x69: // store double through the handle in REG_1 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGD ( theKE_regs, theReg ) );
				R12+=4;
				break;
			case 0x6a: // store byte through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGB(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x6b: // store word through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW(Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12), Mem.GETREGW(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x6c: // store double through the handle in REG_2 at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD(Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), Mem.GETREGD( theKE_regs, theReg2)+Mem.GETMEMD(theKE_mem,R12),Mem.GETREGD(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x6d: // store byte to frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12),Mem.GETREGB(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x6e: // store word to frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12),Mem.GETREGW(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x6f: // store double to frame plus register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12),Mem.GETREGD(theKE_regs,theReg));
				R12+=4;
				break;
			case 0x70: // store byte at register plus displacement, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ,Mem.GETREGB(theKE_regs,theReg));
				R12+=4;
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+1);
				break;
			case 0x71: // store word at register plus displacement, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ,Mem.GETREGW(theKE_regs,theReg));
				R12+=4;
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+2);
				break;
			case 0x72: // store double at register plus displacement, post increment
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETMEMD( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ,Mem.GETREGD(theKE_regs,theReg));
				R12+=4;
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2)+4);
				break;
			case 0x73: // pre decrement, load byte at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The index register is lowered before the address is formed, so the displacement
				// applies to the new value. The change to the index is kept after the op.
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 1);
				Mem.SETREGB ( theKE_regs, theReg , Mem.GETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ) );
				R12+=4;
				break;
			case 0x74: // pre decrement, load word at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 2);
				Mem.SETREGW ( theKE_regs, theReg , Mem.GETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ) );
				R12+=4;
				break;
			case 0x75: // pre decrement, load double at register plus displacement
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				Mem.SETREGD(theKE_regs,theReg2,Mem.GETREGD(theKE_regs,theReg2) - 4);
				Mem.SETREGD ( theKE_regs, theReg , Mem.GETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,theReg2)+Mem.GETMEMD(theKE_mem,R12) ) );
				R12+=4;
				break;
			case 0x76: // load frame address plus signed 16 bit offset
				// The word is added as GETMEMW returns it, as in 0xa1, so 0xFFFF steps one byte
				// below the frame base, where the arguments lie.
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETREGD(theKE_regs,theReg,Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue);
				break;
			case 0x77: // index of the lowest set bit, -1 if none
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// The width follows the register index: below 0x80 it is a double, below 0xE0 a
				// word, otherwise a byte. The destination uses the same split. Sign extension of
				// byte and word values does not matter, because the loop stops at the lowest set
				// bit.
				if (theReg2 < 0x80)
					temp=Mem.GETREGD(theKE_regs,theReg2);
				else if (theReg2 < 0xE0)
					temp=Mem.GETREGW(theKE_regs,theReg2);
				else
					temp=Mem.GETREGB(theKE_regs,theReg2);
				// 0x28 gives 3, and zero gives -1. result takes the same value, so a following
				// branch can test for the -1 case.
				if ( temp != 0)
				{
					result=0;
					while( ( temp & 1 ) == 0 )
					{
						temp>>>= 1;
						result++;
					}
				}
				else
					result = -1;

				if (theReg < 0x80)
					Mem.SETREGD(theKE_regs,theReg,result);
				else if (theReg < 0xE0)
					Mem.SETREGW(theKE_regs,theReg,(short)result);
				else
					Mem.SETREGB(theKE_regs,theReg,(byte)result);

				break;
			case 0x78: // clear register range
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				// This clears an inclusive range of byte slots in the register file. Nothing is
				// cleared when theReg2 is below theReg. A double register needs all four of its
				// bytes in the range.
				for ( line=theReg; line<=theReg2; line++)
					theKE_regs[line] = 0;

				break;
			case 0x79: //pusha
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				temp=Mem.GETREGD(theKE_regs,Mem.REG_5);
				// Register bytes theReg..theReg2 are copied to the stack in rising order, and
				// REG_5 moves up by the count. Range 0x10..0x13 moves 4 bytes.
				for ( line=theReg; line<=theReg2; line++)
					theKE_mem[temp++]=theKE_regs[line];

				Mem.SETREGD ( theKE_regs, Mem.REG_5, temp);
				break;
			case 0x7A: //popa
				theReg2=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("reg2",theReg2);
				temp=Mem.GETREGD(theKE_regs,Mem.REG_5);

				// This copies back in falling order from the top of the stack. A popa with the
				// same pair as its pusha therefore returns every byte to the register it came
				// from.
				for ( line=theReg2; line>=theReg; line--)
					theKE_regs[line]=theKE_mem[--temp];

				Mem.SETREGD(theKE_regs,Mem.REG_5, temp);

				break;
			case 0x7D: // save flags to register
				// Flag byte layout: 1 is bit 0 of result, 2 means result is zero, 4 means bit 31
				// is set, 8 means signed mode. A zero result has neither bit 0 nor bit 31 set, so
				// 2 never appears together with 1 or 4.
				bValue=0;
				if ( ( result & 0x01 ) != 0 )
					bValue|=1;

				if ( result == 0 )
					bValue|=2;

				if ( ( result & 0x80000000 ) != 0 )
					bValue|=4;

				if ( ( signedmath ) )
					bValue|=8;

				Log.fine("SAF result",bValue);
				Mem.SETREGB( theKE_regs, theReg, bValue );

				break;
			case 0x7E: // restore flags from register
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("REF value",bValue);
				result = (((~bValue) & 0x02) | (bValue & 0x1) );
				if (( bValue & 0x04 ) != 0 )
					result |= 0x80000000;

				// Restoring the flags also restores the arithmetic mode, so a 0x7D/0x7E pair
				// brackets a change of mode.
				if ( ( bValue & 0x08 ) != 0 )
					signedmath = true;
				else
					signedmath = false;
				break;

			case 0x7F: // return, setting byte register to 0
				// This pops the return address pushed by the JSR and JSI forms, then sets the
				// register to the constant. The constant also goes into result, so the caller can
				// branch on it at once.
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGB(theKE_regs,theReg,(byte)0);
				break;
			case 0x80: // return, setting word register to 0
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGW(theKE_regs,theReg,(short)0);
				break;
			case 0x81: // return, setting double register to 0
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGD(theKE_regs,theReg,0);
				break;
			case 0x82: // return, setting byte register to 1
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGB(theKE_regs,theReg,(byte)1);
				break;
			case 0x83: // return, setting word register to 1
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGW(theKE_regs,theReg,(short)1);
				break;
			case 0x84: // return, setting double register to 1
				R20=Mem.GETREGD(theKE_regs,Mem.REG_5);
				R20-=4;
				Mem.SETREGD(theKE_regs, Mem.REG_5, R20 );
				R12 = Mem.GETMEMD(theKE_mem,R20);
				result = Mem.SETREGD(theKE_regs,theReg,1);
				break;
			case 0x85: // inc.b
				// inc, dec, not and neg all assign result, so a branch can test the new value
				// directly. Values wrap at the width: byte 0xFF plus 1 gives 0, and the zero
				// branch is taken.
				if (signedmath)
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg)+1));
				else
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg))+1));
				break;
			case 0x86: // inc.w
				if (signedmath)
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg)+1));
				else
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg))+1));
				break;
			case 0x87: // inc.d
				if (signedmath)
					result=Mem.SETREGD(theKE_regs,theReg,(Mem.GETREGD(theKE_regs,theReg)+1));
				else
					result=Mem.SETREGD(theKE_regs,theReg,(int)(Mem.dUnsigned(Mem.GETREGD(theKE_regs,theReg))+1L));
				break;
			case 0x88: // dec.b
				if (signedmath)
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg)-1));
				else
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg))-1));
				break;
			case 0x89: // dec.w
				if (signedmath)
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg)-1));
				else
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg))-1));
				break;
			case 0x8a: // dec.d
				if (signedmath)
					result=Mem.SETREGD(theKE_regs,theReg,(Mem.GETREGD(theKE_regs,theReg)-1));
				else
					result=Mem.SETREGD(theKE_regs,theReg,(int)(Mem.dUnsigned(Mem.GETREGD(theKE_regs,theReg))-1L));
				break;
			case 0x8b://not.b
				result=Mem.SETREGB(theKE_regs,theReg,(byte)(~Mem.GETREGB(theKE_regs, theReg)));
				break;
			case 0x8c://not.w
				result=Mem.SETREGW(theKE_regs,theReg,(short)(~Mem.GETREGW(theKE_regs, theReg)));
				break;
			case 0x8d://not.d
				result=Mem.SETREGD(theKE_regs,theReg,~Mem.GETREGD(theKE_regs, theReg));
				break;
			case 0x8e: // neg.b
				result=Mem.SETREGB(theKE_regs,theReg,(byte)(-Mem.GETREGB(theKE_regs, theReg)));
				break;
			case 0x8f: //neg.w
				result=Mem.SETREGW(theKE_regs,theReg,(short)(-Mem.GETREGW(theKE_regs, theReg)));
				break;
			case 0x90: //neg.d
				result=Mem.SETREGD(theKE_regs,theReg,-Mem.GETREGD(theKE_regs, theReg));
				break;
			case 0x91: // pushb
				Log.fine("push b");
				// Push writes at REG_5 and then raises it by the width. The pops below lower
				// it first and then read. A push and its pop must use the same width, or the stack
				// top ends up misaligned.
				Mem.SETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5), Mem.GETREGB(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)+1));
				break;
			case 0x92: //pushw
				Log.fine("push w");
				Mem.SETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5), Mem.GETREGW(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)+2));
				break;
			case 0x93://pushd
				Log.fine("push d");
				Mem.SETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5), Mem.GETREGD(theKE_regs, theReg));
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)+4));
				break;
			case 0x94: // popb
				Log.fine("pop b");
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)-1));
				Mem.SETREGB( theKE_regs, theReg, Mem.GETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5)));
				break;
			case 0x95: //popw
				Log.fine("pop w");
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)-2));
				Mem.SETREGW(theKE_regs, theReg, Mem.GETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5)));
				break;
			case 0x96: // popd
				Log.fine("pop d");
				Mem.SETREGD(theKE_regs,Mem.REG_5,(Mem.GETREGD(theKE_regs,Mem.REG_5)-4));
				Mem.SETREGD( theKE_regs, theReg, Mem.GETMEMD( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_5)));
				break;
			case 0x98: // load byte from main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGB( theKE_regs,
							 theReg,
							 Mem.GETMEMB( theKE_mem, theValue )
				);
				break;
			case 0x99: // load word from main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);

				Mem.SETREGW( theKE_regs,
							 theReg,
							 Mem.GETMEMW( theKE_mem, theValue )
						   );
				break;
			case 0x9a: // load double from main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);

				Mem.SETREGD(theKE_regs,theReg,Mem.GETMEMD(theKE_mem,theValue));
				break;
			case 0x9b: // load byte through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);

				Mem.SETREGB ( theKE_regs, theReg,Mem.GETMEMB ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue));
				break;
			case 0x9c: // load word through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGW ( theKE_regs, theReg,Mem.GETMEMW ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue));
				break;
			case 0x9d: // load double through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGD ( theKE_regs, theReg,Mem.GETMEMD ( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue) );
				break;
			case 0x9e: // load byte through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGB(theKE_regs,theReg, Mem.GETMEMB(Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue) );
				break;
			case 0x9f: // load word through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGW(theKE_regs,theReg, Mem.GETMEMW(Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue));
				break;
			case 0xa0: // load double through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD(Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue) );
				break;
			case 0xa1: // load byte from frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETREGB( theKE_regs,
							 theReg,
							 Mem.GETMEMB ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue )
						   );

				break;
			case 0xa2: // load word from frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETREGW( theKE_regs,
							 theReg,
							 Mem.GETMEMW ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue )
						   );

				break;
			case 0xa3: // load double from frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETREGD(theKE_regs,theReg, Mem.GETMEMD ( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue) );
				break;
			case 0xa4: // store byte to main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMB( theKE_mem, theValue, Mem.GETREGB(theKE_regs,theReg));
				break;
			case 0xa5: // store word to main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMW( theKE_mem, theValue, Mem.GETREGW(theKE_regs,theReg));
				break;
			case 0xa6: // store double to main at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMD( theKE_mem, theValue, Mem.GETREGD(theKE_regs,theReg));
				break;
			case 0xa7: // store byte through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMB( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue, Mem.GETREGB(theKE_regs,theReg));
				break;
			case 0xa8: // store word through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMW( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue, Mem.GETREGW(theKE_regs,theReg));
				break;
			case 0xa9: // store double through the handle in REG_1 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMD( Mem.getMemByRegHandle(theKE_regs,Mem.REG_1), theValue, Mem.GETREGD(theKE_regs,theReg));
				break;
			case 0xaa: // store byte through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMB( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue, Mem.GETREGB(theKE_regs,theReg));
				break;
			case 0xab: // store word through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMW( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue, Mem.GETREGW(theKE_regs,theReg));
				break;
			case 0xac: // store double through the handle in REG_2 at 32 bit address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("offset",theValue);
				Mem.SETMEMD( Mem.getMemByRegHandle(theKE_regs,Mem.REG_2), theValue, Mem.GETREGD(theKE_regs,theReg));
				break;
			case 0xad: // store byte to frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETMEMB( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue, Mem.GETREGB(theKE_regs,theReg));
				break;
			case 0xae: // store word to frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETMEMW( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue, Mem.GETREGW(theKE_regs,theReg));
				break;
			case 0xaf: // store double to frame plus signed 16 bit offset
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("offset",theValue);
				Mem.SETMEMD( theKE_mem, Mem.GETREGD(theKE_regs,Mem.REG_4)+theValue, Mem.GETREGD(theKE_regs,theReg));
				break;
			case 0xb0: // indexed jump through a table, byte index
			case 0xb1: // indexed jump through a table, word index
			case 0xb2: // indexed jump through a table, double index
				// Byte and word indexes are zero-extended, so byte 0xFF counts as 255 and not as
				// -1.
				if (theOperand == 0xb0)
					dwValue=Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg));
				else if (theOperand == 0xb1)
					dwValue=Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg));
				else
					dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("ijmp dVal",dwValue);
				// The inline 32-bit word is the table address. The table starts with a count and
				// is followed by count+1 code addresses. The pc is replaced outright, so R12 never
				// needs to skip the inline word.
				theOffset=Mem.GETMEMD(theKE_mem,R12);
				Log.fine("offset",theOffset);
				count=Mem.GETMEMD(theKE_mem,theOffset);
				Log.fine("count",count);
				// indexes past the table use its last entry
				if (Mem.dUnsigned(dwValue) > count)
					dwValue=count;
				// This skips the count word, so entry i sits at table+4*(i+1). With count 3 and
				// index 7, the index is clamped to 3, becomes 4 here, and the target is read at
				// table+16.
				dwValue++;
				theOffset+=4*dwValue;
				Log.fine("offset",theOffset);
				R12=Mem.GETMEMD(theKE_mem,theOffset);
				break;
			case 0xb3: // keyed jump through a table, byte key
			case 0xb4: // keyed jump through a table, word key
			case 0xb5: // keyed jump through a table, double key
				// Only the first matching pair is used, so a duplicate key later in the table is
				// never reached.
				if (theOperand == 0xb3)
					dwValue=Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg));
				else if (theOperand == 0xb4)
					dwValue=Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg));
				else
					dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("kjmp dVal",dwValue);
				theOffset=Mem.GETMEMD(theKE_mem,R12);
				Log.fine("offset",theOffset);
				count=Mem.GETMEMD(theKE_mem,theOffset);
				theOffset+=4;
				// key/target pairs follow the count; the default target follows the pairs
				while (count-- > 0)
				{
					// Keys are compared as full ints, and byte and word keys are zero-extended
					// first. For those forms the table keys must be stored as 0..255 or 0..65535.
					// With count 2 and a match on the second key, theOffset is table+12 here and
					// the target is read at table+16. With no match the loop ends at table+20,
					// which holds the default target.
					if (dwValue == Mem.GETMEMD(theKE_mem,theOffset))
					{
						theOffset+=4;
						break;
					}
					theOffset+=8;
				}
				R12=Mem.GETMEMD(theKE_mem,theOffset);
				break;
			case 0xb6: // JSR to address plus register
				// The return address is the word after the 4-byte inline address, so a return
				// resumes past the operand. It is pushed as a double at REG_5, which then
				// rises by 4. This matches the 4-byte pop in 0xfd and 0x7F..0x84. The target is
				// the inline address plus the double in register theReg.
				theValue=Mem.GETMEMD(theKE_mem,R12);
				returnaddr=R12+4;
				Log.fine("value",theValue);
				theOffset=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("offset",theOffset);
				newpc=theValue+theOffset;
				Log.fine("newpc",newpc);
				Log.fine("JSR pushing return address to top of stack",returnaddr);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_5),returnaddr);
				Log.fine("Moving top of stack on a DWORD");
				Mem.SETREGD(theKE_regs,Mem.REG_5,Mem.GETREGD(theKE_regs,Mem.REG_5)+4);
				R12=newpc;
				break;
			case 0xb7: // JSI through address plus register
				theValue=Mem.GETMEMD(theKE_mem,R12);
				returnaddr=R12+4;
				Log.fine("value",theValue);
				theOffset=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("offset",theOffset);
				// This form is indirect: the target is read from memory at the inline address plus
				// the register, so the register can index a table of code addresses.
				newpc=Mem.GETMEMD(theKE_mem,theOffset+theValue);
				Log.fine("newpc",newpc);
				Log.fine("JSI pushing return address to top of stack",returnaddr);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_5),returnaddr);
				Log.fine("Moving top of stack on a DWORD");
				Mem.SETREGD(theKE_regs,Mem.REG_5,Mem.GETREGD(theKE_regs,Mem.REG_5)+4);
				R12=newpc;
				break;
			case 0xba: // load immediate byte
				// Byte immediates still occupy a whole 16-bit word, and only the low byte is used.
				// This keeps every operand an even number of bytes, so R12 always moves in even
				// steps.
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				Mem.SETREGB(theKE_regs,theReg,(byte)theValue);
				break;
			case 0xbb: // load immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				Mem.SETREGW(theKE_regs,theReg,(short)theValue);
				break;
			case 0xbc: // load immediate double
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				Mem.SETREGD(theKE_regs,theReg,theValue);
				break;
			case 0xbd: // shl.b immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				// The immediate count is masked to the width, as in the register form.
				result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg) << (theValue & 7)));
				break;
			case 0xbe: // shl.w immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg) << (theValue & 0xF)));
				break;
			case 0xbf: // shl.d immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGD(theKE_regs,theReg,Mem.GETREGD(theKE_regs,theReg) << (theValue & 0x1F));
				break;
			case 0xc0: // shr.b immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.GETREGB(theKE_regs,theReg) >>> (theValue & 7)));
				else
					result=Mem.SETREGB(theKE_regs,theReg,(byte)(Mem.bUnsigned(Mem.GETREGB(theKE_regs,theReg)) >>> (theValue & 7)));
				break;
			case 0xc1: // shr.w immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.GETREGW(theKE_regs,theReg) >>> (theValue & 0xF)));
				else
					result=Mem.SETREGW(theKE_regs,theReg,(short)(Mem.wUnsigned(Mem.GETREGW(theKE_regs,theReg)) >>> (theValue & 0xF)));
				break;
			case 0xc2: // shr.d immediate
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGD(theKE_regs,theReg,Mem.GETREGD(theKE_regs,theReg) >> (theValue & 0x1F));
				else
					result=Mem.SETREGD(theKE_regs,theReg,(int)(Mem.dUnsigned(Mem.GETREGD(theKE_regs,theReg)) >>> (theValue & 0x1F)));
				break;
			case 0xc3: // rotate left byte immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 7;
				R12+=2;
				Log.fine("count",count);
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("bVal",bValue);
				while(count-->0)
					if ( ( bValue & 0x80 ) != 0)
						bValue=(byte)(bValue << 1 | 1);
					else
						bValue<<=1;

				result=Mem.SETREGB (theKE_regs,theReg,bValue);
				break;
			case 0xc4: // rotate left word immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 0x1f;
				R12+=2;
				Log.fine("count",count);
				wValue=Mem.GETREGW(theKE_regs,theReg);
				Log.fine("wVal",wValue);
				while(count-->0)
					if ( ( wValue & 0x8000 ) != 0)
						wValue=(short)(wValue << 1 | 1);
					else
						wValue<<=1;

				result=Mem.SETREGW (theKE_regs,theReg,wValue);
				break;
			case 0xc5: // rotate left double word immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 0x1f;
				R12+=2;
				Log.fine("count",count);
				dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("dVal",dwValue);
				while(count-->0)
					if ( ( dwValue & 0x80000000 ) != 0)
						dwValue=dwValue << 1 | 1;
					else
						dwValue<<=1;

				result=Mem.SETREGD (theKE_regs,theReg,dwValue);
				break;
			case 0xc6: // rotate right byte immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 7;
				R12+=2;
				Log.fine("count",count);
				bValue=Mem.GETREGB(theKE_regs,theReg);
				Log.fine("bVal",bValue);
				while(count-->0)
					if ( ( bValue & 1 ) != 0)
						bValue=(byte)(bValue>>>1 | 0x80);
					else
						bValue=(byte)((bValue & 0xFF)>>>1);

				result=Mem.SETREGB (theKE_regs,theReg,bValue);
				break;
			case 0xc7: // rotate right word immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 0x1f;
				R12+=2;
				Log.fine("count",count);
				wValue=Mem.GETREGW(theKE_regs,theReg);
				Log.fine("wVal",wValue);
				while(count-->0)
					if ( ( wValue & 1 ) != 0)
						wValue=(short)(wValue>>>1 | 0x8000);
					else
						wValue=(short)((wValue & 0xFFFF)>>>1);

				result=Mem.SETREGW (theKE_regs,theReg,wValue);
				break;
			case 0xc8: // rotate right double word immediate
				count = Mem.GETMEMW ( theKE_mem, R12) & 0x1f;
				R12+=2;
				Log.fine("count",count);
				dwValue=Mem.GETREGD(theKE_regs,theReg);
				Log.fine("dVal",dwValue);
				while(count-->0)
					if ( ( dwValue & 1 ) != 0)
						dwValue=dwValue>>>1 | 0x80000000;
					else
						dwValue>>>=1;

				result=Mem.SETREGD (theKE_regs,theReg,dwValue);
				break;
			case 0xc9: // add. immediate byte
				// The immediate is a 16-bit word and only its low byte is added. Add leaves result
				// unchanged.
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGB( theKE_regs,
								theReg,
								(byte)( Mem.GETREGB( theKE_regs, theReg ) + (byte)theValue )
							   );
				else
					Mem.SETREGB( theKE_regs,
								theReg,
								(byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) + Mem.bUnsigned( (byte)theValue ))
							   );

				break;
			case 0xca: //add. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGW( theKE_regs,
								theReg,
								(short)( Mem.GETREGW( theKE_regs, theReg ) + theValue )
							   );
				else
					Mem.SETREGW( theKE_regs,
								theReg,
								(short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) + Mem.wUnsigned( (short)theValue ))
							   );

				break;
			case 0xcb: //add. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGD( theKE_regs,
								theReg,
								Mem.GETREGD( theKE_regs, theReg ) + theValue
							   );
				else
					Mem.SETREGD( theKE_regs,
								theReg,
								(int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) + Mem.dUnsigned( theValue ))
							   );

				break;
			case 0xcc: // sub. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) - (byte)theValue ));
				else
					result=Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) - Mem.bUnsigned( (byte)theValue )));
				break;
			case 0xcd: // sub. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) - theValue ));
				else
					result=Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) - Mem.wUnsigned( (short)theValue )));
				break;
			case 0xce: // sub. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					result=Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) - theValue );
				else
					result=Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) - Mem.dUnsigned( theValue )));
				break;
			case 0xcf: // mul. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) * (byte)theValue ));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) * Mem.bUnsigned( (byte)theValue )));
				break;
			case 0xd0: // mul. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) * theValue ));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) * Mem.wUnsigned( (short)theValue )));
				break;
			case 0xd1: // mul. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) * theValue );
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) * Mem.dUnsigned( theValue )));
				break;
			case 0xd2: // div. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				// The immediate is the low byte of its word, and a zero byte there throws
				// ArithmeticException just as a zero register does.
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) / (byte)theValue ));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) / Mem.bUnsigned( (byte)theValue )));
				break;
			case 0xd3: // div. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) / theValue ));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) / Mem.wUnsigned( (short)theValue )));
				break;
			case 0xd4: // div. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) / theValue );
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) / Mem.dUnsigned( theValue )));
				break;
			case 0xd5: // mod. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) % (byte)theValue ));
				else
					Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) % Mem.bUnsigned( (byte)theValue )));
				break;
			case 0xd6: // mod. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) % theValue ));
				else
					Mem.SETREGW( theKE_regs, theReg, (short)( Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) % Mem.wUnsigned( (short)theValue )));
				break;
			case 0xd7: // mod. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) % theValue );
				else
					Mem.SETREGD( theKE_regs, theReg, (int)( Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) % Mem.dUnsigned( theValue )));
				break;
			case 0xd8: // or. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				Mem.SETREGB(theKE_regs,
							theReg,
							(byte)(Mem.GETREGB(theKE_regs,theReg) | (byte)theValue)
						   );
				break;
			case 0xd9: // or. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				Mem.SETREGW(theKE_regs,
							theReg,
							(short)(Mem.GETREGW(theKE_regs,theReg) | theValue)
						   );
				break;
			case 0xda: // or. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				Mem.SETREGD( theKE_regs,
							 theReg,
							Mem.GETREGD( theKE_regs, theReg ) | theValue
						   );
				break;
			case 0xdb: // and. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGB( theKE_regs,
									theReg,
									(byte)( Mem.GETREGB( theKE_regs, theReg ) & (byte)theValue )
							  );
				break;
			case 0xdc: // and. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGW( theKE_regs,
								    theReg,
									(short)( Mem.GETREGW( theKE_regs, theReg ) & theValue )
						  );
				break;
			case 0xdd: // and. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				result=Mem.SETREGD( theKE_regs,
									theReg,
									Mem.GETREGD( theKE_regs, theReg ) & theValue
							  );
				break;
			case 0xde: // xor. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGB( theKE_regs, theReg, (byte)( Mem.GETREGB( theKE_regs, theReg ) ^ (byte)theValue ));
				break;
			case 0xdf: // xor. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result=Mem.SETREGW( theKE_regs, theReg, (short)( Mem.GETREGW( theKE_regs, theReg ) ^ theValue ));
				break;
			case 0xe0: // xor. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				result=Mem.SETREGD( theKE_regs, theReg, Mem.GETREGD( theKE_regs, theReg ) ^ theValue );
				break;
			case 0xe1: // cmp. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result= (byte)(Mem.GETREGB( theKE_regs, theReg ) - (byte)theValue);
				else
					result= (byte)(Mem.bUnsigned( Mem.GETREGB( theKE_regs, theReg ) ) - Mem.bUnsigned( (byte)theValue ));
				break;
			case 0xe2: // cmp. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				if (signedmath)
					result= (short)(Mem.GETREGW( theKE_regs, theReg ) - theValue);
				else
					result= (short)(Mem.wUnsigned( Mem.GETREGW( theKE_regs, theReg ) ) - Mem.wUnsigned( (short)theValue ));
				break;
			case 0xe3: // cmp. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				if (signedmath)
					result= Mem.GETREGD( theKE_regs, theReg ) - theValue;
				else
					result= (int)(Mem.dUnsigned( Mem.GETREGD( theKE_regs, theReg ) ) - Mem.dUnsigned( theValue ));
				break;
			case 0xe4: // test. immediate byte
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result= (byte)(Mem.GETREGB( theKE_regs, theReg ) & (byte)theValue);
				break;
			case 0xe5: // test. immediate word
				theValue=Mem.GETMEMW(theKE_mem,R12);
				R12+=2;
				Log.fine("value",theValue);
				result= (short)(Mem.GETREGW( theKE_regs, theReg ) & theValue);
				break;
			case 0xe6: // test. immediate double word
				theValue=Mem.GETMEMD(theKE_mem,R12);
				R12+=4;
				Log.fine("value",theValue);
				result= Mem.GETREGD( theKE_regs, theReg ) & theValue;
				break;
			case 0xe7: // jump to absolute address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				Log.fine("value",theValue);
				R12=theValue;
				break;
			// Short branches: the offset is the low 9 bits of the opcode, counted in words.
			// Odd operands branch backwards with the offset sign extended.
			case 0xe8: // forward if zero
				// Branches read result as the last op that assigned it left it. The ops that
				// assign it are the shifts, rotates, sub, and, xor, cmp, test, inc, dec, not, neg,
				// 0x77, 0x7E and the return-with-value forms. Add, mul, div, mod, or, moves, loads
				// and stores leave it unchanged.
				if (result == 0)
				{
					// The offset counts 16-bit words from the word after this branch, because R12
					// has already stepped past the opcode. Opcode 0xE803 adds 6 to R12 and skips
					// the next three words. An offset of 0 falls through.
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xe9: // back if zero
				if (result == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					// Bit 8 of the opcode is the low bit of the operation, and it is always 1 for
					// the backward forms, so the OR gives a value from -256 to -1. Opcode 0xE9FE
					// gives 0x1FE, which becomes -2, and R12 drops by 4. That lands on the word
					// just before this branch.
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xea: // forward if not zero
				if (result != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xeb: // back if not zero
				if (result != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xec: // forward if negative
				// Negative means bit 31 of result. Byte and word results go through a (byte) or
				// (short) cast, which sign-extends, so bit 31 copies the top bit of the narrow
				// value.
				if ((result & 0x80000000) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xed: // back if negative
				if ((result & 0x80000000) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xee: // forward if zero or negative
				if (result == 0 || (result & 0x80000000) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xef: // back if zero or negative
				if (result == 0 || (result & 0x80000000) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xf0: // forward if positive
				if (result != 0 && (result & 0x80000000) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xf1: // back if positive
				if (result != 0 && (result & 0x80000000) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xf2: // forward if not negative
				if ((result & 0x80000000) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xf3: // back if not negative
				if ((result & 0x80000000) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xf4: // forward if bit 0 clear
				if ((result & 1) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xf5: // back if bit 0 clear
				if ((result & 1) == 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xf6: // forward if bit 0 set
				if ((result & 1) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					R12+=theOffset*2;
				}
				break;
			case 0xf7: // back if bit 0 set
				if ((result & 1) != 0)
				{
					theOffset=opcode & 0x1FF;
					Log.fine("jump offset",theOffset);
					Log.fine("making it negative",theOffset | 0xFFFFFE00);
					R12+=(theOffset | 0xFFFFFE00)*2;
				}
				break;
			case 0xf8: // forward always
				theOffset=opcode & 0x1FF;
				Log.fine("jump offset",theOffset);
				R12+=theOffset*2;
				break;
			case 0xf9: // back always
				theOffset=opcode & 0x1FF;
				Log.fine("jump offset",theOffset);
				Log.fine("making it negative",theOffset | 0xFFFFFE00);
				R12+=(theOffset | 0xFFFFFE00)*2;
				break;
			case 0xfa: // system function
				// The low byte here is the function number, not a register index. REG_3 in
				// theKE_regs still holds the pc from entry rather than R12.
				SysFuncs.sysFunc(theKE_regs, opcode & 0xFF, theKE_mem);
				break;
			case 0xfb: // JSR to absolute address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				returnaddr=R12+4;
				Log.fine("value",theValue);
				Log.fine("JSR pushing return address to top of stack",returnaddr);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_5),returnaddr);
				Log.fine("Moving top of stack on a DWORD");
				Mem.SETREGD(theKE_regs,Mem.REG_5,Mem.GETREGD(theKE_regs,Mem.REG_5)+4);
				R12=theValue;
				break;
			case 0xfc: // JSI through absolute address
				theValue=Mem.GETMEMD(theKE_mem,R12);
				returnaddr=R12+4;
				Log.fine("value",theValue);
				Log.fine("JSI pushing return address to top of stack",returnaddr);
				Mem.SETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_5),returnaddr);
				Log.fine("Moving top of stack on a DWORD");
				Mem.SETREGD(theKE_regs,Mem.REG_5,Mem.GETREGD(theKE_regs,Mem.REG_5)+4);
				// The inline value is the address of a double that holds the target, not the
				// target itself.
				R12=Mem.GETMEMD(theKE_mem,theValue);
				break;
			case 0xfd: // return
				Log.fine("ret: pop return address");
				Mem.SETREGD(theKE_regs,Mem.REG_5,Mem.GETREGD(theKE_regs,Mem.REG_5)-4);
				// This pops the double pushed by the JSR and JSI forms. A push of a different
				// width since the call would shift which bytes are read.
				R12=Mem.GETMEMD(theKE_mem,Mem.GETREGD(theKE_regs,Mem.REG_5));
				break;
			default:
				Log.errorExit("Unknown opcode instruction",theOperand);
		}
	}

	return Mem.GETREGW( theKE_regs, Mem.REG_39);

}

public static String getCVSID() {
	return "$Id: ExecKE.java,v 1.6 2002/11/28 19:32:31 Jordan Avery Exp $";
}
}

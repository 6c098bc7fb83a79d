/*
 * Models a flat byte-addressed memory on Java byte arrays. A register file is itself a byte array:
 * the REG_ constants are byte offsets into it, and the SETREG and GETREG accessors are the same
 * little-endian readers and writers used on any memory block. C-style string and block routines
 * work on zero-terminated byte sequences inside such arrays. Separate memory blocks are created,
 * looked up and freed through integer handles kept in a shared Vector by Utils, and
 * getMemByRegIndicator picks a block using a handle stored in a register.
 */
import java.util.Vector;

public class Mem
{
	/**
	 * Register layout: REG_0 to REG_31 are 4-byte registers at offsets 0 to 124, REG_32 to REG_79
	 * are 2-byte registers at 128 to 222, and REG_80 to REG_111 are 1-byte registers at 224 to
	 * 255, so a register array needs at least 256 bytes.
	 */
	public final static int REG_0= 0;
	public final static int REG_1= 4;
	public final static int REG_2= 8;
	public final static int REG_3= 12;
	public final static int REG_4= 16;
	public final static int REG_5= 20;
	public final static int REG_6= 24;
	public final static int REG_7= 28;
	public final static int REG_8= 32;
	public final static int REG_9= 36;
	public final static int REG_10= 40;
	public final static int REG_11= 44;
	public final static int REG_12= 48;
	public final static int REG_13= 52;
	public final static int REG_14= 56;
	public final static int REG_15= 60;
	public final static int REG_16= 64;
	public final static int REG_17= 68;
	public final static int REG_18= 72;
	public final static int REG_19= 76;
	public final static int REG_20= 80;
	public final static int REG_21= 84;
	public final static int REG_22= 88;
	public final static int REG_23= 92;
	public final static int REG_24= 96;
	public final static int REG_25= 100;
	public final static int REG_26= 104;
	public final static int REG_27= 108;
	public final static int REG_28= 112;
	public final static int REG_29= 116;
	public final static int REG_30= 120;
	public final static int REG_31= 124;
	public final static int REG_32= 128;
	public final static int REG_33= 130;
	public final static int REG_34= 132;
	public final static int REG_35= 134;
	public final static int REG_36= 136;
	public final static int REG_37= 138;
	public final static int REG_38= 140;
	public final static int REG_39= 142;
	public final static int REG_40= 144;
	public final static int REG_41= 146;
	public final static int REG_42= 148;
	public final static int REG_43= 150;
	public final static int REG_44= 152;
	public final static int REG_45= 154;
	public final static int REG_46= 156;
	public final static int REG_47= 158;
	public final static int REG_48= 160;
	public final static int REG_49= 162;
	public final static int REG_50= 164;
	public final static int REG_51= 166;
	public final static int REG_52= 168;
	public final static int REG_53= 170;
	public final static int REG_54= 172;
	public final static int REG_55= 174;
	public final static int REG_56= 176;
	public final static int REG_57= 178;
	public final static int REG_58= 180;
	public final static int REG_59= 182;
	public final static int REG_60= 184;
	public final static int REG_61= 186;
	public final static int REG_62= 188;
	public final static int REG_63= 190;
	public final static int REG_64= 192;
	public final static int REG_65= 194;
	public final static int REG_66= 196;
	public final static int REG_67= 198;
	public final static int REG_68= 200;
	public final static int REG_69= 202;
	public final static int REG_70= 204;
	public final static int REG_71= 206;
	public final static int REG_72= 208;
	public final static int REG_73= 210;
	public final static int REG_74= 212;
	public final static int REG_75= 214;
	public final static int REG_76= 216;
	public final static int REG_77= 218;
	public final static int REG_78= 220;
	public final static int REG_79= 222;
	public final static int REG_80= 224;
	public final static int REG_81= 225;
	public final static int REG_82= 226;
	public final static int REG_83= 227;
	public final static int REG_84= 228;
	public final static int REG_85= 229;
	public final static int REG_86= 230;
	public final static int REG_87= 231;
	public final static int REG_88= 232;
	public final static int REG_89= 233;
	public final static int REG_90= 234;
	public final static int REG_91= 235;
	public final static int REG_92= 236;
	public final static int REG_93= 237;
	public final static int REG_94= 238;
	public final static int REG_95= 239;
	public final static int REG_96= 240;
	public final static int REG_97= 241;
	public final static int REG_98= 242;
	public final static int REG_99= 243;
	public final static int REG_100= 244;
	public final static int REG_101= 245;
	public final static int REG_102= 246;
	public final static int REG_103= 247;
	public final static int REG_104= 248;
	public final static int REG_105= 249;
	public final static int REG_106= 250;
	public final static int REG_107= 251;
	public final static int REG_108= 252;
	public final static int REG_109= 253;
	public final static int REG_110= 254;
	public final static int REG_111= 255;

	// all allocated memory blocks, indexed by handle
	private static Vector allocatedMem= new Vector();

	/**
	 * regIndex is a byte offset such as REG_5, not a register number; the value passed in is
	 * returned so a call can sit inside an expression.
	 */
	public static int SETREGD(byte[] regs,int regIndex,int val)
	{
		return SETMEMD(regs, regIndex, val);
	}

	public static short SETREGW(byte[] regs,int regIndex,short val)
	{
		return SETMEMW(regs, regIndex, val);
	}

	public static byte SETREGB(byte[] regs,int regIndex,byte val)
	{
		return SETMEMB(regs, regIndex, val);
	}

	public static int GETREGD(byte[] regs,int regIndex)
	{
		return GETMEMD(regs, regIndex);
	}

	public static short GETREGW(byte[] regs,int regIndex)
	{
		return GETMEMW(regs, regIndex);
	}

	public static byte GETREGB(byte[] regs,int regIndex)
	{
		return GETMEMB(regs, regIndex);
	}

	// write a dword to memory in little-endian order
	public static int SETMEMD(byte[] mem,int pos,int val)
	{
		// Example: 0x12345678 at pos 0 stores 78, 56, 34, 12 at positions 0 to 3.
		mem[pos++]= (byte)(val & 0xff);
		mem[pos++]= (byte)((val >>> 8) & 0xff);
		mem[pos++]= (byte)((val >>> 16) & 0xff);
		mem[pos]= (byte)((val >>> 24) & 0xff);
		return val;
	}

	// write a word to memory in little-endian order
	public static short SETMEMW(byte[] mem,int pos,short val)
	{
		mem[pos++]= (byte)(val & 0xff);
		mem[pos]= (byte)((val >>> 8) & 0xff);
		return val;
	}

	// write a byte to memory
	public static byte SETMEMB(byte[] mem,int pos,byte val)
	{
		mem[pos]= (byte)(val & 0xff);
		return val;
	}

	// read a dword from memory in little-endian order
	public static int GETMEMD(byte[] mem,int pos)
	{
		// Each byte is masked with 0xff before shifting so a negative byte does not sign-extend
		// over the higher bits; bytes 78 56 34 12 read back as 0x12345678.
		int rVal= mem[pos++] & 0xff;
		rVal|= (mem[pos++] & 0xff) << 8;
		rVal|= (mem[pos++] & 0xff) << 16;
		rVal|= (mem[pos] & 0xff) << 24;
		return (rVal);
	}

	// read a word from memory in little-endian order
	public static short GETMEMW(byte[] mem,int pos)
	{
		int rVal= mem[pos++] & 0xff;
		rVal|= (mem[pos] & 0xff) << 8;
		// The cast to short makes stored bytes FF FF read back as -1.
		return (short)(rVal);
	}

	// read a byte from memory
	public static byte GETMEMB(byte[] mem,int pos)
	{
		// The byte comes back signed; bUnsigned gives the 0 to 255 value.
		return (mem[pos]);
	}

	// returns a null terminated string starting from pos
	public static String getString(byte[] mem,int pos)
	{
		// count the number of bytes in this null terminated string
		int stringLength= 0;
		int curPos= pos;
		do
		{
			// Precondition: a zero byte must follow pos inside the array, otherwise the scan
			// throws ArrayIndexOutOfBoundsException. The terminator itself is not counted.
			if (mem[curPos++] == 0)
				break;
				stringLength++;
		} while (true);
		// The counted bytes are decoded with the platform default charset.
		return (new String(mem, pos, stringLength));
	}

	public static int setString(byte[] mem,int pos,String str,boolean nullTerminated)
	{
		int curStrPos= 0, strLength= str.length();
		int curMemPos= pos;
		while (curStrPos < strLength)
		{
			// Each char is cut to its low 8 bits.
			mem[curMemPos++]= (byte)str.charAt(curStrPos++);
		}
		if (nullTerminated)
		{
			mem[curMemPos++]= '\0';
		}
		// Returns the next free position: "hi" at 10 with a terminator fills 10 to 12 and returns
		// 13.
		return (curMemPos);
	}

	public static void memset(byte[] mem,int pos,byte val,int size)
	{
		// A size of zero or less writes nothing.
		while (size-- > 0)
		{
			mem[pos++]= val;
		}
	}

	public static void memcpy(byte[] dest,int destPos,byte[] src,int srcPos,int size)
	{
		// System.arraycopy throws if either range falls outside its array.
		System.arraycopy(src, srcPos, dest, destPos, size);
	}

	public static void memmove(byte[] dest,int destPos,byte[] src,int srcPos,int size)
	{
		// When source and destination are the same array, System.arraycopy copies as if through a
		// temporary buffer, so overlapping ranges come out correctly.
		System.arraycopy(src, srcPos, dest, destPos, size);
	}

	// this can return a value other than -1, 0 and 1
	public static int memcmp(byte[] first,int firstPos,byte[] second,int secondPos,int size)
	{
		int cr= 0;
		do
		{
			// A size of zero returns 0 without reading any byte.
			if (size-- <= 0)
				break;
			// Bytes are subtracted as signed values and the loop stops at the first unequal pair,
			// e.g. 5 against 3 gives 2.
			cr= first[firstPos++] - second[secondPos++];
		}
		while (cr == 0);
		Log.fine("memcmp result", cr);
		return cr;
	}

	// the src array is filled until a null is reached, the null is then placed
	// into dest
	public static void strcpy(byte[] dest,int destPos,byte[] src,int srcPos)
	{
		while (src[srcPos] != 0)
		{
			dest[destPos++]= src[srcPos++];
		}
		// The loop stops before copying the terminator, so it is written here.
		dest[destPos]= 0;
	}

	public static int strlen(byte[] str,int pos)
	{
		int result= 0;
		// Counts bytes before the first zero; "abc" followed by a zero gives 3.
		while (str[pos++] != 0)
			result++;
		Log.fine("strlen result", result);
		return result;
	}

	// returns less than, equal to, or greater than zero if str1 is found,
	// respectively, to be less than, to match, or be greater than str2.
	// the first character that does not match has a greater value in str1
	public static int strcmp(byte[] str1,int strPos1,byte[] str2,int strPos2)
	{
		int cr;
		do
		{
			// strPos1 advances only in the loop test, after its zero check, so both strings move
			// together. "ab" against "ac" gives 0, then 'b' - 'c' = -1; equal strings stop at the
			// shared terminator with 0.
			cr= str1[strPos1] - str2[strPos2++];
		} while ((cr == 0) && (str1[strPos1++] != 0));
		Log.fine("strcmp result", cr);
		return (cr);
	}

	public static int stricmp(byte[] str1,int strPos1,byte[] str2,int strPos2)
	{
		int cr;
		do
		{
			// Same walk as strcmp, but both sides are uppercased first, so "Ab" and "aB" compare
			// equal.
			cr= toupper(str1[strPos1]) - toupper(str2[strPos2++]);
		} while ((cr == 0) && (str1[strPos1++] != 0));
		Log.fine("stricmp result", cr);
		return (cr);
	}

	private static byte toupper(byte c)
	{
		// only for ASCII
		if ((c >= 'a') && (c <= 'z'))
			return (byte)(c - 'a' + 'A');
		return c;
	}

	public static short bUnsigned(byte b)
	{
		// Example: -1 becomes 255.
		return (short)(b & 0xff);
	}

	public static int wUnsigned(short w)
	{
		// Example: -1 becomes 65535.
		return w & 0xffff;
	}

	public static long dUnsigned(int i)
	{
		// The long mask keeps the upper 32 bits clear: -1 becomes 4294967295.
		return i & 0xffffffffL;
	}

	/* start memory handle functions */

	public static int allocateMem(int size)
	{
Log.fine("Allocating memory", size);
		// A zero size ends the process through errorExit; a negative size makes new byte[size]
		// throw NegativeArraySizeException.
		if (size == 0)
			Log.errorExit("0 size given to allocateMem");

// could store the pos of the last free element in allocatedMem to avoid having to loop through it

		int handle= Utils.addObjectToHandles(new byte[size], allocatedMem, true, "allocatedMem");
		// This handle is what callers keep in registers and pass to getMemByHandle and freeMem.
		return (handle);
	}

	public static void freeMem(int handle)
	{
Log.fine("Freeing memory handle", handle);
		Utils.removeObjectByHandle(handle, allocatedMem, true, "allocatedMem");
	}

	public static byte[] getMemByRegHandle(byte[] regs,int regNdx)
	{
		// The dword register at regNdx holds the handle.
		return getMemByHandle(GETREGD(regs, regNdx));
	}

	public static byte[] getMemByHandle(int handle)
	{
		return (byte[])Utils.getObjectByHandle(handle, allocatedMem, true, "allocatedMem");
	}

	// returns the byte[] mem block selected by the byte register at regNdx,
	// which indicates where the memory handle is held.
	// 0 = use defMem
	// 1 = use the REG_0 reg as a handle
	// 2 = use the REG_1 reg as a handle
	public static byte[] getMemByRegIndicator(byte[] regs,int regNdx,byte[] defMem)
	{
		byte[] result;
		// Example: if this byte register holds 2, the handle is read from REG_1; 0 returns defMem
		// unchanged.
		byte bVal= GETREGB(regs, regNdx);
Log.fine("bVal", bVal);
		if (bVal == 0)
			result= defMem;
		else
		{
			// Set only so the compiler sees reg assigned on every path; values other than 1 and 2
			// end the process in errorExit before reg is used.
			int reg= 0;
			if (bVal == 1)
				reg= REG_0;
			else if (bVal == 2)
				reg= REG_1;
			else
				Log.errorExit("Bad byte register memory indicator value", bVal);
			result= getMemByRegHandle(regs, reg);
		}
		return result;
	}

	public static String getCVSID()
	{
		return "$Id: Mem.java,v 1.5 2002/11/28 19:32:29 Casey Rowan Exp $";
	}
}

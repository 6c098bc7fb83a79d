/*
 * Static logging used by the rest of the program: each public severe, info and fine overload
 * checks the shared level threshold and, if the message passes, hands it to a private log overload
 * that prints a millisecond timestamp, a level tag and the text to one shared stream. Integer and
 * long details are printed in hexadecimal without a prefix. The stream starts as standard output
 * and is replaced by openLog. DWORD, WORD, BYTE and registers read values out of a register byte
 * array through Mem before logging them, and errorExit logs, echoes to standard output and ends
 * the process.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Log
{
	/**
	 * A larger number means more detail; the threshold in level is compared with > to decide what
	 * gets written.
	 */
	private final static int SEVERE= 1;
	private final static int INFO= 2;
	private final static int FINE= 3;
	/**
	 * Starts at SEVERE, so until setLevelInfo or setLevelFine is called only severe messages and
	 * errorExit output are written.
	 */
	private static int level= SEVERE;

	/**
	 * Every log overload, and the stack trace from errorExit, writes to this stream.
	 */
	private static PrintStream logPS= System.out;

	public static void setLevelInfo()
	{
		level= INFO;
	}

	public static void setLevelFine()
	{
		level= FINE;
	}

	public static void openLog(String logName)
	{
		try
		{
			// need the FileOutputStream to be buffered?
			logPS= new PrintStream(new FileOutputStream(logName));
		}
		catch (FileNotFoundException fnfe)
		{
			// On failure the notice goes to standard output and logging continues there.
			System.out.println("failed to open log " + logName);
			logPS= System.out;
		}
	}

	public static void severe(String msg)
	{
		log(Log.SEVERE, msg);
	}

	public static void severe(String msg,String detailMsg)
	{
		log(Log.SEVERE, msg, detailMsg);
	}

	public static void severe(String msg,int detailMsg)
	{
		log(Log.SEVERE, msg, detailMsg);
	}

	public static void severe(String msg,int detailMsg1,int detailMsg2)
	{
		log(Log.SEVERE, msg, detailMsg1, detailMsg2);
	}

	public static void info(String msg)
	{
		// Passes at INFO and at FINE.
		if (level > SEVERE)
			log(Log.INFO, msg);
	}

	public static void info(String msg,String detailMsg)
	{
		if (level > SEVERE)
			log(Log.INFO, msg, detailMsg);
	}

	public static void info(String msg,int detailMsg)
	{
		if (level > SEVERE)
			log(Log.INFO, msg, detailMsg);
	}

	public static void info(String msg,int detailMsg1,int detailMsg2)
	{
		if (level > SEVERE)
			log(Log.INFO, msg, detailMsg1, detailMsg2);
	}

	public static void fine(String msg)
	{
		// Passes only at FINE.
		if (level > INFO)
			log(Log.FINE, msg);
	}

	public static void fine(String msg,String detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,boolean detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,byte detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,short detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,int detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,long detailMsg)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg);
	}

	public static void fine(String msg,int detailMsg1,int detailMsg2)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg1, detailMsg2);
	}

	public static void fine(String msg,String detailMsg1,int detailMsg2)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg1, detailMsg2);
	}

	public static void fine(String msg,long detailMsg1,long detailMsg2)
	{
		if (level > INFO)
			log(Log.FINE, msg, detailMsg1, detailMsg2);
	}

	public static void DWORD(String msg,byte[] regs,int offset)
	{
		// Checking the level here skips the memory read when FINE output is off.
		if (level > INFO)
			fine(msg, Mem.GETMEMD(regs, offset));
	}

	public static void WORD(String msg,byte[] regs,int offset)
	{
		// GETMEMW returns a short, so this picks the short overload, which prints it unsigned:
		// stored bytes FF FF log as ffff.
		if (level > INFO)
			fine(msg, Mem.GETMEMW(regs, offset));
	}

	public static void BYTE(String msg,byte[] regs,int offset)
	{
		if (level > INFO)
			fine(msg, Mem.GETMEMB(regs, offset));
	}

	public static void errorExit(String msg,String detailMsg)
	{
		errorExit(msg + " : " + detailMsg);
	}

	public static void errorExit(String msg,int detailMsg)
	{
		// A detail of 255 gives "msg : ff".
		errorExit(msg + " : " + Integer.toHexString(detailMsg));
	}

	public static void errorExit(String msg)
	{
		errorExit(msg, (Exception) null);
	}

	public static void errorExit(String msg,Exception e)
	{
		// The message goes both to the log stream, as severe and with no level check, and to
		// standard output, so it is seen even when the log is a file.
		String fullMsg= "Error: " + msg;
		severe(fullMsg);
		System.out.println(fullMsg);
		if (e != null)
		{
			String eMsg= "Exception: " + e;
			severe(eMsg);
			e.printStackTrace(logPS);
			System.out.println(eMsg);
			System.out.println("See log file for more details");
		}
		// Ends the JVM with status -1, so control never returns to the caller.
		System.exit(-1);
	}

	/** Log all non-zero register values  */
	public static void registers(byte[] regs)
	{
// Register output is info output, so at the default SEVERE level this returns before reading
// anything.
if (level < INFO) // comment this out to debug memory system
		return;
info("Printing Registers");
		int val;
		// 32 dword registers at byte offsets 0 to 124.
		for (int i= 0; i < 0x20; i++)
		{
			val= Mem.GETMEMD(regs, i*4);
			if (val != 0)
				info("  r" + i, val);
		}
		// 48 word registers starting at REG_32, two bytes apart.
		for (int i= 0x20; i < 0x50; i++)
		{
			// The short is sign-widened into val, so a word holding FF FF is logged as ffffffff.
			val= Mem.GETMEMW(regs, Mem.REG_32 + ((i-0x20)*2));
			if (val != 0)
				info("  r" + i, val);
		}
		// 32 byte registers starting at REG_80, one byte apart.
		for (int i= 0x50; i < 0x70; i++)
		{
			val= Mem.GETMEMB(regs, Mem.REG_80 + (i-0x50));
			if (val != 0)
				info("  r" + i, val);
		}
	}

	private static void log(int level, String msg)
	{
		logTimeAndLevel(level);
		logPS.println(msg);
	}

	private static void log(int level,String msg,String detailMsg)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.println(detailMsg);
	}

	private static void log(int level,String msg,int detailMsg)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		// Integer.toHexString shows negative values in two's complement, so -1 prints as ffffffff.
		logPS.println(Integer.toHexString(detailMsg));
	}

	private static void log(int level,String msg,byte detailMsg)
	{
		// Masking with 0xff before widening keeps a byte of -1 printing as ff instead of ffffffff.
		log(level, msg, (detailMsg & 0xff)); 
	}

	private static void log(int level,String msg,short detailMsg)
	{
		// Masking with 0xffff keeps a short of -1 printing as ffff.
		log(level, msg, (detailMsg & 0xffff)); 
	}

	private static void log(int level,String msg,long detailMsg)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.println(Long.toHexString(detailMsg));
	}

	private static void log(int level,String msg,boolean detailMsg)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.println(detailMsg);
	}

	private static void log(int level,String msg,String detailMsg1,int detailMsg2)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.print(detailMsg1);
		logPS.print(" : ");
		logPS.println(Integer.toHexString(detailMsg2));
	}

	private static void log(int level,String msg,int detailMsg1,int detailMsg2)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.print(Integer.toHexString(detailMsg1));
		logPS.print(" ");
		logPS.println(Integer.toHexString(detailMsg2));
	}

	private static void log(int level,String msg,long detailMsg1,long detailMsg2)
	{
		logTimeAndLevel(level);
		logPS.print(msg);
		logPS.print(" : ");
		logPS.print(Long.toHexString(detailMsg1));
		logPS.print(" ");
		logPS.println(Long.toHexString(detailMsg2));
	}

	private static void logTimeAndLevel(int level)
	{
		// Each line starts like "1000 INFO: text : ff", where 1000 is System.currentTimeMillis.
		// The parameter shadows the static threshold and is only the tag of this one message.
		logPS.print(System.currentTimeMillis());
		if (level == SEVERE)
			logPS.print(" SEVERE: ");
		else if (level == INFO)
			logPS.print(" INFO: ");
		else if (level == FINE)
			logPS.print(" FINE: ");
		else
			logPS.print(" UNKNOWN: ");
	}

	public static String getCVSID()
	{
		return "$Id: Log.java,v 1.7 2003/01/21 15:46:42 Casey Rowan Exp $";
	}
}

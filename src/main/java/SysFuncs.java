import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*****************************************************************************
**                                                                          **
** SysFuncs.java             Calls to system specific functions             **
**                                                                          **
******************************************************************************
**                                                                          **
** When a pgm needs to do something that it can't do itself like creating a **
** graphical object, it asks the system to do it for it. To ask the system  **
** to perform a function, it calls this routine and passes it all the info  **
** it needs to do what needs doing. This routine then makes the calls to    **
** other parts of the system which results in the requested action.         **
**                                                                          **
*****************************************************************************/


public class SysFuncs
{
    /* Defines for system functions */
    private static final int SYS_FILESIZE       = 0;
    private static final int SYS_FOPEN          = 1;
    private static final int SYS_FEOF           = 2;
    private static final int SYS_FREAD          = 3;
    private static final int SYS_FWRITE         = 4;
    private static final int SYS_FSEEK          = 5;
    private static final int SYS_FCLOSE         = 6;
    private static final int SYS_FFINDFIRST     = 7;
    private static final int SYS_FFINDNEXT      = 8;
    private static final int SYS_FFINDCLOSE     = 9;
    private static final int SYS_DELETE         = 10;
    private static final int SYS_MAKESHARECOPY  = 11;
	

    private static final int SYS_PRINTSTART     = 12;
    private static final int SYS_PRINTBEGPAGE   = 13;
    private static final int SYS_PRINTENDPAGE   = 14;
    private static final int SYS_PRINTSTOP      = 15;
    // Memory handling
    private static final int SYS_ALLOCMEM      = 16;   /* Allocate memory */
    private static final int SYS_FREEMEM       = 17;   /* Free up memory */
    /* Time functions */
    private static final int SYS_TIMEREG       = 18;   /* Registry time and date */
    private static final int SYS_TIMERSTR      = 19;   /* Return string-date */
    private static final int SYS_TIMEMILLI     = 20;   /* Return time in millisecond */
    /* Memory and string manipulation */
    private static final int SYS_MEMCPY         = 22;    /* Memcopy */
    private static final int SYS_MEMMOVE        = 23;
    private static final int SYS_STRCPY         = 24;
    private static final int SYS_STRCMP         = 25;    /* Strcmp */
    private static final int SYS_STRICMP        = 26;
    private static final int SYS_STRLEN         = 27;
    private static final int SYS_MEMSET         = 28;
    private static final int SYS_MEMCMP         = 29;
    /* Set up mouse cursor */
    private static final int SYS_SETCURSOR      = 30;   /* Sets a cursor for the application */
    private static final int SYS_SETPGMTITLE    = 31;
    /* Bitmap handling */
    private static final int SYS_CREBM          = 32;
    private static final int SYS_DELBM          = 33;
    private static final int SYS_SIZEBM         = 35;
    private static final int SYS_DRAWBM         = 36;   /* Paint to screen */
    private static final int SYS_STRETCHBM      = 37;   /* Stretch paint */
    private static final int SYS_DRAWMBM        = 38;   /* Paint a bitmask to the screen */
    private static final int SYS_LOADBM         = 39;
    private static final int SYS_LOADMBM        = 40;
    /* direct screen manipulation */
    private static final int SYS_GETWINDOWPOS   = 42;                               /* Get window pos. */
    private static final int SYS_SETWINDOWPOS   = 43; 
    private static final int SYS_GETVIEWSIZE    = 44;                              /* Get window size without borders (canvas size) */
    private static final int SYS_GETSCREENSIZE  = 46;                                   /* Get screen size */
    private static final int SYS_FLUSHSCREEN    = 47;                              /* Flush the screen, write all changes to screen */
    private static final int SYS_RECTEDGED      = 48;                              /* draw a 3d rectangle */
    private static final int SYS_RECTSOLID      = 49;                              /* draw a filled rectangle */
    private static final int SYS_RECTOUTLINE    = 50;                              /* draw an outlined rectangle */
    private static final int SYS_LINES          = 51;                              /* draws a polyline */
    private static final int SYS_SETPIXEL       = 52;                              /* sets pixel's color */
    private static final int SYS_GETPIXEL       = 53;                              /* gets pixel's color */
    // 54-55: nothing
    /* Font handling */
    // 56: nothing                                   
    private static final int SYS_GETTEXTSIZE             = 57;                              /* returns the size of the given string in the current font*/
    private static final int SYS_GETFONT                 = 58;                              /* gets font based on string and dimension */
    private static final int SYS_RELFONT                 = 59;
    /* Text handling */
    private static final int SYS_BEGTEXT                 = 60;
    private static final int SYS_TEXTSTYLE               = 61;                              /* sets text style */
    private static final int SYS_TEXT                    = 62;                              /* draws a string at given coordinates */
    private static final int SYS_ENDTEXT                 = 63;                              /* restore */
    /* Music/sound */                                 
    private static final int SYS_PLAYSOUND               = 64;
    private static final int SYS_PLAYMUSIC               = 65;
    private static final int SYS_STOPMUSIC               = 66;                              /* stop music playback */
    private static final int SYS_ISMUSIC                 = 67;                              /* is music playing? */
    /* Timers */                                 
    // 68-71 nothing
    private static final int SYS_STARTTIMER              = 72;                              /* start timer with given speed */
    private static final int SYS_STOPTIMER               = 73;                              /* stop timer */
    /* misc */                                 
    private static final int SYS_GETEOL                  = 74;                              /* returns the end of line marker */
    // Printing
    private static final int SYS_PRINTGETTEXTSIZE        = 75;
    private static final int SYS_PRINTTEXT               = 76;
    private static final int SYS_PRINTBM                 = 77;
    private static final int SYS_PRINTLINES              = 78;
    private static final int SYS_SYSTEMMSG		= 79;

    private static long startTime;
    /**
     * This is the host platform's line separator, "\n" on Unix-like systems and "\r\n" on Windows.
     * SYS_GETEOL and SYS_TIMERSTR hand it to the program.
     */
    private static String newlineSep = System.getProperty("line.separator");
    private static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
	
    /*****************************************************************************
    **                                                                          **
    ** setStartTime                                                             **
    **                                                                          **
    ******************************************************************************
    **                                                                          **
    ** Records the base time used by SYS_TIMEMILLI.                             **
    **                                                                          **
    *****************************************************************************/
    public static void setStartTime()
    {
        // SYS_TIMEMILLI measures from this value. Until this runs, startTime is 0, and
        // SYS_TIMEMILLI returns the low 32 bits of the epoch clock instead of the time since
        // start.
        startTime = System.currentTimeMillis();
    }

    /*****************************************************************************
    **                                                                          **
    ** Sysfunc()                          Call to system-specific functions !    **
    **                                                                          **
    ******************************************************************************
    **                                                                          **
    ** This handels all system-specific function calls that the using program   **
    ** may wish to do. The function is determined by func, parameter values     **
    ** are then extracted from registers, memory and variety databytes to do    **
    ** the calls to functions designed to do these as requested.                **
    **                                                                          **
    *****************************************************************************/
    public static void sysFunc(byte[] regs, int func, byte[] memory)
    {
        // Arguments and results pass through regs, at the byte offsets that Mem names: the dword
        // registers REG_19 down to REG_10, the word registers REG_39 down to REG_32 and the byte
        // registers REG_95, REG_94 and REG_93.
        // Many cases write a result into the slot an argument came from, so the argument is gone
        // after the call.
        Log.info("calling system func", func);
		
        // Codes with no case end in Log.errorExit. These include 21, 34, 41, 45, 54 to 56, 68 to
        // 71 and anything above 79.
        switch(func)
        {
            case SYS_FILESIZE :
            {
                Log.info("SYS_FILESIZE");
                int offset;
                byte [] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // The file name comes from the block chosen by REG_95 at the offset in REG_15,
                // with REG_94 as the folder type. The size goes into REG_13.
                Mem.SETREGD(regs, Mem.REG_13, FileIO.size(FileIO.buildPath(Mem.getString(block, offset), Mem.GETREGB(regs, Mem.REG_94), false)));
            } break;
            case SYS_FOPEN :
            {
                Log.info("SYS_FOPEN");
                int offset;
                byte [] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // The value open returns replaces the name offset in REG_15. REG_39 is
                // passed as the second argument.
                Mem.SETREGD(regs, Mem.REG_15, FileIO.open(FileIO.buildPath(Mem.getString(block, offset), Mem.GETREGB(regs, Mem.REG_94), false), Mem.GETREGW(regs, Mem.REG_39)));
            } break;
            case SYS_FEOF :
            {
                Log.info("SYS_FEOF");
                Mem.SETREGD(regs, Mem.REG_12, FileIO.eof(Mem.GETREGD(regs, Mem.REG_15)));
            } break;
            case SYS_FREAD :
            {
                Log.info("SYS_FREAD");
                int handle, offset;
                byte [] block;
                
                handle = Mem.GETREGD(regs, Mem.REG_15);
                block  = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                // REG_15 is the handle, the buffer is the block chosen by REG_95 at the offset in
                // REG_14, and REG_13 is the byte count. The result goes into REG_12. SYS_FWRITE
                // uses the same layout.
                Mem.SETREGD(regs, Mem.REG_12, FileIO.read(handle, block, offset, Mem.GETREGD(regs, Mem.REG_13)));
            } break;
            case SYS_FWRITE :
            {
                int handle, pointer;
                byte[] array;
                
                handle = Mem.GETREGD(regs, Mem.REG_15);
                array  = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                pointer= Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", pointer);
                Mem.SETREGD(regs, Mem.REG_12, FileIO.write(handle, array, pointer, Mem.GETREGD(regs, Mem.REG_13)));
            } break;
            case SYS_FSEEK :
            {
                Log.info("SYS_FSEEK");
                // Here REG_95 is a plain argument to seek, not a block selector.
                Mem.SETREGD(regs, Mem.REG_12, FileIO.seek(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGB(regs, Mem.REG_95)));
            } break;
            case SYS_FCLOSE:
            {
                Log.info("SYS_FCLOSE");
                FileIO.close(Mem.GETREGD(regs, Mem.REG_15));
            } break;
            case SYS_FFINDFIRST:
            {
                Log.info("SYS_FFINDFIRST");
                int offset;
                byte [] block;
                byte folderType;
                FindFirstFiles found;
				
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                folderType = Mem.GETREGB(regs, Mem.REG_93);
                Log.fine("folderType", folderType);
                
                found = FileIO.findFirst(FileIO.buildPath(Mem.getString(block, offset), folderType,false));
                // -1 in REG_15 means no match. Otherwise REG_15 holds the handle that
                // SYS_FFINDNEXT and SYS_FFINDCLOSE read back from REG_15.
                if (found == null)
                    Mem.SETREGD(regs, Mem.REG_15, -1);
                else
                {
                    Mem.SETREGD(regs, Mem.REG_15, found.getHandle());
                    findFirstNextCommon(found, folderType, regs, memory);
                }
            } break;
            case SYS_FFINDNEXT:
            {
                Log.info("SYS_FFINDNEXT");
                FindFirstFiles found;
				
                found = FileIO.findNext(Mem.GETREGD(regs, Mem.REG_15));
                if (found == null)
                    Mem.SETREGD(regs, Mem.REG_15, -1);
                else
                {
                    // On success REG_15 is set to 0, not to a handle, so the search handle from
                    // SYS_FFINDFIRST must be kept elsewhere for the next call and for
                    // SYS_FFINDCLOSE. -1 means no further match.
                    Mem.SETREGD(regs, Mem.REG_15, 0);

                    byte folderType;
                    folderType = Mem.GETREGB(regs, Mem.REG_93);
                    Log.fine("folderType", folderType);

                    findFirstNextCommon(found, folderType, regs, memory);
                }
            } break;
            case SYS_FFINDCLOSE:
            {
                Log.info("SYS_FFINDCLOSE");
                FileIO.findClose(Mem.GETREGD(regs, Mem.REG_15));
            } break;
            case SYS_DELETE:
            {
                Log.info("SYS_DELETE");
                int offset;
                byte [] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // The folder type is fixed at FOLDER_HOME here, so REG_94 is not read as it is in
                // the other file-name cases.
                FileIO.delete(FileIO.buildPath(Mem.getString(block, offset), FileIO.FOLDER_HOME,false));
            } break;
            case SYS_MAKESHARECOPY:
            {
                Log.info("SYS_MAKESHARECOPY");
                Mem.SETREGD(regs, Mem.REG_14, -1);
            } break;
            case SYS_PRINTSTART:
            {
                Log.info("SYS_PRINTSTART");
                boolean canPrint = Printing.startPrinting();
                
                // REG_15 is 1 when printing started and 0 otherwise. Page size and resolution in
                // REG_14, REG_13, REG_12 and REG_11 are written only on success, and the same
                // resolution goes to both REG_12 and REG_11.
                Mem.SETREGD(regs, Mem.REG_15, (canPrint ? 1 : 0));
                if (canPrint)
                {
                    Dimension dimension = Printing.getPageSize();
                    int wid = (int) dimension.getWidth();
                    int hei = (int) dimension.getHeight();
                    Log.fine("page width heigth", wid, hei);
                    Mem.SETREGD(regs, Mem.REG_14, wid);
                    Mem.SETREGD(regs, Mem.REG_13, hei);
                    int resolution = Printing.getResolution();
                    Log.fine("resolution", resolution);
                    Mem.SETREGD(regs, Mem.REG_12, resolution);
                    Mem.SETREGD(regs, Mem.REG_11, resolution);
                }
            } break;
            case SYS_PRINTBEGPAGE:
            {
                Log.info("SYS_PRINTBEGPAGE");
                Mem.SETREGB(regs, Mem.REG_95, (byte) (Printing.beginPage() ? 1 : 0));
            } break;
            case SYS_PRINTENDPAGE:
            {
                Log.info("SYS_PRINTENDPAGE");
                Mem.SETREGB(regs, Mem.REG_95, (byte) (Printing.endPage() ? 1 : 0));
            } break;
            case SYS_PRINTSTOP:
            {
                Log.info("SYS_PRINTSTOP");
                Printing.stopPrinting();
            } break;
			
            case SYS_ALLOCMEM:
            {
                Log.info("SYS_ALLOCMEM");
                Mem.SETREGD(regs, Mem.REG_15, Mem.allocateMem((int) Mem.dUnsigned(Mem.GETREGD(regs, Mem.REG_15))));
            } break;
            case SYS_FREEMEM:
            {
                Log.info("SYS_FREEMEM");
                Mem.freeMem(Mem.GETREGD(regs, Mem.REG_15));
            } break;
            case SYS_TIMEREG:
            {
                Log.info("SYS_TIMERREG");
                Calendar calendar = Calendar.getInstance();
                
                Mem.SETREGW(regs, Mem.REG_39, (short) calendar.get(Calendar.YEAR));
                // Calendar.MONTH counts from 0, so January is stored as 0 and December as 11. DATE
                // is 1 to 31 and HOUR_OF_DAY is 0 to 23.
                Mem.SETREGW(regs, Mem.REG_38, (short) calendar.get(Calendar.MONTH));
                Mem.SETREGW(regs, Mem.REG_37, (short) calendar.get(Calendar.DATE));
                Mem.SETREGW(regs, Mem.REG_36, (short) calendar.get(Calendar.HOUR_OF_DAY));
                Mem.SETREGW(regs, Mem.REG_35, (short) calendar.get(Calendar.MINUTE));
                Mem.SETREGW(regs, Mem.REG_34, (short) calendar.get(Calendar.SECOND));
            } break;
            case SYS_TIMERSTR:
            {
                Log.info("SYS_TIMERSTR");
                int offset;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // The pattern gives weekday and month abbreviations in the default locale, a
                // two-digit day, 24-hour time and a four-digit year. The platform line separator
                // is appended before the string is stored.
                String timerstr = sdf.format(new Date());
                Log.fine("timerstr", timerstr);
                Mem.setString(block, offset, timerstr + newlineSep, true);
            } break;
            case SYS_TIMEMILLI:
            {
                Log.info("SYS_TIMEMILLI");
                // The subtraction binds tighter than the mask, so the elapsed time keeps only its
                // low 32 bits and wraps after 2^32 ms, about 49.7 days. Five seconds after
                // setStartTime this gives 5000. Past 2^31 ms the int turns negative, but the 32
                // bits stored in REG_15 are the same.
                Mem.SETREGD(regs, Mem.REG_15, (int) (System.currentTimeMillis() - startTime & 0xffffffffL));
            } break;
            case SYS_MEMCPY :
            {
                Log.info("SYS_MEMCPY");
                int offset1,offset2,size;
                byte[] block1,block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                size    = Mem.GETREGD(regs, Mem.REG_13);
                Log.fine("count", size);
                // This case uses the same registers as SYS_MEMMOVE; only the Mem routine called
                // differs.
                Mem.memcpy(block1, offset1, block2, offset2, size);
            } break;
            case SYS_MEMMOVE :
            {
                Log.info("SYS_MEMMOVE");
                int offset1,offset2,size;
                byte[] block1,block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                size    = Mem.GETREGD(regs, Mem.REG_13);
                Log.fine("count", size);
                Mem.memmove(block1, offset1, block2, offset2, size);
            } break;
            case SYS_STRCPY :
            {
                Log.info("SYS_STRCPY");
                int offset1,offset2;
                byte[] block1,block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                Mem.strcpy(block1, offset1, block2, offset2);
            } break;
            case SYS_STRCMP :
            {
                Log.info("SYS_STRCMP");
                int offset1,offset2;
                byte[] block1,block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                // The cast keeps only the low 8 bits of the comparison result.
                Mem.SETREGB(regs, Mem.REG_95, (byte) Mem.strcmp(block1, offset1, block2, offset2));
            } break;
            case SYS_STRICMP :
            {
                Log.info("SYS_STRICMP");
                int offset1, offset2;
                byte[] block1, block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                Mem.SETREGB(regs, Mem.REG_95, (byte) Mem.stricmp(block1, offset1, block2, offset2));
            } break;
            case SYS_STRLEN :
            {
                Log.info("SYS_STRLEN");
                int offset;
                byte[] block;
                
                block  = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // The length is stored as a 16-bit word, so a length above 32767 reads back
                // negative.
                Mem.SETREGW(regs, Mem.REG_39, (short) Mem.strlen(block, offset));
            } break;
            case SYS_MEMSET :
            {
                Log.info("SYS_MEMSET");
                int offset, count;
                byte bVal;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset= Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                bVal = Mem.GETREGB(regs, Mem.REG_94);
                Log.fine("bVal", bVal);
                count =  Mem.GETREGD(regs, Mem.REG_13);
                Log.fine("count", count);
                Mem.memset(block, offset, bVal, count);
                
            } break;
            case SYS_MEMCMP :
            {
                Log.info("SYS_MEMCMP");
                int offset1, offset2, count;
                byte[] block1, block2;
                
                block1	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                block2	= Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
                offset1 = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset1);
                offset2 = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset2", offset2);
                count    = Mem.GETREGD(regs, Mem.REG_13);
                Log.fine("count", count);
                int res = Mem.memcmp(block1, offset1, block2, offset2, count);
                // The memcmp result is folded to 0, 0xff or 0x01 so that any magnitude fits the
                // byte register. 0xff reads as -1 in a signed byte, so a result of -37 stores 0xff
                // and a result of 12 stores 0x01.
                if (res == 0)
                    Mem.SETREGB(regs, Mem.REG_95, (byte) 0);
                else if (res < 0)
                    Mem.SETREGB(regs, Mem.REG_95, (byte) 0xff);
                else
                    Mem.SETREGB(regs, Mem.REG_95, (byte) 0x01);
            } break;
            case SYS_SETCURSOR :
            {
                Log.info("SYS_SETCURSOR");
                UI.setCursor(Mem.GETREGW(regs, Mem.REG_39));
                UI.showCursor();
            } break;
            case SYS_SETPGMTITLE :
            {
                Log.info("SYS_SETPGMTITLE");
                int offset;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                UI.setWindowText(Mem.getString(block, offset));
            } break;
            case SYS_CREBM :
            {
                Log.info("SYS_CREBM");
                // The value createBitmap returns goes into REG_15. SYS_DELBM, SYS_SIZEBM and
                // SYS_GETPIXEL read their handle from that same slot.
                Mem.SETREGD(regs, Mem.REG_15, UI.createBitmap(Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38)));
            } break;
            case SYS_DELBM :
            {
                Log.info("SYS_DELBM");
                UI.deleteBitmap(Mem.GETREGD(regs, Mem.REG_15));
            } break;
            case SYS_SIZEBM :
            {
                Log.info("SYS_SIZEBM");
                Dimension d = UI.bitmapSize(Mem.GETREGD(regs, Mem.REG_15));
                // The short cast keeps the low 16 bits, so a width of 40000 would read back as
                // -25536.
                Mem.SETREGW(regs, Mem.REG_39, (short) d.getWidth());
                Mem.SETREGW(regs, Mem.REG_38, (short) d.getHeight());
            } break;
            case SYS_DRAWBM :
            {
                Log.info("SYS_DRAWBM");
                UI.drawBitmap(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37), Mem.GETREGW(regs, Mem.REG_36), Mem.GETREGW(regs, Mem.REG_35), Mem.GETREGW(regs, Mem.REG_34));
            } break;
            case SYS_STRETCHBM :
            {
                Log.info("SYS_STRETCHBM");
                int	hdl;
                int	dsthdl;
                short	dstx;
                short	dsty;
                short	dstwidth;
                short	dstheight;
                short	width;
                short	height;

                hdl   	= Mem.GETREGD(regs, Mem.REG_15);
                dsthdl  = Mem.GETREGD(regs, Mem.REG_14);
                dstx	= Mem.GETREGW(regs, Mem.REG_39);
                dsty	= Mem.GETREGW(regs, Mem.REG_38);
                dstwidth= Mem.GETREGW(regs, Mem.REG_37);
                dstheight=Mem.GETREGW(regs, Mem.REG_36);
                width   = Mem.GETREGW(regs, Mem.REG_35);
                height  = Mem.GETREGW(regs, Mem.REG_34);

                // REG_33 and REG_32 are passed between the destination position and size, so this
                // case reads every word register from REG_39 down to REG_32.
                UI.stretchBitmap(hdl, dsthdl, dstx, dsty, Mem.GETREGW(regs, Mem.REG_33), Mem.GETREGW(regs, Mem.REG_32),
                                    dstwidth, dstheight, width, height);
            } break;
            case SYS_DRAWMBM :
            {
                Log.info("SYS_DRAWMBM");
                UI.drawMBitmap(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37), Mem.GETREGW(regs, Mem.REG_36), Mem.GETREGW(regs, Mem.REG_35), Mem.GETREGW(regs, Mem.REG_34));
            } break;
            case SYS_LOADBM :
            {
                Log.info("SYS_LOADBM");
                int offset;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // Bitmap loads pass true as the last buildPath argument, while file calls pass
                // false.
                Mem.SETREGD(regs, Mem.REG_15, UI.loadBitmap(FileIO.buildPath(Mem.getString(block, offset), Mem.GETREGB(regs, Mem.REG_94), true)));
            } break;
            case SYS_LOADMBM :
            {
                Log.info("SYS_LOADMBM");
                int offset;
                short width,height;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                width  = Mem.GETREGW(regs, Mem.REG_39);
                height = Mem.GETREGW(regs, Mem.REG_38);
                Mem.SETREGD(regs, Mem.REG_15, UI.loadMBitmap(FileIO.buildPath(Mem.getString(block, offset), Mem.GETREGB(regs, Mem.REG_94), true), width, height));
            } break;
            case SYS_GETWINDOWPOS :
            {
                Log.info("SYS_GETWINDOWPOS");
                Mem.SETREGD(regs, Mem.REG_15, UI.getX());
                Mem.SETREGD(regs, Mem.REG_14, UI.getY());
                Mem.SETREGD(regs, Mem.REG_13, UI.getWidth());
                Mem.SETREGD(regs, Mem.REG_12, UI.getHeight());
                
                // The extended state goes into REG_11, next to the position and size in REG_15 to
                // REG_12.
                int state = UI.getExtendedState();
                Log.fine("state", state);
                Mem.SETREGD(regs, Mem.REG_11, state);
            } break;
            case SYS_SETWINDOWPOS :
            {
                Log.info("SYS_SETWINDOWPOS");
                UI.setLocation(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14));
                UI.setSize(Mem.GETREGD(regs, Mem.REG_13), Mem.GETREGD(regs, Mem.REG_12));
                Log.fine("ignoring state", Mem.GETREGD(regs, Mem.REG_11));
            } break;
            case SYS_GETSCREENSIZE :
            {
                Log.info("SYS_GETSCREENSIZE");
                // Each value is cut to 16 bits by the cast, as in SYS_SIZEBM.
                Mem.SETREGW(regs, Mem.REG_39, (short) UI.getScreenWidth());
                Mem.SETREGW(regs, Mem.REG_38, (short) UI.getScreenHeight());
                Mem.SETREGW(regs, Mem.REG_37, (short) UI.getScreenWidthIndex());
            } break;
            case SYS_GETVIEWSIZE :
            {
                Log.info("SYS_GETVIEWSIZE");
                Mem.SETREGW(regs, Mem.REG_39, (short) UI.getViewWidth());
                Mem.SETREGW(regs, Mem.REG_38, (short) UI.getViewHeight());
            } break;
            case SYS_FLUSHSCREEN :
            {
                Log.info("SYS_FLUSHSCREEN");
                UI.paintInvalidArea();
            } break;
            case SYS_RECTEDGED :
            {
                Log.info("SYS_RECTEDGED");
                UI.rectEdged(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGD(regs, Mem.REG_13), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37), Mem.GETREGW(regs, Mem.REG_36));
            } break;
            case SYS_RECTSOLID :
            {
                Log.info("SYS_RECTSOLID");
                UI.rectSolid(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37), Mem.GETREGW(regs, Mem.REG_36));
            } break;
            case SYS_RECTOUTLINE :
            {
                Log.info("SYS_RECTOUTLINE");
                UI.rectOutline(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGD(regs, Mem.REG_13), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37), Mem.GETREGW(regs, Mem.REG_36));
            } break;
            case SYS_LINES :
            {
                Log.info("SYS_LINES");
                int x = Mem.GETREGD(regs, Mem.REG_15);
                int y = Mem.GETREGD(regs, Mem.REG_13);
                short	count = Mem.GETREGW(regs, Mem.REG_39);
                byte[] block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                int offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                Log.fine("creating points arrays, size", count);
                // The count is a 16-bit word. A negative word makes the array allocation throw
                // NegativeArraySizeException.
                int []xvals = new int[count];
                int []yvals = new int[count];
                // Minimums start at 32000 and maximums at 0, and the rectangle passed to
                // drawPolyline covers the extreme points, as the line is drawn through them.
                // Points (10,5) and (40,25) give Rectangle(10,5,31,21). With count 0 nothing is
                // read and the rectangle keeps the starting values.
                int i, minx = 32000, miny = 32000, maxx = 0, maxy = 0;
                for (i = 0; i < count; i++)
                {
                    // Each screen point is two 16-bit words, x then y, so one point takes 4 bytes.
                    // Three points read 12 bytes from the starting offset.
                    xvals[i] = Mem.GETMEMW(block, offset); offset += 2;
                    yvals[i] = Mem.GETMEMW(block, offset); offset += 2;
                    if (xvals[i] < minx)
                        minx = xvals[i];
                    if (xvals[i] > maxx)
                        maxx = xvals[i];
                    if (yvals[i] < miny)
                        miny = yvals[i];
                    if (yvals[i] > maxy)
                        maxy = yvals[i];
                }
                UI.drawPolyline(x, y, xvals, yvals, count, new Rectangle(minx, miny, maxx - minx + 1, maxy - miny + 1));
            } break;
            case SYS_SETPIXEL :
            {
                Log.info("SYS_SETPIXEL");
                int hdl = Mem.GETREGD(regs, Mem.REG_15);
                int col = Mem.GETREGD(regs, Mem.REG_14);
                UI.setPixel(hdl, Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), col);
            } break;
            case SYS_GETPIXEL :
            {
                Log.info("SYS_GETPIXEL");
                Mem.SETREGD(regs, Mem.REG_14, UI.getPixel(Mem.GETREGD(regs, Mem.REG_15), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38)));
            } break;
            case SYS_GETTEXTSIZE :
            {
                Log.info("SYS_GETTEXTSIZE");
                int offset;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                // Text cases take the string offset from REG_14, while file-name and sound cases
                // take it from REG_15.
                offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                String s = Mem.getString(block, offset);
                Dimension d = new Dimension();
                int len = UI.getTextSize(s, d);
                Mem.SETREGW(regs, Mem.REG_39, (short) d.getWidth());
                Mem.SETREGW(regs, Mem.REG_38, (short) d.getHeight());
                Mem.SETREGW(regs, Mem.REG_37, (short)len);
            } break;
            case SYS_GETFONT :
            {
                Log.info("SYS_GETFONT");
                byte[] block;
                int offset;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                // fitFont reads REG_39, REG_38 and REG_37 before they are replaced by font, height
                // and ascent, so these writes must stay after the call.
                short font = UI.fitFont(Mem.getString(block, offset), Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38), Mem.GETREGW(regs, Mem.REG_37));
                Mem.SETREGW(regs, Mem.REG_39, font);
                Mem.SETREGW(regs, Mem.REG_38, (short) UI.getFontHeight(font));
                Mem.SETREGW(regs, Mem.REG_37, (short) UI.getFontAscent(font));
            } break;
            case SYS_RELFONT :
            {
                Log.info("SYS_RELFONT");
                UI.releaseFont(Mem.GETREGW(regs, Mem.REG_39));
            } break;
            case SYS_BEGTEXT :
            {
                Log.info("SYS_BEGTEXT");
                UI.saveTextState();
            } break;
            case SYS_TEXT :
            {
                Log.info("SYS_TEXT");
                int offset;
                byte[] block;
                
                block	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset	= Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                String cStr = Mem.getString(block,offset);
                UI.drawString(Mem.GETREGD(regs, Mem.REG_15), cStr, Mem.GETREGW(regs, Mem.REG_39), Mem.GETREGW(regs, Mem.REG_38));
            } break;
            case SYS_TEXTSTYLE :
            {
                Log.info("SYS_TEXTSTYLE");
                UI.setTextStyle(Mem.GETREGD(regs, Mem.REG_13), Mem.GETREGD(regs, Mem.REG_14), Mem.GETREGW(regs, Mem.REG_39));
            } break;
            case SYS_ENDTEXT :
            {
                Log.info("SYS_ENDTEXT");
                UI.restoreTextState();
            } break;
            case SYS_PLAYSOUND :
            {
                Log.info("SYS_PLAYSOUND");
                int offset;
                byte[] block;

                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                Music.playSound(Mem.getString(block, offset));
            } break;
            case SYS_PLAYMUSIC :
            {
                Log.info("SYS_PLAYMUSIC");
                int offset;
                byte[] block;
                
                block	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset	= Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                Music.playMusic(Mem.getString(block, offset));
            } break;
            case SYS_STOPMUSIC :
            {
                Log.info("SYS_STOPMUSIC");
                Music.stopMusic();
            } break;
            case SYS_ISMUSIC :
            {
                Log.info("SYS_ISMUSIC");
                // Only REG_39 is written; the upper part of any wider slot is left as it
                // was.
                Mem.SETREGW(regs, Mem.REG_39, Music.isMusicPlaying());
            } break;
            case SYS_STARTTIMER :
            {
                Log.info("SYS_STARTTIMER");
                UI.createTimer(Mem.GETREGD(regs, Mem.REG_15));
            } break;
            case SYS_STOPTIMER :
            {
                Log.info("SYS_STOPTIMER");
                UI.deleteTimer();
            } break;
            case SYS_GETEOL :
            {
                Log.info("SYS_GETEOL");
                int offset = Mem.GETREGD(regs, Mem.REG_15);
                Log.fine("offset", offset);
                // This writes straight into memory, not into a block chosen by REG_95. The value
                // setString returns replaces the offset in REG_15.
                offset = Mem.setString(memory, offset, newlineSep, false);
                Log.fine("new offset", offset);
                Mem.SETREGD(regs, Mem.REG_15, offset);
            } break;
            case SYS_PRINTGETTEXTSIZE :
            {
                Log.info("SYS_PRINTGETTEXTSIZE");
                int offset;
                byte[] block;

                block	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                String s = Mem.getString(block, offset);
                Dimension d = new Dimension();
                int len = Printing.getTextSize(s, d, Mem.GETREGW(regs, Mem.REG_37));
                // Unlike SYS_GETTEXTSIZE, the results come back as 32-bit values in REG_15, REG_14
                // and REG_13. REG_14 held the string offset and is overwritten.
                Mem.SETREGD(regs, Mem.REG_15, (int) d.getWidth());
                Mem.SETREGD(regs, Mem.REG_14, (int) d.getHeight());
                Mem.SETREGD(regs, Mem.REG_13, len);
            } break;
            case SYS_PRINTTEXT :
            {
                Log.info("SYS_PRINTTEXT");
                int offset;
                byte[] block;
                
                block = Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                String screenStr = Mem.getString(block, offset);
                Printing.printText(screenStr, Mem.GETREGD(regs, Mem.REG_13), Mem.GETREGD(regs, Mem.REG_12), Mem.GETREGD(regs, Mem.REG_11), Mem.GETREGW(regs, Mem.REG_37));
            } break;
            case SYS_PRINTBM :
            {
                Log.info("SYS_PRINTBM");
                int hdl     = Mem.GETREGD(regs, Mem.REG_14);
                int destX   = Mem.GETREGD(regs, Mem.REG_19);
                int destY   = Mem.GETREGD(regs, Mem.REG_18);
                int destWid = Mem.GETREGD(regs, Mem.REG_11);
                int destHei = Mem.GETREGD(regs, Mem.REG_10);
                int srcX    = Mem.GETREGD(regs, Mem.REG_17);
                int srcY    = Mem.GETREGD(regs, Mem.REG_16);
                int srcWid  = Mem.GETREGD(regs, Mem.REG_13);
                int srcHei  = Mem.GETREGD(regs, Mem.REG_12);
                // Bitmap printing reads REG_19 down to REG_10, a wider range than any other
                // case.
                Printing.printBitmap(hdl, destX, destY, destWid, destHei, srcX, srcY, srcWid, srcHei);
            } break;
            case SYS_PRINTLINES :
            {
                Log.info("SYS_PRINTLINES");
                int hdl = Mem.GETREGD(regs, Mem.REG_13);
                short count = Mem.GETREGW(regs, Mem.REG_39);
                byte[] block	= Mem.getMemByRegIndicator(regs, Mem.REG_95, memory);
                int offset = Mem.GETREGD(regs, Mem.REG_14);
                Log.fine("offset", offset);
                Log.fine("creating points arrays, size", count);
                int []xvals = new int[count];
                int[] yvals = new int[count];
                int i;
                for (i = 0; i < count; i++)
                {
                    // Printer points are two 32-bit values, so one point takes 8 bytes. Three
                    // points read 24 bytes, twice what SYS_LINES reads for the same count.
                    xvals[i] = Mem.GETMEMD(block, offset); offset += 4;
                    yvals[i] = Mem.GETMEMD(block, offset); offset += 4;
                }

                Printing.drawPolyline(hdl, xvals, yvals, count);

            } break;
            case SYS_SYSTEMMSG :
            {
                Log.info("SYS_SYSTEMMSG");
                // The string is read from memory directly; REG_95 is not consulted.
                String s = Mem.getString(memory, Mem.GETREGD(regs, Mem.REG_15));
                UI.showMessageDialog(s);
            } break;
            default :
            {
                Log.errorExit("Unknown system function", func);
            } break;
        }
    }

    /**
     * Shared result step of find-first and find-next. REG_95 gets the attributes of the current
     * entry, and its name is written into the block chosen by REG_94 at the offset in REG_14.
     * When folderType is not FOLDER_HOME the extension is dropped before writing.
     */
    private static void findFirstNextCommon(FindFirstFiles found, byte folderType, byte[] regs, byte[] memory)
    {
        // Overwriting REG_95 here does not disturb the name write, because the result block is
        // chosen through REG_94.
        Mem.SETREGB(regs, Mem.REG_95, found.getCurrentAttributes());
        
        byte[] block;
        int offset;
        
        block = Mem.getMemByRegIndicator(regs, Mem.REG_94, memory);
        offset = Mem.GETREGD(regs, Mem.REG_14);
        Log.fine("resultOffset", offset);
        String s;
        s = found.getCurrentName();
        if (folderType != FileIO.FOLDER_HOME)
            s = FileIO.dropFilenameExt(s); // strip filename extension
        Mem.setString(block, offset, s, true);
    }
    
    public static String getCVSID()
    {
        return "$Id: SysFuncs.java,v 1.6 2002/11/28 19:32:28 Alex Carter Exp $";
    }
}

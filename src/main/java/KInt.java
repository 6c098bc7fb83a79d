import java.io.FileInputStream;

import javax.swing.SwingUtilities;

/**
 * Loads the .KE image into kode memory, then runs each event through ExecKE, passing its arguments
 * in mainRegs.
 */
public class KInt {

	private static final int INTERP_MAJOR_REV=1;
	private static final int INTERP_MINOR_REV=4;

	// conventional name of ke event
	public static final int KEEVENT_SCREEN_CHANGE = 60;
	public static final int KEEVENT_ALPHAKEY_DOWN = 64;
	public static final int KEEVENT_ALPHAKEY_UP   = 68;
	public static final int KEEVENT_BEGIN_STARTUP = 72;
	public static final int KEEVENT_END_STARTUP   = 76;
	public static final int KEEVENT_WINDOW_HIDDEN = 80;
	public static final int KEEVENT_WINDOW_MOVE   = 84;
	public static final int KEEVENT_WINDOW_SIZE   = 88;
	public static final int KEEVENT_POINTER_MOVE  = 92;
	public static final int KEEVENT_KEY_DOWN = 96;
	public static final int KEEVENT_KEY_UP   = 100;
	public static final int KEEVENT_CHAR     = 104;
	public static final int KEEVENT_TIMER = 108;
	public static final int KEEVENT_IDLE = 112;
	public static final int KEEVENT_MUSIC_DONE = 116;
	public static final int KEEVENT_QUERY_QUIT = 120;
	public static final int KEEVENT_SHUT_DOWN = 124;

	private static byte[] mainRegs = new byte[256];
	private static byte[] mainKode;
	private static int stackBase;

	// set while an event is running; nested event calls
	// return 0 without running
	private static boolean gateEvent = false;
			
	private static int killpgm = 0;
	
	private static boolean programReady = false;

	private static long perfStartTime;
	
	public static void main(String[] argv) {
		
		System.out.println("Java Kaser Interpreter, v1.0, Copyright 2002 Alex R. Morgan");
		System.out.println("Based on the Kaser Interpreter, Copyright 2002 Jordan Pell");
		
		perfStartTime = System.currentTimeMillis();
				
		String keFileName = null;

		for( int argCounter=0; argCounter<argv.length; argCounter++ ) {
			String arg = argv[argCounter];
			if( arg.equals("-version") ) {
				System.out.println(KInt.getCVSID());    		    	
				System.out.println(CallKEIdleRunnable.getCVSID());    		    	
				System.out.println(ExecKE.getCVSID());    		    	
				System.out.println(FileIO.getCVSID());    		    	
				System.out.println(FindFirstFiles.getCVSID());    		    	
				System.out.println(KComponentListener.getCVSID());    		    	
				System.out.println(KKeyListener.getCVSID());    		    	
				System.out.println(KMouseListener.getCVSID());    		    	
				System.out.println(KMouseMotionListener.getCVSID());    		    	
				System.out.println(KPanel.getCVSID());    		    	
				System.out.println(KTests.getCVSID());    		    	
				System.out.println(KTimerListener.getCVSID());    		    	
				System.out.println(KWindowListener.getCVSID());    		    	
				System.out.println(Log.getCVSID());    		    	
				System.out.println(Mem.getCVSID());    		    	
				System.out.println(Music.getCVSID());    		    	
				System.out.println(Printing.getCVSID());    		    	
				System.out.println(SysFuncs.getCVSID());    		    	
				System.out.println(TextState.getCVSID());    		    	
				System.out.println(UI.getCVSID());    		    	
				System.out.println(Utils.getCVSID());    		    	
				System.out.println(WindowsBMP.getCVSID());    		    	
			    System.exit(0);
			} else if( arg.equals("-info") ) {
				Log.setLevelInfo();				
			} else if( arg.equals("-fine") ) {
				Log.setLevelFine();				
			} else if( arg.equals("-debugOnKey") ) {
				KKeyListener.setDebugOnKey();				
			} else if( arg.equals("-directdraw") ) {
				UI.useDirectDraw();				
			} else if( arg.equals("-png") ) {
				UI.usePNGFiles();				
			} else if( arg.equals("TESTS") ) {
				// run the KInt test named by the argument after TESTS
				if( argCounter+1 == argv.length ) {
					System.err.println( "Usage: KInt TESTS <name>" );
					System.exit(-1);
				}
				KTests.runTests( argv[argCounter+1] );
				System.exit(0);
			} else {
				// Flags may appear anywhere, but only one bare argument is accepted as the .KE
				// file.
				if( keFileName!=null ) {
					System.err.println( "Usage: KInt [-version] [<file.ke>]" );
					System.exit(-1);
				}
				keFileName = arg;
			}
		}
		
		Log.openLog( "jkint.log" );
		
	    // load MAIN.KE module or passed-in module
	    String filename;			
		if( keFileName == null ) {
			filename = "MAIN.KE";
		} else {
			filename = keFileName;
		}
		// Derived from the .KE path, so data files are looked up beside it.
		FileIO.setHomeDir(filename);
		KInt.loadKEFile(filename);
		SysFuncs.setStartTime();
	
		UI.initScreen();
		UI.createWindow();
		
		// Launch Begin Startup event in MAIN.KE module
		Log.info("Calling KEEVENT_BEGIN_STARTUP" );
		// Runs on the main thread. The later events are dispatched on the event thread and waited
		// for.
		KInt.keEvent(KInt.KEEVENT_BEGIN_STARTUP, 0, 0, 0);
		
		Runnable callEndStartup = new Runnable() {
			public void run() {
				Log.info( "Calling KEEVENT_END_STARTUP" );
				keEvent(KEEVENT_END_STARTUP, 0, 0, 0);
			}	
		};

		// wait for endStartup to finish its work
		try {
			// END_STARTUP must finish before the first idle call.
			SwingUtilities.invokeAndWait( callEndStartup );
		} catch( Exception e ) {
			Log.errorExit( "Caught exception waiting for callEndStartUp", e );
		}		

		callKEIdle( 0 );
		
		// the program is completely loaded
		programReady = true;

		while( true ) {

			boolean awtEventQueueEmpty = false;
			// The idle count restarts at 0 after every burst of AWT events.
			int idleCount = 0;
			int returnVal = 0;

			// call idle repeatedly while the AWT event queue is empty
			// and idle keeps returning non-zero
			while( true ) {

				// if there is work waiting on the AWT event queue, deal with that first
				awtEventQueueEmpty = UI.isAWTEventQueueEmpty();
				if( !awtEventQueueEmpty )
					break;

				// call idle for this iteration of the while loop
				returnVal = callKEIdle( idleCount++ );
				// A zero return means idle has no more work. Any other value gets another call
				// with the next count: 0, 1, 2...
				if( returnVal == 0 )
					break;
					
			}

			// idle has nothing more to do, so wait for an event
			if( awtEventQueueEmpty )
				UI.waitForAWTEventToHappen();

			// let the queued events be processed before calling idle again
			UI.waitForEmptyAWTEventQueue();
			
		}

	}

	private static int callKEIdle( int idleCount ) {

		int returnVal = -1;

		CallKEIdleRunnable ciRunnable = new CallKEIdleRunnable(idleCount);
			    
		try {
			// Blocks until run() has finished, so getResult sees the completed value.
			SwingUtilities.invokeAndWait( ciRunnable );
			returnVal = ciRunnable.getResult();
		} catch( Exception e ) {
			Log.errorExit( "Caught exception waiting for KEEVENT_IDLE to return", e );
		}

		Log.fine( "callKEIdle returning ", returnVal );
		
		return returnVal;
	}


	public static boolean isProgramReady() {
		return programReady;
	}

	/**
	 * load executable into memory
	 */
	private static void loadKEFile(String filename)	{
		Log.info( "Loading KE File", filename );

		try {
			FileInputStream fis = new FileInputStream(filename);
			byte[] headerBytes = new byte[20];
			// A single read must deliver all 20 header bytes, otherwise loading stops.
			int bytesRead = fis.read( headerBytes );

			if( bytesRead != 20 )
				Log.errorExit("Could only read "+bytesRead+" of file header, needed 20" );

			String fileType = new String(headerBytes, 0, 5);
			if( !fileType.equals("KASMB") )
				Log.errorExit( "Not a .KE file" );

			byte majorRev = headerBytes[6];
			byte minorRev = headerBytes[7];
			Log.fine("File requires KaserInterpreter version", majorRev, minorRev );
			// This interpreter is 1.4: a file asking for 1.5 or 2.0 is refused, while 1.3 loads.
			if( (majorRev > INTERP_MAJOR_REV) || (majorRev==INTERP_MAJOR_REV && minorRev>INTERP_MINOR_REV) )
				Log.errorExit( "This .KE file requires a new KaserInterpreter" );
			
			int initCodeSize = Mem.GETMEMD(headerBytes, 8);
			Log.fine("initCodeSize", initCodeSize );

			int uninitCodeSize = Mem.GETMEMD(headerBytes, 12);
			Log.fine("uninitCodeSize", uninitCodeSize );

			// Memory is initialised part, then uninitialised part, then stack. Sizes 4000, 1000
			// and 2000 give stackBase 5000 and a 7000-byte block.
			stackBase = initCodeSize + uninitCodeSize;
			Log.fine("stackBase", stackBase );
			int stackSize = Mem.GETMEMD(headerBytes, 16);
			Log.fine("stackSize", stackSize );
			int memorySizeNeeded = initCodeSize + uninitCodeSize + stackSize;
			Log.fine("memorySize", memorySizeNeeded );

			// the kode memory has handle 1
			int KODE_MEMORY_HANDLE = 1;

			int handle = Mem.allocateMem(memorySizeNeeded);		
	
			// The kode block must be the first allocation, so that it gets handle 1.
			if( handle != KODE_MEMORY_HANDLE )
				Log.errorExit("Allocated kode memory not handle 1, rather", handle);

			mainKode = Mem.getMemByHandle(handle);
		
			// The header is kept in place, so kode offsets equal file offsets.
			System.arraycopy(headerBytes, 0, mainKode, 0, 20);

			int offset = 20;
			// Only initSize-20 more bytes come from the file. The rest of the block is left as
			// allocated, and a short file stops loading.
			int requestRead = initCodeSize-20;
			while( requestRead != 0 ) {
				bytesRead = fis.read(mainKode, offset, requestRead);
				if( (bytesRead==-1) || (bytesRead==0) )
					Log.errorExit( "Could not read "+requestRead+" bytes from file" );
				Log.fine("Number of bytes read from .KE file", bytesRead);
				offset += bytesRead;
				requestRead -= bytesRead;
			}
			fis.close();
		} catch( Exception e ) {
			Log.errorExit("Caught exception loading KE file", e);
		}

		Log.info( "Loaded KE File", filename );

	}


	/**
	 * Execute a K "event"
	 */
	public static int keEvent(int cmd_id, int param1, int param2, int param3 ) {
		try {
			Log.info( "keEvent in, cmd", cmd_id );
			Log.fine( "keEvent thread is ", Thread.currentThread().getName() );

			int retCode = 0;

			// Until the program is ready, window, key and mouse events are dropped, not queued,
			// as KTimerListener drops early ticks, so BEGIN_STARTUP always runs first and alone.
			if( !programReady && cmd_id!=KEEVENT_BEGIN_STARTUP && cmd_id!=KEEVENT_END_STARTUP
					&& cmd_id!=KEEVENT_IDLE && cmd_id!=KEEVENT_SHUT_DOWN ) {
				Log.info( "Program not yet ready, event ignored" );
				return retCode;
			}
		
			// A nested event is dropped, not queued.
			if( gateEvent ) {
				return retCode;
			}
			gateEvent = true;
			
			Mem.SETREGD(mainRegs, Mem.REG_0, 1);
			// The event number is a byte offset into the kode image. The dword stored there goes
			// into REG_3, and the codes step by 4 so each one has its own dword.
			Mem.SETREGD(mainRegs, Mem.REG_3, Mem.GETMEMD(mainKode, cmd_id));
			Log.DWORD( "REG_3", mainRegs, Mem.REG_3 );
			if (cmd_id == KInt.KEEVENT_BEGIN_STARTUP)	{
				// The stack registers are set only at startup. Other events start from whatever
				// registers the previous event left behind.
				Mem.SETREGD(mainRegs, Mem.REG_4, stackBase);
				Log.DWORD( "REG_4", mainRegs, Mem.REG_4 );
				Mem.SETREGD(mainRegs, Mem.REG_5, stackBase);
				Log.DWORD( "REG_5", mainRegs, Mem.REG_5 );
			}
			// The command id goes as a 16-bit word in REG_32. The three parameters fill REG_15,
			// REG_14 and REG_13, in that order.
			Mem.SETREGW(mainRegs, Mem.REG_32, (short)cmd_id);
			Log.WORD( "REG_32", mainRegs, Mem.REG_32 );
			Mem.SETREGD(mainRegs, Mem.REG_15, param1);
			Log.DWORD( "REG_15", mainRegs, Mem.REG_15 );
			Mem.SETREGD(mainRegs, Mem.REG_14, param2);
			Log.DWORD( "REG_14", mainRegs, Mem.REG_14 );
			Mem.SETREGD(mainRegs, Mem.REG_13, param3);
			Log.DWORD( "REG_13", mainRegs, Mem.REG_13 );

			retCode = ExecKE.execKE(mainRegs, mainKode);
			Log.info( "execKE returns", retCode );
			
			// paint areas of the screen that the K program has drawn to
			UI.paintInvalidArea();

			gateEvent = false;

			// if the program asked to exit, destroy the window once
			if( killpgm == 1 ) {
				killpgm |= 2;
				UI.destroyWindow();
			}

			Log.info( "keEvent out, cmd", cmd_id );
			return retCode;
		} catch( Exception e ) {
			Log.errorExit( "Caught exception processing KE event "+cmd_id, e );
		}
		return 0;
	}

	/**
 	 * record that the K program asked to exit; acted on
 	 * after the current event finishes
 	 */
	public static void rememberKillProgram() {
		killpgm |= 1;
	}

	/**
 	 * exit the program
 	 */
	public static void killProgram() {
		System.exit(0);
	}

	/**
 	 * for debugging purposes
 	 */
	public static void printMainRegisters() {
		Log.registers(mainRegs);
	}	

	/**
 	 * for debugging purposes
 	 */
	public static void printPerfInfo() {
		System.out.println("PERF: Total time="+(System.currentTimeMillis()-perfStartTime));
		System.out.println("PERF: loadBitmap "+UI.perfLoadBitmap()+" ms");
		System.out.println("PERF: loadMBitmap "+UI.perfLoadMBitmap()+" ms");
	}
	
	public static String getCVSID() { return "$Id: KInt.java,v 1.7 2003/01/21 15:48:04 Morgan Alex Exp $"; }

}

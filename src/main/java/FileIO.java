import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Static file layer for the K program. Integer handles map to RandomAccessFile objects in
 * fileHandles and to FindFirstFiles objects in findFirstHandles. open returns -1 when it fails.
 */
public class FileIO {

	public static final int FOLDER_HOME=0;
	public static final int FOLDER_UI=1;
	public static final int FOLDER_IMAGES=2;
	public static final int FOLDER_BACKGNDS=3;
	public static final int FOLDER_MUSIC=4; // looked up one directory above the home dir
	public static final int FOLDER_SOUNDS=5;

	private static String homeDir = "";
	
	/**
	 * store the home directory
	 *
	 * Pass a filename of a .KE file, we'll work out where its home
	 * dir is, and this will make the path for other files.
	 */			
	public static void setHomeDir( String pathToKEProgram ) {
		// get the folder part of the path to the .ke file
		File kefile = new File(pathToKEProgram);
		// getParent() is null for a bare name such as "MAIN.KE". homeDir then stays empty, and
		// later paths resolve against the working directory.
		String dirpart = kefile.getParent();
		if( dirpart==null )
			homeDir = "";
		else
			homeDir = dirpart+File.separator;	
		Log.fine("home dir", homeDir);
	}
	
	// vectors of handles and file objects
	private static Vector fileHandles = new Vector();

	// vectors of handles and findFirstFiles
	private static Vector findFirstHandles = new Vector();

	/**
	 * combines the path to the folder and the filename.
	 * the filename is uppercased before it is used
	 */
	public static String buildPath( String filename, int folder, boolean isFileOpenPath ) {		
		Log.fine("buildPath folder", folder);
		// Every name is uppercased, so "logo" is looked up as "LOGO". On a case-sensitive file
		// system only uppercase names match.
		filename = filename.toUpperCase();
		Log.fine("buildPath filename in uppercase", filename);

		String path = "UNKNOWN";
		// Every folder code starts from homeDir, which is either empty or ends in a separator.
		StringBuffer pathsb = new StringBuffer(homeDir);
				
		switch( folder ) {
			case FOLDER_HOME:
				pathsb.append(filename);
				
				// Only open-file paths in the home folder may get a graphics extension. Without
				// PNG, an existing name is kept exactly as given.
				if( isFileOpenPath ) {
					if( UI.usingPNG() )
						UI.appendGraphicsFileType(pathsb);
					else {
						// add the graphics file type only if the
						// name without it does not exist
						File f = new File(pathsb.toString());
						if( !f.exists() )
							UI.appendGraphicsFileType(pathsb);
					}
				}
				break;

			case FOLDER_UI:
				pathsb.append("UI");
				pathsb.append(File.separator);
				pathsb.append(filename);
				UI.appendGraphicsFileType(pathsb);
				break;
	
			case FOLDER_IMAGES:
				pathsb.append("IMAGES");
				pathsb.append(File.separator);
				pathsb.append(filename);
				UI.appendGraphicsFileType(pathsb);
				break;

			case FOLDER_BACKGNDS:
				pathsb.append("BACKGNDS");
				pathsb.append(File.separator);
				pathsb.append(filename);
				UI.appendGraphicsFileType(pathsb);
				break;

			// With homeDir "GAME/" and "/" as separator, "theme" gives "GAME/../MUSIC/THEME.MID".
			case FOLDER_MUSIC:
				// music lives one level up from the home dir
				pathsb.append("..");
				pathsb.append(File.separator);
				pathsb.append("MUSIC"); 
				pathsb.append(File.separator);
				pathsb.append(filename);
				pathsb.append(".MID");				
				break;

			// Sounds sit directly in the home folder, with no subfolder.
			case FOLDER_SOUNDS:
				pathsb.append(filename);
				pathsb.append(".WAV");
				break;

			default:
				Log.errorExit("FileIO.buildPath unknown folder code", folder);
		}	

		path = pathsb.toString();
		Log.fine("buildPath result", path);	

		return path;
	}
	
	/**
	 * returns a file handle
	 */
	public static int open( String filename, int oflag ) {		
		Log.fine( "FileIO.open mode", oflag );

		// 0x8 is _O_APPEND
		if( (oflag & 0x8) != 0 )
			Log.errorExit( "FileIO.open cannot cope with _O_APPEND bit set for file "+filename );
		// 0x100 is _O_CREAT
		if( (oflag & 0x100) == 0 ) {
			// no O_CREAT flag, check if file exists, return -1 if
			// it doesn't
			Log.fine( "FileIO.open O_CREAT not given, checking exists" );
			File f = new File( filename );
			if( !f.exists() ) {
				Log.fine( "FileIO.open file does not exist", filename );
				return -1;
			}
		}

		// RandomAccessFile has no write-only mode, so _O_WRONLY also opens for reading.
		String mode = "r";
		// 0x1 is _O_WRONLY, 0x2 is _O_RDWR
		if( (oflag & 0x1)!=0 || (oflag & 0x2)!=0 )
			mode += "w";
		
		try {
			RandomAccessFile raf = new RandomAccessFile( filename, mode);

			// truncate the file if necessary (0x200 is _O_TRUNC)
			if( (oflag & 0x200) != 0 ) {
				Log.fine( "FileIO.open truncating file to length 0" );
				raf.setLength(0);
			}

			int handle = Utils.addObjectToHandles(raf, fileHandles, false, "fileHandles" );			
			return handle;
		} catch( FileNotFoundException fnf ) {
			Log.severe( "FileIO.open failed to open ", filename );
			Log.severe( "FileIO.open mode was ", oflag );
			Log.severe( "FileIO.open exception ", fnf.toString() );
		} catch( IOException ioe ) {
			Log.severe( "FileIO.open failed to truncate ", filename );
			Log.severe( "FileIO.open mode was ", oflag );
			Log.severe( "FileIO.open exception ", ioe.toString() );
		}
		
		return -1;
	}

	/**
	 * returns 1 if the filehandle is at End of File
	 */
	public static int eof( int handle ) {
		// Returns 1 at or past the end, 0 before it and -1 on an I/O error. A seek beyond the
		// length also counts as end.
		RandomAccessFile raf = (RandomAccessFile) Utils.getObjectByHandle(handle, fileHandles, false, "fileHandles" );
		try {
			long filePointer = raf.getFilePointer();
			long len = raf.length();
			Log.fine("FileIO.eof currentPos length", filePointer, len);
			if( filePointer < len )
				return 0;
			return 1;
		} catch( IOException ioe ) {
			Log.severe( "IOException in FileIO.eof: "+ioe );
			return -1;
		}
	}


	/**
	 * returns number of bytes actually read
	 */
	public static int read( int handle, byte[] buffer, int offset, int readbytes ) {
		RandomAccessFile raf = (RandomAccessFile) Utils.getObjectByHandle(handle, fileHandles, false, "fileHandles" );
		try {
			
			Log.fine("FileIO.read", readbytes );
	
			// a single read may return fewer bytes than requested
			int totalRead = 0;
			int readBytesNow = 0;
			int bytesLeft = readbytes;
			// Loops until the count is reached or the file ends. Asking for 100 bytes with 60 left
			// returns 60, at end of file it returns 0, and a request of 0 reads nothing.
			while( bytesLeft > 0 ) {
				readBytesNow = raf.read(buffer, offset, bytesLeft);
				if( readBytesNow == -1 ) {
					// no more bytes left
					break;
				}
				totalRead += readBytesNow;
				offset += readBytesNow;
				bytesLeft -= readBytesNow;			
			}
			
			Log.fine("FileIO.read total read", totalRead );

			return (totalRead); 

		} catch( IOException ioe ) {
			Log.severe( "IOException in FileIO.read: "+ioe );
			return -1;
		}
	}

	/**
	 * returns number of bytes actually written
	 */
	public static int write( int handle, byte[] buffer, int offset, int writeBytes ) {
		RandomAccessFile raf = (RandomAccessFile) Utils.getObjectByHandle(handle, fileHandles, false, "fileHandles" );
		try {
			
			Log.fine("FileIO.write", writeBytes );	

			// RandomAccessFile.write writes every byte or throws, so the requested count is
			// reported.
			raf.write(buffer, offset, writeBytes);
	
			return writeBytes;
		} catch( IOException ioe ) {
			Log.severe( "IOException in FileIO.write: "+ioe );
			return -1;
		}
	}

	/**
	 * returns new position of file,
	 * or -1 if the seek fails
	 */
	public static int seek( int handle, int offset, int origin ) {
		RandomAccessFile raf = (RandomAccessFile) Utils.getObjectByHandle(handle, fileHandles, false, "fileHandles" );
		Log.fine( "FileIO.seek offset origin", offset, origin );
		try {
			// Any origin other than 1 or 2 is taken as SEEK_SET. With length 500, offset -20 and
			// origin 2, the position becomes 480. A negative result makes seek throw, which
			// returns -1.
			long pos = offset;
			// 1 is SEEK_CUR, 2 is SEEK_END
			if( origin==1 ) {
				long filePointer = raf.getFilePointer();
				Log.fine( "FileIO.seek adding currentPos to offset", filePointer );
				pos += filePointer;
			} else if( origin==2 ) {
				long len = raf.length();
				Log.fine( "FileIO.seek adding length to offset", len );
				pos += len;
			}
			raf.seek( pos );
			long newPos = raf.getFilePointer();
			Log.fine( "FileIO.seek new position", newPos );
			return ((int)newPos);
		} catch( IOException ioe ) {
			Log.fine( "IOException in FileIO.seek: "+ioe );
			return -1;
		}
	}

	
	public static void close(int handle) {
		// The handle is removed even when close throws.
		RandomAccessFile raf = (RandomAccessFile) Utils.getObjectByHandle(handle, fileHandles, false, "fileHandles" );
		// close it and remove it from the handles
		try {
			raf.close();
		} catch( IOException ioe ) {
			Log.fine( "ignoring IOException in FileIO.close" );
		}
		Log.fine( "FileIO.close freeing file handle", handle );
		Utils.removeObjectByHandle(handle, fileHandles, false, "fileHandles" );
	}


	/**
	 * returns file size for the filename
	 */
	public static int size( String filename ) {
		Log.fine( "FileIO.size", filename );

		File f = new File( filename );
		
		// Returns -1 only when nothing exists at the name.
		if( f.exists() ) {
			long len = f.length();
			Log.fine( "FileIO.size", len );
			return( (int) len );
		} else
			Log.fine( "FileIO.size file does not exist" );
		return -1;
	}
	
	/**
	 * delete the named file
	 */
	public static void delete( String filename ) {
		Log.fine( "FileIO.delete", filename );

		File f = new File( filename );
		// The boolean result is discarded, so the caller cannot tell whether anything was removed.
		f.delete();
	}


	/**
	 * like FS_FindFirst, open, return FindFirstFiles object
	 */
	public static FindFirstFiles findFirst( String filespec ) {
		Log.fine( "FileIO.findFirst file spec", filespec );

		// filespec is either
		// "filename.ext"
		// "*.ext"
		// "folder\\*.ext"
		
		int dotIndex = filespec.lastIndexOf('.');
		if( dotIndex==-1 )
			Log.errorExit( "FileIO.findFirst cannot cope with file spec of "+filespec );
		String ext = filespec.substring(dotIndex);
		Log.fine( "FileIO.findFirst ext", ext );
		WithExtFilenameFilter wef = new WithExtFilenameFilter(ext);

		FindFirstFiles ffFiles = null;
		
		// get the folder part of the path
		String path = null;
		// The folder is split off only at the platform separator. With no separator, the current
		// directory is searched.
		int slashIndex = filespec.lastIndexOf(File.separator);
		if( slashIndex==-1 )
			path = ".";
		else
			path = filespec.substring(0,slashIndex);
		Log.fine( "FileIO.findFirst path", path );

		// only "*" is supported as the filename part
		String filePart = null;
		if( slashIndex==-1 ) {
			// no "\" in the filespec:
			// "*.ext"
			// "filename.ext"
			// cannot cope with "filename.ext"
			filePart = filespec.substring(0, dotIndex);
		} else {
			// "folder\*.ext"
			filePart = filespec.substring(slashIndex+1, dotIndex);
		}
		// Only a bare "*" passes, so "SAVE.DAT" or "A*.DAT" is rejected here.
		if( !filePart.equals("*") )
			Log.errorExit( "FileIO.findFirst cannot cope with file spec of "+filespec );
	
		File dirents = new File( path );
		// listFiles returns null when the path is not a directory. In that case and when nothing
		// matches, no handle is allocated, so there is nothing to close.
		File[] files = dirents.listFiles( wef );
		if( files==null || files.length==0 ) {
			Log.fine( "FileIO.findFirst no matching files" );
			return null;
		}

		ffFiles = new FindFirstFiles(files);
		// The object carries its own handle so the caller can pass it to findNext and findClose.
		int handle = Utils.addObjectToHandles(ffFiles, findFirstHandles, true, "findFirstHandles" );
		ffFiles.setHandle( handle );
		
		return ffFiles;
	}

	/**
	 * return NULL if no more files left,
	 * otherwise return an up-to-date findFirstFiles object
	 */
	public static FindFirstFiles findNext( int handle ) {
		Log.fine( "FileIO.findNext handle", handle );
		// Returns the same object advanced one entry, or null at the end. The handle stays
		// registered until findClose.
		FindFirstFiles ffFiles = (FindFirstFiles) Utils.getObjectByHandle(handle, findFirstHandles, true, "findFirstHandles");
		boolean success = ffFiles.increment();
		if( !success ) {
			Log.fine( "FileIO.findNext no more files left" );
			return null;			
		}
		return ffFiles;
	}

	/**
	 * free the File Array that FindFirst created
	 */
	public static void findClose( int handle ) {
		Log.fine( "FileIO.findClose handle", handle );
		Utils.removeObjectByHandle(handle, findFirstHandles, true, "findFirstHandles" );
	}

	//-------------------------------------------------------------
	// Utility Functions
	//-------------------------------------------------------------

	/**
	 * find the filename extension (e.g. ".ext") at the end of
	 * the filename, and return the filename, less this ending
	 */
	public static String dropFilenameExt( String filenameIn ) {
		Log.fine( "dropping filename extension", filenameIn );
		// Cuts at the last dot, so "A.B.TXT" gives "A.B". A name without a dot comes back
		// unchanged.
		int dotIndex = filenameIn.lastIndexOf('.');
		if( dotIndex==-1 )
			return filenameIn;
		return filenameIn.substring(0,dotIndex);
	}
	
	// used by findFirst() to return all filenames
	// ending with given extension
	static class WithExtFilenameFilter implements FilenameFilter {
		private String ext;
		WithExtFilenameFilter( String ext ) {
			this.ext = ext;
		}
		public boolean accept(File dir, String name) {
			// Case-sensitive suffix match: ".SAV" does not match "x.sav". Directories whose names
			// end in the extension are accepted too.
			return name.endsWith(ext);
		}
	}

	
	public static String getCVSID() { return "$Id: FileIO.java,v 1.4 2002/11/28 19:32:31 Morgan Alex Exp $"; }

}

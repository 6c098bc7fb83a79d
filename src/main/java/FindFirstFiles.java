/*
 * Walks a non-empty array of File objects as a cursor and reports the current entry's name and
 * attributes. The constructor selects index 0, and increment advances one entry at a time. The
 * handle is only stored for the caller. An empty array stops the program in the constructor,
 * because index 0 fails the range check in setCurrentFile.
 */
import java.io.File;

public class FindFirstFiles {

	private File[] files;
	private int currentFileIndex;	
	private File currentFile;
	private int handle;

	public FindFirstFiles( File[] f ) {
		this.files = f;
		this.currentFileIndex = 0;
		this.setCurrentFile();
	}
	
	public boolean increment() {
		// Stops at the last index and leaves the cursor there, so with three files the calls
		// return true, true, then false, and the third file stays current.
		if( currentFileIndex==(files.length-1) )
			return false;
		currentFileIndex++;
		this.setCurrentFile();
		return true;
	}

	private void setCurrentFile() {
		if( (currentFileIndex<0) || (currentFileIndex>=files.length) )
			Log.errorExit( "Corrupt index in FindFirstFiles", currentFileIndex );
		currentFile = files[currentFileIndex];
		if( currentFile==null )
			Log.errorExit( "null file given to FindFirstFiles, index "+currentFileIndex );
	}

	public void setHandle(int h) {
		this.handle = h;
	}

	public int getHandle() {
		return handle;
	}
	
	// 0 is a normal file, 16 is a subdirectory
	public byte getCurrentAttributes() {
		if( this.currentFile.isFile() )
			return 0;
		else if( this.currentFile.isDirectory() )
			return 16;
		
		Log.errorExit( "FindFirstFiles: Could not determine current file attribute."
			+" Index="+this.currentFileIndex
			+" name="+this.getCurrentName() );
		return 0;
	}

	public String getCurrentName() {
		return this.currentFile.getName();
	}

	public static String getCVSID() { return "$Id: FindFirstFiles.java,v 1.1 2002/10/06 15:31:09 Morgan Alex Exp $"; }

}

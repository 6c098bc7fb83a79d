import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.SwingUtilities;

/** This class plays sounds, or music.
  * Only one music sequence plays at once, through a shared sequencer.
  */
public class Music
  implements MetaEventListener
{
	/**
	 * Loaded clips are keyed by built path and are never removed, so each stays open for reuse.
	 */
	private static Map clips= new HashMap();
	private static boolean musicPlaying= false;

	private static Sequencer sequencer;

	public Music()
	{
	}

	/* Plays a sound clip, reusing it if it was loaded before.
	 */
	public static void playSound(String soundName)
	{
		soundName= FileIO.buildPath(soundName, FileIO.FOLDER_SOUNDS, false);
Log.fine("Playing sound ", soundName);
		try
		{
			// check whether this sound has already been loaded
			Clip clip= (Clip)clips.get(soundName);
			// The first play loads and opens the clip. Later plays rewind and restart the same
			// clip.
			if (clip == null)
			{
				// The clip holds the data once open, and the stream is closed however this ends.
				try (AudioInputStream ais= AudioSystem.getAudioInputStream(new File(soundName)))
				{
					AudioFormat format= ais.getFormat();
					clip= (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class,format));
					clip.open(ais);
					clips.put(soundName, clip);
				}
			}
			else
{
Log.fine("Using existing clip for this sound");
				// rewind
				clip.setFramePosition(0);
}
			clip.start();
		}
		catch (Exception ex)
		{
			// Any failure is only logged. The caller is never told.
			Log.severe("Caught exception in playSound: " + ex);
		}
	}

	/* Plays a midi music file asynchronously.
	 */
	public static void playMusic(String musicName)
	{
		musicName= FileIO.buildPath(musicName, FileIO.FOLDER_MUSIC, false);
		// build the player
		if (sequencer == null)
		{
			try
			{
				// The sequencer is created once. The listener is a separate Music instance used
				// only for its meta method.
				sequencer= MidiSystem.getSequencer();
				sequencer.addMetaEventListener(new Music());
			}
			catch (MidiUnavailableException ex)
			{
				Log.severe("Exception opening midi system: " + ex);
				return;
			}
		}
		try
		{
			Sequence song= MidiSystem.getSequence(new File(musicName));
			// The sequencer is opened on every call because stopMusic closes it. musicPlaying
			// becomes true only after start succeeds.
			sequencer.open();
			sequencer.setSequence(song);
			sequencer.start();
			musicPlaying= true;
Log.info("music now playing");
		}
		catch (MidiUnavailableException ex)
		{
			Log.severe("Exception opening sequencer: " + ex);
		}
		catch (InvalidMidiDataException ex)
		{
			Log.severe("Exception loading midi file " + musicName + " : " + ex);
		}
		catch (IOException ex)
		{
			Log.severe("Exception loading midi file " + musicName + " : " + ex);
		}
	}

	/** Stops the music, if it is playing.
	  */
	public static void stopMusic()
	{
		if (musicPlaying)
		{
			// The flag is cleared first, so end-of-track events after a stop are ignored by meta.
			musicPlaying= false;
			// the music player may not have been initialized, so recheck for null
				if (sequencer != null)
				{
					try
					{
						sequencer.stop();
						sequencer.close();
					}
					catch (Exception ex)
					{
						Log.fine("Exception stopping/closing sequence: " + ex);
					}
				}
Log.info("music stopped");
		}
	}

	/** Checks whether music is playing.
	  * @return 1 if music is playing, 0 if not
	  */
	public static short isMusicPlaying()
	{
Log.fine("isMusicPlaying", musicPlaying);
		// Returns 1 or 0 as a short rather than a boolean.
		short result= 0;
		if (musicPlaying)
			result= 1;
		return result;
	}

	// implementation of MetaEventListener for when music ends
	public void meta(MetaMessage meta)
	{
		// 47 is the MIDI end-of-track meta event
		if (meta.getType() == 47 && musicPlaying)
		{
			// song is done
			stopMusic();

			// run on the event thread
			Runnable callKEventMusicDone= new Runnable()
			{
				public void run()
				{
					Log.info("Calling KEEVENT_MUSIC_DONE");
					KInt.keEvent(KInt.KEEVENT_MUSIC_DONE, 0, 0, 0);
				}
			};
			try
			{
				// Blocks the sequencer's event thread until keEvent has finished on the Swing
				// thread. Any exception ends the process.
				SwingUtilities.invokeAndWait(callKEventMusicDone);
			}
			catch (Exception ex)
			{
				Log.errorExit("Caught exception waiting for callMusicDone",
					ex);
			}
		}
	}

	public static String getCVSID()
	{
		return "$Id: Music.java,v 1.4 2003/01/21 15:45:27 Casey Rowan Exp $";
	}
}

/*
 * Writes a sound file where KInt looks for it, then runs an image that calls the sound functions
 * from its END_STARTUP handler. The tests wait for the handler's records and check the -info log
 * or the recorded word 142.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Sound and music through the sound device (stubs/asound.conf where the machine has no card). */
public class SoundTest {

	@Test
	public void playsAWavFromTheImagesFolder() throws Exception {
		Ke ke = new Ke();
		ke.on(76).b(239, 0).d(60, ke.str("ding")).sys(64).record().ret(0);
		byte[] samples = new byte[16000];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (byte) (100 * Math.sin(i / 4.0));
		AudioFormat format = new AudioFormat(16000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
			AudioFileFormat.Type.WAVE, new File(ke.dir, "DING.WAV"));
		Ke.Run run = ke.run("-info");
		assertNotNull(run.await(76));
		// The wait outlasts the one-second sound, so a failure while playing is logged before the
		// log is read.
		Thread.sleep(1500);
		run.kill();
		assertTrue(run.text("jkint.log").contains("SYS_PLAYSOUND"));
		assertFalse(run.text("jkint.log"), run.text("jkint.log").contains("exception in playSound"));
	}

	@Test
	public void musicPlaysStopsAndSaysWhenDone() throws Exception {
		Ke ke = new Ke();
		int tune = ke.str("tune");
		ke.on(76).b(239, 0).d(60, tune).sys(65).sys(67).record();			// play; playing?
		// Function 67 puts 1 in word 142 right after function 65 starts the tune and 0 after
		// function 66 stops it; the tune is restarted so it can end by itself.
		ke.sys(66).sys(67).record().b(239, 0).d(60, tune).sys(65).ret(0);		// stop; playing?; play
		ke.on(116).sys(67).record().ret(0);						// done; playing?
		Sequence song = new Sequence(Sequence.PPQ, 480);
		Track track = song.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
		// One note lasting 480 ticks, a quarter note at 480 ticks per quarter.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 480));
		// MUSIC sits beside the image's folder, as folder code 4 (../MUSIC) in SysFuncsTest
		// expects.
		File music = new File(ke.dir.getParentFile(), "MUSIC");
		music.mkdir();
		MidiSystem.write(song, 0, new File(music, "TUNE.MID"));
		Ke.Run run = ke.run("-info");
		// Event 116 comes when the restarted tune ends, and its record must show that nothing
		// plays.
		int[] done = run.await(116);
		Thread.sleep(1500);
		run.kill();
		assertNotNull(run.text("jkint.log"), done);
		assertArrayEquals(new int[] {1, 0, 0}, run.records().stream()
			.filter(r -> r[0] == 76 || r[0] == 116).mapToInt(r -> r[1]).toArray());
		assertEquals(0, done[1]);
	}
}

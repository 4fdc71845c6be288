/*
 * Exercises the game's SpeechModel, taken from the launched activity, with a simulated microphone,
 * a simulated AMR encoder and Robolectric's media player. It covers listening with its volume,
 * text and error reports to Unity, restarting and cancelling, PCM-to-AMR conversion, saving and
 * reading clips, and playback. Private state of SpeechModel, namely the recognizer listener, the
 * PCM and AMR paths and the player, is read by reflection through field(). Each test calls
 * launch() first, then installs the microphone or encoder before the speech call that uses it.
 */
package com.tornelor.union.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.tornelor.union.GameTestBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SpeechTest extends GameTestBase {

	private SpeechModel speech() {
		return activity.getSpeechModel();
	}

	/**
	 * Reads a private SpeechModel field by name from the live model; a name that matches no
	 * declaration makes getDeclaredField throw and fails the test.
	 */
	private Object field(String name) throws Exception {
		Field field = SpeechModel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(speech());
	}

	/** The sample rate the recorder was opened at. */
	private static int recordingRate;

	/** A microphone that hears a steady tone of half the full amplitude, 320 bytes a read. */
	private static void microphone() {
		// The provider runs as each AudioRecord is made, so recordingRate holds the rate of the
		// latest recording.
		ShadowAudioRecord.setSourceProvider(record -> {
			recordingRate = record.getSampleRate();
			return new ShadowAudioRecord.AudioRecordSource() {
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					// Each sample is little-endian 0x4000 = 16384, about half of 32767. The
					// recognizer's RMS volume is then 16384 * 30 / 32767 ≈ 15.0, which truncates
					// to the 15 the listening test expects. The i + 1 bound keeps an odd last byte
					// from being written past the requested range.
					size = Math.min(size, 320);
					for (int i = offset; i + 1 < offset + size; i += 2) {
						data[i] = 0;
						data[i + 1] = 0x40;
					}
					try {
						// The short sleep paces the reads so the recording thread does not spin.
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					// The recognizer asks for at least 1024 bytes, so every read yields exactly
					// 320 bytes, or 160 samples.
					return size;
				}
			};
		});
	}

	/** An AMR-NB encoder: one 12.2 kbit/s frame, 32 bytes with its header byte first, a 320-byte input frame; nothing for the empty end-of-stream input. */
	private static void amrEncoder() {
		// At 8000 Hz mono a 320-byte input frame is 160 samples, or 20 ms. The clip-length test
		// counts each 32-byte output frame as that long.
		MediaFormat amr = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("audio/3gpp").setIsEncoder(true)
			.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build())
			.build());
		ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(320, 32, new ShadowMediaCodec.CodecConfig.Codec() {
			public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
				// The empty end-of-stream buffer yields no output, so only non-empty inputs
				// produce a frame.
				if (in.hasRemaining())
					out.put((byte) 0x3c).put(new byte[31]);
			}
		}));
	}

	private static void waitForVolume() throws InterruptedException {
		// Polls at most 200 times, 10 ms apart (about two seconds), calling idle() each round,
		// until a SpeakVolumeChanged message has reached Unity; the recognizer posts its volumes
		// to the main looper.
		for (int i = 0; i < 200 && unity("SpeakVolumeChanged").isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static RecognizerResult serviceResult(String word) {
		// The result parser keeps only the first cw word of each ws entry, so this yields word +
		// "!" and the "x" alternative is dropped.
		return new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"" + word + "\"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"!\"}]}]}");
	}

	@Test
	public void listeningReportsVolumeTextAndErrors() throws Exception {
		launch();
		microphone();
		assertEquals(0, speech().startListening());
		assertTrue(speech().isListening());
		waitForVolume();
		assertEquals("15", unity("SpeakVolumeChanged").get(0));

		// This is the listener SpeechModel handed to the recognizer; calling it directly plays the
		// recognition service's part.
		RecognizerListener service = (RecognizerListener) field("_srListener");
		service.onResult(serviceResult("你好"), false);
		// A non-final result is held back. Nothing goes to SucceedListen until the final result,
		// which then carries both pieces, "你好!世界!".
		assertTrue(unity("SucceedListen").isEmpty());
		service.onEndOfSpeech();
		service.onResult(serviceResult("世界"), true);
		assertEquals("你好!世界!", unity("SucceedListen").get(0));

		// Stopping makes the recognizer report error 1. SpeechModel is expected to forward the
		// code, the description and the plain description with the "(错误码:1)" suffix as JSON, and
		// the recorded PCM file must not be empty.
		speech().stopListening();
		assertFalse(speech().isListening());
		JSONObject error = new JSONObject(unity("FailedListen").get(0));
		assertEquals(1, error.getInt("errorCode"));
		assertEquals(error.getString("errorDescription") + "(错误码:1)", error.getString("plainDescription"));
		assertTrue(new File((String) field("_pcmPath")).length() > 0);
	}

	@Test
	public void restartAndCancelEndTheOldSessionSilently() throws Exception {
		launch();
		microphone();
		speech().startListening();
		// A second start while listening still leaves a session running. Neither the restart, nor
		// cancel, nor the stop after cancel is expected to send FailedListen.
		speech().startListening();
		assertTrue(speech().isListening());
		speech().cancelListening();
		assertFalse(speech().isListening());
		speech().stopListening();
		assertTrue(unity("FailedListen").isEmpty());
	}

	@Test
	public void convertLastListenWritesAnAmrFile() throws Exception {
		launch();
		amrEncoder();
		File pcm = new File((String) field("_pcmPath"));
		// 640 zero bytes are two 320-byte input frames. The result must start with the 6-byte
		// "#!AMR\n" header, followed by the encoder's first frame byte, 0x3c.
		Files.write(pcm.toPath(), new byte[640]);

		assertTrue(speech().convertLastListen());
		byte[] clip = speech().readLastListen();
		assertEquals("#!AMR\n", new String(clip, 0, 6, "US-ASCII"));
		assertEquals(0x3c, clip[6]);
	}

	@Test
	public void aClipLastsAsLongAsItsRecording() throws Exception {
		launch();
		amrEncoder();
		microphone();
		speech().startListening();
		waitForVolume();
		speech().stopListening();
		// PCM bytes / 2 gives the samples, and (clip length - 6 header bytes) / 32 gives the
		// frames, each counted as 20 ms. At 8000 Hz, for example, 10 frames must match 8000 * 10 *
		// 20 / 1000 = 1600 samples, and each 320-byte read is exactly one 160-sample frame.
		long samples = new File((String) field("_pcmPath")).length() / 2;
		assertTrue(samples > 0);

		assertTrue(speech().convertLastListen());
		long frames = (speech().readLastListen().length - 6) / 32;
		assertEquals(samples, recordingRate * frames * 20 / 1000);
	}

	@Test
	public void savedClipsKeepTheirBytes() throws Exception {
		launch();
		File clip = new File(activity.getFilesDir(), "clips/a.amr");
		byte[] bytes = "#!AMR\n123".getBytes("US-ASCII");
		// The clips folder does not exist yet, so saveAMR is expected to create it. Reading a
		// missing path gives null rather than an exception.
		assertTrue(speech().saveAMR(bytes, clip.getPath()));
		assertArrayEquals(bytes, speech().readAMR(clip.getPath()));
		assertNull(speech().readAMR("/missing.amr"));

		// saveLastListen copies whatever file _amrPath names, and it returns false once that file
		// is deleted.
		File last = new File((String) field("_amrPath"));
		Files.write(last.toPath(), bytes);
		File saved = new File(activity.getFilesDir(), "clips/b.amr");
		assertTrue(speech().saveLastListen(saved.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
		last.delete();
		assertFalse(speech().saveLastListen(saved.getPath()));
	}

	@Test
	public void playbackReportsCompletionErrorsAndVolume() throws Exception {
		launch();
		// MediaInfo(100, 0) is a 100 ms clip with no preparation delay; the broken clip raises
		// MEDIA_ERROR_UNKNOWN 10 ms in. Idling the main looper for 200 ms lets either clip finish
		// and report to Unity.
		ShadowMediaPlayer.MediaInfo ok = new ShadowMediaPlayer.MediaInfo(100, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clips/ok.amr"), ok);
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(100, 0);
		broken.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clips/broken.amr"), broken);

		assertTrue(speech().playAMR("/clips/ok.amr"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, unity("SucceedPlayAMR").size());

		assertTrue(speech().playAMR("/clips/broken.amr"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, unity("FailedPlayAMR").size());

		assertTrue(speech().playAMR("/clips/ok.amr"));
		// Stopping is expected to leave the same _mplayer in the STOPPED state; the volume checks
		// below then read its shadow.
		assertTrue(speech().stopPlayAMR());
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field("_mplayer"));
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());

		// A volume set while muted is kept but not applied: the left channel stays 0 until
		// unmuting applies 0.5.
		speech().playerSetMute(true);
		speech().playerSetVolume(0.5f);
		assertEquals(0f, player.getLeftVolume(), 0);
		speech().playerSetMute(false);
		assertEquals(0.5f, player.getLeftVolume(), 0);
	}
}

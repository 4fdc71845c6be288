/*
 * Stand-in for the speech SDK's SpeechRecognizer, whose recognition runs on the vendor's servers
 * and is not served here. It records from the microphone into the file of the "asr_audio_path"
 * parameter and reports the volume; with no recognition service here, stopping reports an error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechRecognizer {
	/** The error that stopping reports: nothing here can recognise the speech. */
	public static final int ERROR_NO_SERVICE = 1;
	static final int MAX_VOLUME = 30;

	private final HashMap<String, String> params = new HashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean listening;
	private Thread recorder;
	private RecognizerListener current;

	/** The init listener, which the app passes as null, is not used. */
	public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public boolean isListening() {
		return listening;
	}

	public int startListening(final RecognizerListener listener) {
		final int sampleRate = Integer.parseInt(params.get("sample_rate"));
		final String path = params.get("asr_audio_path");
		final int bufferSize = Math.max(1024, AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		current = listener;
		listening = true;
		listener.onBeginOfSpeech();
		recorder = new Thread(new Runnable() {
			public void run() {
				record(record, path, bufferSize, listener);
			}
		});
		recorder.start();
		return 0;
	}

	private void record(AudioRecord record, String path, int bufferSize, final RecognizerListener listener) {
		byte[] buffer = new byte[bufferSize];
		try {
			FileOutputStream out = new FileOutputStream(path);
			record.startRecording();
			while (listening) {
				int n = record.read(buffer, 0, buffer.length);
				if (n <= 0)
					continue;
				out.write(buffer, 0, n);
				final int volume = volumeOf(buffer, n);
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onVolumeChanged(volume);
					}
				});
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			record.stop();
			record.release();
		}
	}

	/** The RMS of the buffer's 16-bit little-endian samples, scaled to 0..30. */
	static int volumeOf(byte[] buffer, int length) {
		int samples = length / 2;
		if (samples == 0)
			return 0;
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		return (int) Math.min(MAX_VOLUME, Math.sqrt(sum / samples) * MAX_VOLUME / Short.MAX_VALUE);
	}

	private void finishRecording() {
		listening = false;
		try {
			recorder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void stopListening() {
		finishRecording();
		current.onEndOfSpeech();
		current.onError(new SpeechError(ERROR_NO_SERVICE, "没有可用的语音识别服务"));
	}

	public void cancel() {
		finishRecording();
	}

	/** Ends a running session silently; the recognizer holds nothing else to release. */
	public boolean destroy() {
		if (listening)
			finishRecording();
		return true;
	}
}

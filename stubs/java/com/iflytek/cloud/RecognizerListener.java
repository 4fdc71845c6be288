/*
 * Stand-in for the speech SDK's RecognizerListener, not served here: told of a listening session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onVolumeChanged(int volume);
	void onResult(RecognizerResult result, boolean isLast);
	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
	void onError(SpeechError error);
	void onEndOfSpeech();
	void onBeginOfSpeech();
}

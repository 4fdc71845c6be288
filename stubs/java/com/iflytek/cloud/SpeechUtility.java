/*
 * Stand-in for the speech SDK's SpeechUtility, not served here: with no vendor service to sign in
 * to, creating it only hands back the utility.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}

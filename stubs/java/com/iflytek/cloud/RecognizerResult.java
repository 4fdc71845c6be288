/*
 * Stand-in for the speech SDK's RecognizerResult, not served here: the recognition service's JSON.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}

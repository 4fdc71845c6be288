/*
 * Calls FNSdkModel.instance() before GameMainActivity's onCreate runs, so whatever that call sets
 * up happens before the base activity's own setup.
 */
package com.tornelor.union.fnsdk;

import android.os.Bundle;

import com.tornelor.union.GameMainActivity;

public class FNSdkMainActivity extends GameMainActivity
{
	@Override protected void onCreate(Bundle savedInstanceState) {
		FNSdkModel.instance();
		super.onCreate(savedInstanceState);
	}
}

/*
 * Transparent container for the input window that catches the Back key release. It asks
 * EditTextModel to close an open input and consumes the event only if it did; otherwise default
 * dispatch continues.
 */
package com.tornelor.union.edittext;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class DummyView extends LinearLayout
{

	public DummyView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Log.d("Main", "DummyView.dispatchKeyEvent");
		// Acting only on ACTION_UP lets the down event pass through unchanged.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			boolean handled = EditTextModel.instance().handleBackPress();
			if (handled)
			{
				Log.d("Main", "DummyView handled key event");
				return true;
			}
			else
			{
				return super.dispatchKeyEvent(event);
			}
		}
		else {
			return super.dispatchKeyEvent(event);		
		}
	}
	
}

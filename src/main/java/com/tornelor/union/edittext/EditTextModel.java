/*
 * Bridges Unity and the native input box. Unity passes a JSON string to openInput, whose fields
 * are copied into the public fields that InputView reads when shown. Events go back through
 * UnitySendMessage to one fixed object name. One InputView is created lazily and reused across
 * openings.
 */
package com.tornelor.union.edittext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.tornelor.union.util.MainThreadHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextModel
{
	// 类成员
	protected static String _csObjectName = "_UIInputExManager";
	protected static String _csTextChangedCallback = "TextChangedCallback";
	protected static String _csCloseKeyboardCallback = "CloseKeyboardCallback";
	
	protected static EditTextModel _instance = null;
	
	public static EditTextModel instance()
	{
		if (_instance == null)
		{
			_instance = new EditTextModel();
		}
		return _instance;
	}
			
	protected InputView _inputView = null;
	
	// 输入数据
	public String hint;
	public int limit;
	public String text;
	public float fontSize = 32f;
	public double rectMinY = 0f;
	public double rectMaxY = 0f;
	public double rectMinX = 0f;
	public double rectMaxX = 0f;
	public String textColor = "#ffffff";
	public String hintColor = "#666666";
		
	public void openInput(final String data)
	{
		// JSON parsing and showing are deferred to MainThreadHandler so the view work runs there.
		MainThreadHandler.instance().post(new Runnable()
		{
			@Override
			public void run()
			{
				openInputInUiThread(data);
			}
		});
	}
	
	private void openInputInUiThread(final String data)
	{
		try {
			JSONObject jo = new JSONObject(data);
			hint = jo.optString("hint", ""); // 提示
			// Defaults to -1, and InputView treats any value <= 0 as no length limit.
			limit = jo.optInt("limit", -1); // 字数限制
			text = jo.optString("text", ""); // 已经输入的文本
			fontSize = (float)jo.optDouble("fontSize", 32); // 字体大小
			rectMinX = jo.optDouble("rectMinX", 0); // 左边
			rectMaxX = jo.optDouble("rectMaxX", 0); // 右边
			// Y values count from the screen bottom: InputView places the box at windowHeight -
			// rectMaxY and compares rectMinY with the keyboard height.
			rectMinY = jo.optDouble("rectMinY", 0); // 下边
			rectMaxY = jo.optDouble("rectMaxY", 0); // 上边
			textColor = jo.optString("textColor", "#ffffff"); // 输入字体颜色
			hintColor = jo.optString("hintColor", "#666666"); // 提示字体颜色
			
			showInputView();			
		} catch (JSONException e) {
			// On malformed JSON the fields may be partly updated and the view is not shown.
			e.printStackTrace();
		}
	}
	
	public void forceCloseInput()
	{
		// Closing without submit reports "finish" to Unity.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_inputView != null && _inputView.isShowing())
				{
					_inputView.closeInput(false);
				}
			}
		});
	}
	
	private void showInputView()
	{
		Activity act = UnityPlayer.currentActivity;
		if (_inputView == null)
		{
			_inputView = new InputView(act); 
		}
		_inputView.show();
	}
	
	public void invalidateInputView()
	{
		if (_inputView != null)
		{
			_inputView.invalidate();
		}
	}
	
	// return true如果拦截返回键
	public boolean handleBackPress()
	{
		boolean ret = false;
		// Closing reports "finish", and returning true lets DummyView consume the Back key.
		if (_inputView != null && _inputView.isShowing())
		{
			_inputView.closeInput(false);
			ret = true;
		}
		return ret;
	}
	
	public void handleNewText(String text)
	{
		UnityPlayer.UnitySendMessage(_csObjectName, _csTextChangedCallback, text);
	}
	
	public void closeInput(boolean submit)
	{
		String s = submit ? "submit" : "finish";
		UnityPlayer.UnitySendMessage(_csObjectName, _csCloseKeyboardCallback, s);
	}
	
	public void updateUIOffset(int offsetY)
	{
		// UnitySendMessage takes a string, so the offset is sent as text.
		UnityPlayer.UnitySendMessage(_csObjectName, "UpdateUIOffset", offsetY + "");
	}
}

/*
 * Builds a floating text input window over the Unity activity and keeps it over a rectangle
 * supplied through EditTextModel. The constructor inflates the layout, wraps it in a DummyView and
 * adds it to the WindowManager as a panel on the activity's window token. show refreshes the text
 * settings, starts listening to layout passes and opens the keyboard after a delay. Each layout
 * pass records the visible display frame, from which adjustViewOffset works out how far the
 * keyboard covers the rectangle, tells Unity that offset and moves the window. closeInput clears
 * the text, stops listening, hides the keyboard, resets the frame, hides the window and notifies
 * Unity.
 */
package com.tornelor.union.edittext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.tornelor.union.R;
import com.tornelor.union.unitylog.UnityLogModel;
import com.tornelor.union.util.MainThreadHandler;

import java.util.List;

public class InputView
{
	protected TextWatcher _textWatcher = null;
		
	protected Context _context = null;
	
	protected View _layoutRootView = null;
	protected View _layoutContentView = null;
	protected EditText _editText = null; 
	protected Button _btnOk = null;
	
	protected int _windowHeight = 0;
	protected DisplayMetrics _metrics = null;
	protected Rect _visibleRect = null;
	protected ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = null;
	protected View _actContentParent = null;
	protected DummyView _rootView = null;
	
	public InputView(Activity act)
	{
		_context = act;
		
		// Sends the full current text to Unity on every change; setTextWithoutListener detaches
		// this watcher so text set in code is not sent.
		_textWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				EditTextModel.instance().handleNewText(_editText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		
		_layoutRootView = act.getLayoutInflater().inflate(R.layout.dialog_input, null);
		_layoutContentView = _layoutRootView.findViewById(R.id.layout_content);
		_editText = (EditText)_layoutRootView.findViewById(R.id.edit_input);
		_btnOk = (Button)_layoutRootView.findViewById(R.id.btn_ok);
		// With the button hidden, input finishes through the IME Done action or a tap on the root
		// layout.
		_btnOk.setVisibility(View.GONE);

		_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done submits; any other action returns false so the editor handles it itself.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					closeInput(true);
					return true;
				}
				else 
				{
					return false;
				}
			}
		});
		_editText.addTextChangedListener(_textWatcher);
		_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openIME();
			}
		});
		
		_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInput(true);
			}
		});
		
		LinearLayout rootLayout = (LinearLayout)_layoutRootView.findViewById(R.id.layout_root);
		// A tap on the root layout closes the input without submitting.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnityLogModel.instance().log("click layout root");
				closeInput(false);
			}
		});
		
		_metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(_metrics);
		// The screen height is read once here, and all later offset math uses this value.
		_windowHeight = _metrics.heightPixels;
		// A full-screen visible rect means no keyboard: limitY = height - bottom = 0.
		_visibleRect = new Rect(0, 0, _metrics.widthPixels, _metrics.heightPixels);
        
        final Window rootWindow = act.getWindow();
        _actContentParent = act.getWindow().getDecorView().findViewById(android.R.id.content);
        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
                Rect r = new Rect();
                // When the keyboard shows, the frame bottom moves up to the keyboard's top edge.
                rootWindow.getDecorView().getWindowVisibleDisplayFrame(r);
                _visibleRect = r;
                UnityLogModel.instance().log(String.format("left=%d, right=%d, top=%d, bottom=%d", r.left, r.right, r.top, r.bottom));
                adjustViewOffset();
			}
		};
		
		_rootView = new DummyView(_context);
		LinearLayout.LayoutParams layoutViewLP = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		_rootView.addView(_layoutRootView, layoutViewLP);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSPARENT;
		// The panel type attaches to the activity's window using the token taken from its content
		// view.
		params.token = _actContentParent.getWindowToken();
		params.gravity = Gravity.BOTTOM;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// FLAG_NOT_TOUCH_MODAL sends touches outside the panel to the windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		act.getWindowManager().addView(_rootView, params);
		// Making the root focusable lets DummyView receive key events, including Back.
		_rootView.setFocusable(true);
		_rootView.setFocusableInTouchMode(true);
	}
	
	protected void openIME()
	{
		// 设置焦点 打开键盘
		_editText.requestFocus();
		InputMethodManager inputMan = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMan.showSoftInput(_editText, 0);
	}
	
	/**
	 * Reads the default IME id from secure settings and selects it again, together with the last
	 * used subtype when that IME lists it, and otherwise without a subtype.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	void tryChangeInputMethod()
	{
		InputMethodManager inputMan = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        InputMethodSubtype subType = inputMan.getLastInputMethodSubtype();
        UnityLogModel.instance().log("default input method id: " + id);
        List<InputMethodInfo> methodList = inputMan.getEnabledInputMethodList();
        int methodCount = methodList.size();
        for (int i = 0; i < methodCount; i++)
        {
        	InputMethodInfo mi = methodList.get(i);
        	if (mi.getId().equals(id)) 
        	{
        		// 先查找对应的subtype
        		int subTypeCount = mi.getSubtypeCount();
        		boolean findSubType = false;
        		for (int j = 0; j < subTypeCount; j++)
        		{
        			InputMethodSubtype tj = mi.getSubtypeAt(j);
        			if (tj.equals(subType))
        			{
        				UnityLogModel.instance().log("find subtype at index: " + j);
        				findSubType = true;
        				break;
        			}
        		}
        		if (findSubType)
        		{
        			inputMan.setInputMethodAndSubtype(_actContentParent.getWindowToken(), id, subType);
        		}
        		else 
        		{
        			inputMan.setInputMethod(_actContentParent.getWindowToken(), id);
        		}
        		UnityLogModel.instance().log("setInputMethod succeed");
        		break;
        	}
        }
	}
	
	protected void closeIME()
	{
		InputMethodManager inputMan = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMan.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
	}
	
	public void updateEditTextParams()
	{
		EditTextModel model = EditTextModel.instance();
		// 先设置空字串
		setTextWithoutListener("");
		// 字体大小
		_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, model.fontSize);
		// 设置提示
		_editText.setHintTextColor(Color.parseColor(model.hintColor));
		_editText.setHint(model.hint);
		// 设置字体颜色
		_editText.setTextColor(Color.parseColor(model.textColor));
		// 设置输入最大长度
        if (EditTextModel.instance().limit <= 0)
        {
        	// An empty filter array removes any cap left over from a previous opening.
        	_editText.setFilters(new InputFilter[]{});
        }
        else 
        {
            InputFilter lenFilter = new InputFilter.LengthFilter(EditTextModel.instance().limit);
            _editText.setFilters(new InputFilter[]{lenFilter});
        }
        // 设置文本
        setTextWithoutListener(model.text);
        // 设置光标在文本后面
        _editText.setSelection(_editText.getText().length());
        adjustEditTextOffset();
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Below API 16, only the older, misspelled method name exists.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
        	v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
        	v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
    
	public void show()
	{
		_rootView.setVisibility(View.VISIBLE);
		// Removing first keeps repeated show calls from registering the listener twice.
		removeOnGlobalLayoutListener(_actContentParent, _globalLayoutListener);
		_actContentParent.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
		updateEditTextParams();
		adjustViewOffset();
		// The keyboard is requested 200 ms later instead of straight after the layout updates
		// above.
		MainThreadHandler.instance().postDelayed(new Runnable() {
			@Override
			public void run() {
				openIME();
			}
		}, 200);
	}

	public void invalidate()
	{
		
	}
	
	public void adjustViewOffset()
	{
		// limitY is the number of pixels hidden below the visible frame. With height 1920 and the
		// keyboard top at 1200, limitY is 720; with rectMinY 300 the offset is 420, and a rectMinY
		// of 800 clamps to 0.
		int limitY = _windowHeight - _visibleRect.bottom;
		int offsetY = (int)(limitY - EditTextModel.instance().rectMinY);
		offsetY = Math.max(0, offsetY);
		// Unity receives the offset so it can shift its own UI by that amount.
		EditTextModel.instance().updateUIOffset(offsetY);
		adjustEditTextOffset();
	}
	
	public void adjustEditTextOffset()
	{
		EditTextModel model = EditTextModel.instance();
		Activity act = UnityPlayer.currentActivity;
		// 限制最高高度
		int limitY = _windowHeight - _visibleRect.bottom;
		int offsetY = (int)(limitY - EditTextModel.instance().rectMinY);
		offsetY = Math.max(0, offsetY);
		// 宽度
		ViewGroup.LayoutParams oldParams = _editText.getLayoutParams();
		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams);
		// Matches the box width to the rectangle, e.g. 100 to 600 gives 500 px.
		newParams.width = (int)(model.rectMaxX - model.rectMinX);
		_editText.setLayoutParams(newParams);
		// 内边距
		_editText.setPadding(0, 0, 0, 0);
		// 背景色
		_editText.setBackgroundColor(Color.TRANSPARENT);
		// 输入框
		WindowManager.LayoutParams winParams = (WindowManager.LayoutParams)_rootView.getLayoutParams();
		// Replaces the BOTTOM gravity set at construction so that x and y count from the top-left.
		winParams.gravity = Gravity.TOP | Gravity.LEFT;
		winParams.x = (int)model.rectMinX;
		// Converts the bottom-based rectMaxY to a top-based y and then lifts the box: with height
		// 1920, rectMaxY 400 and offset 420, y = 1520 - 420 = 1100.
		winParams.y = (int)(_windowHeight - model.rectMaxY) - offsetY;
		act.getWindowManager().updateViewLayout(_rootView, winParams);
	}
	
	public boolean isShowing()
	{
		return (_rootView.getVisibility() == View.VISIBLE);
	}
	
	// 返回的字串不会向unity传送
	public void setTextWithoutListener(String text)
	{
		_editText.removeTextChangedListener(_textWatcher);
		_editText.setText(text);
		_editText.addTextChangedListener(_textWatcher);
	}
	
	public void closeInput(boolean submit)
	{
		// 清空文字
		setTextWithoutListener("");
		removeOnGlobalLayoutListener(_actContentParent, _globalLayoutListener);
		closeIME();
		// Resetting to the full screen makes the next call compute an offset of 0, so Unity's UI
		// returns to its place.
		_visibleRect = new Rect(0, 0, _metrics.widthPixels, _metrics.heightPixels);
		adjustViewOffset();
		_rootView.setVisibility(View.GONE);
		// Tells Unity "submit" or "finish" depending on how the input ended.
		EditTextModel.instance().closeInput(submit);
	}
}

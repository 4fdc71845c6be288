/*
 * Opens the EditTextModel input panel from a JSON field description and checks the hint, text,
 * colours, size and window position. It also checks the length limit and the callbacks sent to
 * Unity's _UIInputExManager: UpdateUIOffset, TextChangedCallback and CloseKeyboardCallback. Each
 * way of closing the panel sends one close callback: submit for the Done action, finish for the
 * others.
 */
package com.tornelor.union.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.tornelor.union.GameTestBase;
import com.tornelor.union.R;

import java.util.List;

import org.junit.Test;

public class InputTest extends GameTestBase {
	/**
	 * The rect runs from x 10 to 210, giving a width of 200. Y counts from the bottom, so 100 to
	 * 140 puts the window top at windowHeight - 140. The limit of 5 caps the text, and #ff0000 and
	 * #00ff00 are Color.RED and Color.GREEN.
	 */
	private static final String FIELD = "{\"hint\":\"名字\",\"text\":\"abc\",\"limit\":5,\"textColor\":\"#ff0000\","
		+ "\"hintColor\":\"#00ff00\",\"rectMinX\":10,\"rectMaxX\":210,\"rectMinY\":100,\"rectMaxY\":140}";

	/**
	 * The idle runs whatever openInput posted to the main looper before _inputView is read.
	 */
	private InputView open() {
		EditTextModel.instance().openInput(FIELD);
		idle();
		return EditTextModel.instance()._inputView;
	}

	private static List<String> input(String method) {
		return unity("_UIInputExManager", method);
	}

	@Test
	public void panelShowsTheFieldOverTheRect() {
		launch();
		InputView panel = open();
		assertTrue(panel.isShowing());
		assertEquals("名字", panel._editText.getHint().toString());
		assertEquals("abc", panel._editText.getText().toString());
		assertEquals(Color.RED, panel._editText.getCurrentTextColor());
		assertEquals(Color.GREEN, panel._editText.getCurrentHintTextColor());
		assertEquals(200, panel._editText.getLayoutParams().width);
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) panel._rootView.getLayoutParams();
		assertEquals(10, window.x);
		assertEquals(panel._windowHeight - 140, window.y);
		// Opening sends an offset of 0, and the text set from the JSON sends no
		// TextChangedCallback.
		assertEquals("0", input("UpdateUIOffset").get(0));
		assertEquals(0, input("TextChangedCallback").size());
		EditorInfo keyboard = new EditorInfo();
		panel._editText.onCreateInputConnection(keyboard);
		assertEquals(EditorInfo.TYPE_CLASS_TEXT, keyboard.inputType & EditorInfo.TYPE_MASK_CLASS);
	}

	@Test
	public void typingIsSentWholeAndCappedAtTheLimit() {
		launch();
		InputView panel = open();
		// Each change sends the whole text rather than the appended part; appending efg to abcd
		// stops at abcde because the limit is 5.
		panel._editText.append("d");
		assertEquals("abcd", input("TextChangedCallback").get(0));
		panel._editText.append("efg");
		assertEquals("abcde", panel._editText.getText().toString());
	}

	@Test
	public void offsetFollowsTheKeyboard() {
		launch();
		InputView panel = open();
		// The field's bottom is at windowHeight - 100 and the visible area ends at windowHeight -
		// 300, so the offset is 300 - 100 = 200.
		panel._visibleRect = new Rect(0, 0, 320, panel._windowHeight - 300);
		panel.adjustViewOffset();
		assertEquals("200", input("UpdateUIOffset").get(input("UpdateUIOffset").size() - 1));
	}

	@Test
	public void doneSubmitsWhileBackTapAndPauseFinish() {
		launch();
		InputView panel = open();
		// The same panel object is shown again by each open, so its isShowing reflects the last
		// close; four closes give exactly four callbacks.
		panel._editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(panel.isShowing());
		assertEquals("submit", input("CloseKeyboardCallback").get(0));

		open();
		panel._rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("finish", input("CloseKeyboardCallback").get(1));

		open();
		panel._layoutRootView.findViewById(R.id.layout_root).performClick();
		assertEquals("finish", input("CloseKeyboardCallback").get(2));

		open();
		controller.pause();
		idle();
		assertFalse(panel.isShowing());
		assertEquals("finish", input("CloseKeyboardCallback").get(3));
		assertEquals(4, input("CloseKeyboardCallback").size());
	}

	@Test
	public void malformedJsonShowsNothing() {
		launch();
		// Malformed JSON leaves _inputView null, so no panel is created.
		EditTextModel.instance().openInput("{not json");
		idle();
		assertNull(EditTextModel.instance()._inputView);
	}
}

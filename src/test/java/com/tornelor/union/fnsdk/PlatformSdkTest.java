/*
 * Exercises FNSdkModel against the com.ssjj.fnsdk.core classes on the test classpath. It covers
 * sign-in dialogs, user switching, payment answers, game-event logging, platform screens, account
 * binding, image upload, gallery and camera cropping, the no-network and init-failure dialogs, and
 * lifecycle forwarding. Results are read from _PlatformSDK messages to Unity and from the SDK's
 * INFO lines through sdkCalls. setting() changes the manifest meta-data fn_pid and fn_funcs, which
 * the next launch reads; a value set earlier in a test stays in force for later launches in that
 * test.
 */
package com.tornelor.union.fnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import com.ssjj.fnsdk.core.FNGuestManager;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.tornelor.union.GameTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatformSdkTest extends GameTestBase {

	/**
	 * The cast assumes launch chose FNSdkModel, as StartTest checks.
	 */
	private FNSdkModel sdk() {
		return (FNSdkModel) activity.getSdkModel();
	}

	/** The platform's settings in the manifest's meta-data, as another channel ships them. */
	private static void setting(String key, String value) {
		// Edits the mutable package info kept by the package manager shadow, so only launches
		// after this call see the new value; a null value is stored as it is.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
			.applicationInfo.metaData.putString(key, value);
	}

	private static AlertDialog dialog() {
		// Dialogs are found as the most recent AlertDialog, not by reference, so the dialog in
		// question must be the last one shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		// The idle runs whatever the click handler posted before the caller asserts.
		dialog().getButton(button).performClick();
		idle();
	}

	/** Types a name into the stand-in's sign-in dialog and signs in. */
	private static void signInAs(String name) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		// Assumes the dialog's custom view is an EditText.
		click(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void signInFailsOnEmptyNameAndCancels() throws Exception {
		// A name gives LoginSucceed JSON with that name, a non-empty uid and an empty ext; a blank
		// name of one space gives a single LoginFailed; the negative button gives LoginCancel.
		launch();
		sdk().loginSdk();
		idle();
		signInAs("alice");
		JSONObject login = new JSONObject(unity("LoginSucceed").get(0));
		assertEquals("alice", login.getString("name"));
		assertFalse(login.getString("uid").isEmpty());
		assertEquals("", login.getString("ext"));

		sdk().loginSdk();
		idle();
		signInAs(" ");
		assertEquals(1, unity("LoginFailed").size());

		sdk().loginSdk();
		idle();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, unity("LoginCancel").size());
	}

	@Test
	public void switchUserThroughTheSdkOrTheAccountSetting() throws Exception {
		launch();
		// With the default settings, switchUser returns true and opens the sign-in dialog, while
		// openAccountSetting returns false.
		assertTrue(sdk().switchUser());
		idle();
		signInAs("bob");
		assertEquals("bob", new JSONObject(unity("LoginSucceed").get(0)).getString("name"));
		assertFalse(sdk().openAccountSetting());

		// On pid 274, switchUser goes through a special SDK call recorded with a null argument
		// before the same sign-in dialog appears; pid 100 with empty fn_funcs makes switchUser
		// return false.
		setting("fn_pid", "274");
		launch();
		assertTrue(sdk().switchUser());
		idle();
		assertTrue(sdkCalls().contains("special 4399SenselessAccountSetFunc null"));
		signInAs("carol");
		assertEquals("carol", new JSONObject(unity("LoginSucceed").get(1)).getString("name"));

		setting("fn_pid", "100");
		setting("fn_funcs", "");
		launch();
		assertFalse(sdk().switchUser());
	}

	@Test
	public void signOutSucceedsOnlyWhenSignedIn() {
		launch();
		// Signing out before any sign-in sends LogoutFailed; after a sign-in it sends
		// LogoutSucceed.
		sdk().logoutSdk();
		idle();
		assertEquals(1, unity("LogoutFailed").size());
		sdk().loginSdk();
		idle();
		signInAs("dave");
		sdk().logoutSdk();
		idle();
		assertEquals(1, unity("LogoutSucceed").size());
	}

	@Test
	public void payIsUnpaidUnlessThePlatformAnswersOtherwise() {
		launch();
		// The default payAnswer gives PayFailed with onFailed, and the SDK records product,
		// quantity 1 and price.
		sdk().pay("{\"productId\":\"p1\",\"price\":\"6\"}");
		idle();
		assertEquals("onFailed", unity("PayFailed").get(0));
		assertTrue(sdkCalls().contains("pay p1 x1 price 6"));

		// payAnswer lives on the SDK singleton, so setting it decides the answer to the next pay
		// call; unparsable order text sends its own PayFailed message.
		SsjjFNSDK.getInstance().payAnswer = SsjjFNSDK.PAY_SUCCEED;
		sdk().pay("{}");
		idle();
		assertEquals("onSucceed", unity("PaySucceed").get(0));

		SsjjFNSDK.getInstance().payAnswer = SsjjFNSDK.PAY_CANCEL;
		sdk().pay("{}");
		idle();
		assertEquals("onCancel", unity("PayCancel").get(0));

		sdk().pay("not json");
		idle();
		assertEquals("parse string to json object failed", unity("PayFailed").get(1));
	}

	@Test
	public void gameEventsAndOauthDataReachTheSdk() {
		launch();
		// Each call is recorded as its name followed by its arguments in order, separated by
		// spaces.
		sdk().logLoginFinish("u1");
		sdk().logSelectServer("3", "alice", "s1");
		sdk().logCreateRole("r1", "hero", "s1", "server one");
		sdk().logEnterGame("r1", "hero", "9", "s1", "server one");
		sdk().logRoleLevel("10", "s1");
		sdk().setOauthData("token");
		idle();
		assertTrue(sdkCalls().containsAll(java.util.Arrays.asList("logLoginFinish u1", "logSelectServer 3 alice s1",
			"logCreateRole r1 hero s1 server one", "logEnterGame r1 hero 9 s1 server one", "logRoleLevel 10 s1",
			"setOauthData token")));
	}

	@Test
	public void platformScreensShowOnlyWhenSupported() {
		launch();
		// With the default fn_funcs these calls return true and reach the SDK; the exit dialog's
		// negative button keeps the activity, its positive button finishes it.
		assertTrue(sdk().showUserCenter());
		assertTrue(sdk().showFloatBar());
		assertTrue(sdk().hideFloatBar());
		idle();
		assertTrue(sdkCalls().containsAll(java.util.Arrays.asList("showUserCenter", "showFloatBar", "hideFloatBar")));

		assertTrue(sdk().showPlatformExitDialog());
		idle();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		sdk().showPlatformExitDialog();
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// An empty fn_funcs makes all four calls return false.
		setting("fn_funcs", "");
		launch();
		assertFalse(sdk().showUserCenter());
		assertFalse(sdk().showFloatBar());
		assertFalse(sdk().hideFloatBar());
		assertFalse(sdk().showPlatformExitDialog());
	}

	@Test
	public void accountBindingOnBothPlatforms() throws Exception {
		launch();
		sdk().loginSdk();
		idle();
		signInAs("erin");
		// On the default platform the bind state is 0 until boundPhone is set, then 1, with info
		// empty both times.
		assertTrue(sdk().canShowBindButton());
		sdk().checkAccountBindState("u1");
		SsjjFNSDK.getInstance().boundPhone = "13800000000";
		sdk().checkAccountBindState("u1");
		assertEquals("{\"uid\":\"u1\",\"state\":0,\"info\":\"\"}", unity("CheckAccountBindStateResult").get(0));
		assertEquals("{\"uid\":\"u1\",\"state\":1,\"info\":\"\"}", unity("CheckAccountBindStateResult").get(1));

		// The SDK's check-bind listener forwards its two strings joined by a comma to CheckBind,
		// and setBindResult passes its flag and message to the SDK.
		FNGuestManager.getInstance().checkBindListener.onCheckBind("t1", "u2");
		assertEquals("t1,u2", unity("CheckBind").get(0));
		sdk().setBindResult(true, "ok");
		idle();
		assertTrue(sdkCalls().contains("setCheckBindResult true ok"));

		// The SDK singleton is reset only before each test, so boundPhone survives this launch;
		// pid 274 puts the bound phone into info, and clearing it gives state 0. The new results
		// follow the earlier two because the log was not cleared.
		setting("fn_pid", "274");
		launch();
		sdk().checkAccountBindState("u1");
		idle();
		SsjjFNSDK.getInstance().boundPhone = null;
		sdk().checkAccountBindState("u1");
		idle();
		assertEquals("{\"uid\":\"u1\",\"state\":1,\"info\":\"13800000000\"}", unity("CheckAccountBindStateResult").get(2));
		assertEquals("{\"uid\":\"u1\",\"state\":0,\"info\":\"\"}", unity("CheckAccountBindStateResult").get(3));
	}

	@Test
	public void customerServiceOnlyOnPlatform274() {
		launch();
		// The default platform makes no customer-service call; pid 274 makes a special call with a
		// one-entry map.
		sdk().openCustomerService();
		idle();
		assertFalse(sdkCalls().toString().contains("4399AssiSupportFunc"));

		setting("fn_pid", "274");
		launch();
		sdk().openCustomerService();
		idle();
		assertTrue(sdkCalls().contains("special 4399AssiSupportFunc {4399_api_assi_funcs=2003}"));
	}

	@Test
	public void uploadImageAnswersWithTheFileOrAnError() throws Exception {
		// uploadImage returns true for any parsable request, even when the file is missing, and
		// false only for bad JSON. An existing file answers succeed with its file URI as url; a
		// missing one answers failure and echoes imagePath.
		launch();
		File image = new File(activity.getFilesDir(), "shot.png");
		new FileOutputStream(image).close();
		assertTrue(sdk().uploadImage("{\"sessionId\":7,\"path\":\"" + image + "\"}"));
		assertTrue(sdk().uploadImage("{\"sessionId\":8,\"path\":\"/missing.png\"}"));
		assertFalse(sdk().uploadImage("not json"));
		idle();
		JSONObject ok = new JSONObject(unity("UploadImageCallback").get(0));
		assertEquals(7, ok.getInt("sessionId"));
		assertTrue(ok.getBoolean("succeed"));
		assertEquals(Uri.fromFile(image).toString(), ok.getString("url"));
		JSONObject missing = new JSONObject(unity("UploadImageCallback").get(1));
		assertFalse(missing.getBoolean("succeed"));
		assertEquals("/missing.png", missing.getString("imagePath"));
	}

	/**
	 * Writes a real PNG of the given size; the tests that use it run in native graphics mode, so
	 * encoding and decoding keep real dimensions.
	 */
	private File png(String name, int width, int height) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickFromTheGalleryAndCrop() throws Exception {
		launch();
		// A 40 by 20 image cropped to 1:1 comes out 20 by 20, the largest square the height
		// allows; the output is written to a subdirectory that does not yet exist.
		File picked = png("gallery.png", 40, 20);
		File dest = new File(activity.getFilesDir(), "avatar/crop.png");
		sdk().pickImageFromLocal("{\"aspectW\":1,\"aspectH\":1,\"outputPath\":\"" + dest + "\"}");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		JSONObject result = new JSONObject(unity("PickImageFromLocalCallback").get(0));
		assertTrue(result.getBoolean("succeed"));
		assertEquals(dest.getPath(), result.getString("destPath"));
		Bitmap crop = BitmapFactory.decodeFile(dest.getPath());
		assertEquals(20, crop.getWidth());
		assertEquals(20, crop.getHeight());

		// A cancelled pick answers succeed false with an empty destPath.
		sdk().pickImageFromLocal("{}");
		pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("{\"succeed\":false,\"destPath\":\"\"}", unity("PickImageFromLocalCallback").get(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takeWithTheCameraAndCrop() throws Exception {
		launch();
		File photo = new File(activity.getFilesDir(), "camera.png");
		// The capture intent's EXTRA_OUTPUT is the outputPath as a file URI; the test writes a 64
		// by 64 image there before the result arrives.
		sdk().pickImageFromCamera("{\"aspectW\":16,\"aspectH\":9,\"outputPath\":\"" + photo + "\"}");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		png("camera.png", 64, 64);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(new JSONObject(unity("PickImageFromCameraCallback").get(0)).getBoolean("succeed"));
		// A 16:9 crop of 64 by 64 keeps the width 64 and cuts the height to 64 * 9 / 16 = 36,
		// overwriting the photo in place.
		Bitmap crop = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(64, crop.getWidth());
		assertEquals(36, crop.getHeight());

		// With no photo at outputPath, a successful camera result still answers succeed false.
		photo.delete();
		sdk().pickImageFromCamera("{\"outputPath\":\"" + photo + "\"}");
		camera = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertFalse(new JSONObject(unity("PickImageFromCameraCallback").get(1)).getBoolean("succeed"));
	}

	@Test
	public void platformIdAndName() {
		launch();
		// The defaults give platform id 100 and name fn_default.
		assertEquals("100", sdk().getPlatformId());
		assertEquals("fn_default", sdk().getPlatformName());
	}

	@Test
	public void noNetworkOffersReconnectAndSettings() {
		launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, checkAndUpdateVersion shows a dialog; its negative button opens
		// the Wi-Fi settings and leaves the dialog up.
		shadowOf(cm).setActiveNetworkInfo(null);
		sdk().checkAndUpdateVersion();
		idle();
		assertEquals("网络连接失败，请检查网络设置", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(dialog().isShowing());

		// After the network is restored, the positive button finishes the check again, so the
		// count includes the one from launch and reaches two.
		shadowOf(cm).setActiveNetworkInfo(network);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, unity("CheckBinaryVersionFinished").size());
	}

	@Test
	public void initFailureOffersExitOrRestart() {
		// With fn_pid unset, launch shows the init-failure dialog instead of finishing the version
		// check, and its positive button finishes the activity.
		setting("fn_pid", null);
		launch();
		assertEquals("平台初始化失败", shadowOf(dialog()).getMessage());
		assertEquals("重启游戏", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals(0, unity("CheckBinaryVersionFinished").size());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheSdk() {
		launch();
		// Every lifecycle step, the new intent and the activity result are forwarded to the SDK,
		// and the list also includes exit.
		controller.pause().stop().restart().start().resume();
		controller.newIntent(new Intent("game.intent"));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
		assertTrue(sdkCalls().containsAll(java.util.Arrays.asList("onStart", "onResume", "onPause", "onStop",
			"onRestart", "onDestroy", "exit", "onNewIntent Intent { act=game.intent }")));
		assertTrue(sdkCalls().toString().contains("onActivityResult"));
	}
}

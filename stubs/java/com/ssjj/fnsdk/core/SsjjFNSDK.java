/*
 * Stand-in for the platform SDK's SsjjFNSDK, a sign-in, billing and platform-services SDK that is
 * not served here and not rebuilt. It answers from what it is given: the settings in the
 * manifest's <meta-data>, a plain sign-in dialog, the device's network state and files. Billing
 * answers unpaid unless a test sets payAnswer; what only the platform's servers would hold sits in
 * plain fields that only tests set.
 */
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.EditText;

import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SsjjFNSDK {
	public static final String TAG = "SsjjFNSDK";

	public static final int PAY_UNPAID = 0;
	public static final int PAY_SUCCEED = 1;
	public static final int PAY_CANCEL = 2;

	static final int CODE_OK = 0;
	static final int CODE_ERROR = 1;
	static final int REQUEST_PICK = 4301;
	static final int REQUEST_CAMERA = 4302;

	private static SsjjFNSDK instance;

	/** The billing answer: unpaid unless a test's own call sets another. */
	public int payAnswer = PAY_UNPAID;
	/** The signed-in user's bound phone, which only the platform's servers would hold. */
	public String boundPhone;

	SsjjFNUser user;
	private Activity activity;
	private SsjjFNUserListener userListener;
	private final Set<String> funcs = new HashSet<String>();
	private int pickRequest;
	private String pickOutput;
	private SsjjFNListener pickListener;

	public static SsjjFNSDK getInstance() {
		if (instance == null)
			instance = new SsjjFNSDK();
		return instance;
	}

	/** Reads fn_pid, fn_ptag and fn_funcs from the manifest; fails when the id or tag is missing. */
	public void init(Activity act, SsjjFNInitListener listener) {
		activity = act;
		Bundle meta = null;
		try {
			meta = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		FNInfo.rawFNPid = metaString(meta, "fn_pid");
		FNInfo.rawFNPTag = metaString(meta, "fn_ptag");
		funcs.clear();
		String funcList = metaString(meta, "fn_funcs");
		if (funcList != null)
			funcs.addAll(Arrays.asList(funcList.split(",")));
		if (FNInfo.rawFNPid == null || FNInfo.rawFNPTag == null)
			listener.onFailed("fn_pid or fn_ptag missing from the manifest");
		else
			listener.onSucceed();
	}

	private static String metaString(Bundle meta, String key) {
		Object value = meta == null ? null : meta.get(key);
		return value == null ? null : value.toString();
	}

	public void setUserListener(SsjjFNUserListener listener) {
		userListener = listener;
	}

	public boolean isSurportFunc(String func) {
		return funcs.contains(func);
	}

	public void login(Activity act) {
		showSignInDialog(act, false);
	}

	public void switchUser(Activity act) {
		showSignInDialog(act, true);
	}

	private void showSignInDialog(Activity act, final boolean switching) {
		final EditText nameField = new EditText(act);
		nameField.setHint("账号");
		new AlertDialog.Builder(act)
			.setTitle("登录")
			.setView(nameField)
			.setCancelable(false)
			.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					signIn(nameField.getText().toString().trim(), switching);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					userListener.onLoginCancel();
				}
			})
			.show();
	}

	private void signIn(String name, boolean switching) {
		if (name.length() == 0) {
			userListener.onLoginFailed("account name is empty");
			return;
		}
		SsjjFNUser signedIn = new SsjjFNUser();
		signedIn.name = name;
		signedIn.uid = String.valueOf(name.hashCode() & 0x7fffffff);
		signedIn.ext = "";
		user = signedIn;
		boundPhone = null;
		if (switching)
			userListener.onSwitchUser(signedIn);
		else
			userListener.onLoginSucceed(signedIn);
	}

	public void logout(Activity act) {
		if (user == null) {
			userListener.onLogoutException("nobody is signed in");
			return;
		}
		user = null;
		userListener.onLogout();
	}

	public void pay(Activity act, SsjjFNProduct product, SsjjFNPayListener listener) {
		Log.i(TAG, "pay " + product.productId + " x" + product.productCount + " price " + product.price);
		if (payAnswer == PAY_SUCCEED)
			listener.onSucceed();
		else if (payAnswer == PAY_CANCEL)
			listener.onCancel();
		else
			listener.onFailed("unpaid");
	}

	/** No update server here: the answer follows the device's network connection. */
	public void checkAndUpdateVersion(Activity act, SsjjFNUpdateListener listener) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.isConnected())
			listener.onNotNewVersion();
		else
			listener.onNetWorkError();
	}

	public void logLoginFinish(String userId) {
		Log.i(TAG, "logLoginFinish " + userId);
	}

	public void logSelectServer(String roleLevel, String userName, String serverId) {
		Log.i(TAG, "logSelectServer " + roleLevel + " " + userName + " " + serverId);
	}

	public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
		Log.i(TAG, "logCreateRole " + roleId + " " + roleName + " " + serverId + " " + serverName);
	}

	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		Log.i(TAG, "logEnterGame " + roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName);
	}

	public void logRoleLevel(String roleLevel, String serverId) {
		Log.i(TAG, "logRoleLevel " + roleLevel + " " + serverId);
	}

	public void setOauthData(Activity act, String oauthData) {
		Log.i(TAG, "setOauthData " + oauthData);
	}

	public void showUserCenter(Activity act) {
		Log.i(TAG, "showUserCenter");
	}

	public void showFloatBar(Activity act) {
		Log.i(TAG, "showFloatBar");
	}

	public void hideFloatBar(Activity act) {
		Log.i(TAG, "hideFloatBar");
	}

	public void showPlatformExitDialog(final SsjjFNExitDialogListener listener) {
		new AlertDialog.Builder(activity)
			.setMessage("确定退出游戏吗？")
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onExit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.show();
	}

	public void exit(SsjjFNExitListener listener) {
		Log.i(TAG, "exit");
		listener.onCompleted();
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onRestart() {
		Log.i(TAG, "onRestart");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	/** Answers a pending gallery or camera pick. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
		if (pickListener == null || requestCode != pickRequest)
			return;
		SsjjFNListener listener = pickListener;
		pickListener = null;
		String picked = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA)
				picked = pickOutput;
			else if (data != null && data.getData() != null)
				picked = copyPicked(data.getData());
		}
		if (picked == null)
			listener.onCallback(CODE_ERROR, "no image picked", new SsjjFNParams());
		else
			listener.onCallback(CODE_OK, "picked", result("outputPath", picked));
	}

	private String copyPicked(Uri uri) {
		File out = new File(activity.getCacheDir(), "picked_image");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				os.write(buffer, 0, n);
			os.close();
			in.close();
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void invoke(Activity act, String func, SsjjFNParams params, SsjjFNListener listener) {
		Log.i(TAG, "invoke " + func + " " + params);
		if ("uploadImage".equals(func)) {
			File image = new File(params.get("imagePath"));
			if (image.isFile())
				listener.onCallback(CODE_OK, "uploaded", result("url", Uri.fromFile(image).toString()));
			else
				listener.onCallback(CODE_ERROR, "image not found: " + image, new SsjjFNParams());
		} else if ("pickImageFromLocal".equals(func)) {
			startPick(act, new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK, null, listener);
		} else if ("pickImageFromCamera".equals(func)) {
			String output = params.get("outputPath");
			Uri outputUri = Uri.fromFile(new File(output));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// the camera app is granted the output directly, as the clip
			camera.setClipData(ClipData.newRawUri("", outputUri));
			startPick(act, camera, REQUEST_CAMERA, output, listener);
		} else if ("pickImageFromCrop".equals(func)) {
			crop(params, listener);
		} else {
			listener.onCallback(CODE_ERROR, "unsupported function: " + func, new SsjjFNParams());
		}
	}

	private void startPick(Activity act, Intent intent, int requestCode, String output, SsjjFNListener listener) {
		pickRequest = requestCode;
		pickOutput = output;
		pickListener = listener;
		act.startActivityForResult(intent, requestCode);
	}

	/** Cuts the largest centred aspectW:aspectH rectangle out of the input image. */
	private void crop(SsjjFNParams params, SsjjFNListener listener) {
		Bitmap src = BitmapFactory.decodeFile(params.get("inputPath"));
		if (src == null) {
			listener.onCallback(CODE_ERROR, "cannot read " + params.get("inputPath"), new SsjjFNParams());
			return;
		}
		int aspectW = Integer.parseInt(params.get("aspectW"));
		int aspectH = Integer.parseInt(params.get("aspectH"));
		int width = src.getWidth();
		int height = src.getHeight();
		int cropW = width;
		int cropH = width * aspectH / aspectW;
		if (cropH > height) {
			cropH = height;
			cropW = height * aspectW / aspectH;
		}
		Bitmap cropped = Bitmap.createBitmap(src, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
		String outputPath = params.get("outputPath");
		try {
			File out = new File(outputPath);
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			listener.onCallback(CODE_OK, "cropped", result("outputPath", outputPath));
		} catch (IOException e) {
			listener.onCallback(CODE_ERROR, e.toString(), new SsjjFNParams());
		}
	}

	private static SsjjFNParams result(String key, String value) {
		SsjjFNParams params = new SsjjFNParams();
		params.add(key, value);
		return params;
	}
}

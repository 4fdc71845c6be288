/*
 * Hosts the Unity player and ties native services to it. onCreate sets up a full-screen window
 * that keeps the screen on, starts Bugly crash reporting, and initializes the platform SDK, speech
 * and location singletons. The lifecycle callbacks then forward to PlatformSdkModel. One broadcast
 * receiver, registered in onResume and removed in onPause, copies battery and Wi-Fi state into
 * static fields. SendDeviceStatus reads those fields and sends them to Unity as one
 * underscore-joined string, throttled to about one message every five seconds.
 */
package com.tornelor.union;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.tornelor.union.edittext.EditTextModel;
import com.tornelor.union.location.LocationModel;
import com.tornelor.union.platformsdk.PlatformSdkModel;
import com.tornelor.union.speech.SpeechModel;
import com.tornelor.union.unitylog.UnityLogModel;
import com.tornelor.union.util.MainThreadHandler;
import com.tornelor.union.util.ToastNoticeRunable;

@TargetApi (Build.VERSION_CODES.GINGERBREAD) public class GameMainActivity extends UnityPlayerActivity {  
	static public int batteryTemperature = 0;
	static public int batteryLevel = 0;
	static public int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	static public int wifi_state = WifiManager.WIFI_STATE_UNKNOWN;
	static public int wifi_level = 0;
	static public String _csDeviceStatusMethodName = "DeviceStatusChange";

    static private WifiManager wifiMgr = null;
    
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        // hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 去掉Android原生态的title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before any content view is set, so these calls come
        // before super.onCreate, which builds the Unity view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        
        super.onCreate(savedInstanceState);
        
        MainThreadHandler.instance();
        
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
        
        // Kept static so RefreshWifiLevel can read the RSSI; until onCreate runs it is null and
        // wifi_level stays at its last value.
        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
    	//PlatformSdkModel
        PlatformSdkModel.instance().initModel();
    	SpeechModel.instance().initModel();   
    	LocationModel.instance().init(this);
    }
	
	public static void RefreshWifiLevel()
	{
		if(wifiMgr != null){
			WifiInfo info = wifiMgr.getConnectionInfo();
			if(info != null){
				// The RSSI is mapped into 10 buckets, so wifi_level ranges from 0 to 9.
				wifi_level = WifiManager.calculateSignalLevel(info.getRssi(), 10);
			}
		}
	}
	
	static private boolean sending  = false;
	static public long lastSendTime = 0;
	// Example: last send at t=0 and an event at t=2000 gives leftTime=3000, so a delayed send is
	// posted and sending is set; further events return early until it fires at about t=5000.
	// Because it reads the static fields only when it runs, it reports the latest state. An event
	// at t=7000 gives a negative leftTime and sends at once.
	public static void SendDeviceStatus() {
		
		//5秒最多刷新一次消息
		if(sending)
			return;
		
		long nowTime = System.currentTimeMillis();		
		long passTime = nowTime - lastSendTime;
		
		long leftTime = 5 * 1000 - passTime;
		
		if(leftTime > 0){//如果未满5秒，延时进行刷新
			MainThreadHandler.instance().postDelayed(new Runnable(){
				@Override
				public void run() {
					sending = false;
					lastSendTime = System.currentTimeMillis();
					RefreshWifiLevel();
					// The payload is status_level_temperature_wifiState_wifiLevel, for example
					// "2_85_310_3_7"; the battery temperature extra is in tenths of a degree
					// Celsius.
					UnityPlayer.UnitySendMessage(UnityLogModel._csObjectName, _csDeviceStatusMethodName, 
							batteryStatus + "_"+ batteryLevel + "_"+ batteryTemperature +"_"+wifi_state+"_"+wifi_level);
				}
			}, leftTime);
				
			sending = true;
		}
		else{//如果间隔时间大于5秒，马上刷新
			lastSendTime = System.currentTimeMillis();
			RefreshWifiLevel();
			UnityPlayer.UnitySendMessage(UnityLogModel._csObjectName, _csDeviceStatusMethodName, 
					batteryStatus + "_"+ batteryLevel + "_"+ batteryTemperature +"_"+wifi_state+"_"+wifi_level);
		}			
	}
	
	
	// The same receiver is registered for both actions, so it branches on the action string.
	protected final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if(Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				batteryTemperature = intent.getIntExtra("temperature",0);
				batteryLevel = intent.getIntExtra("level",0);
				batteryStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);	
				SendDeviceStatus();
			}
			else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				SendDeviceStatus();
			}
			else
				ShowToastLog("unknow intent :"+action);	
		}
	};
  
	public PlatformSdkModel getSdkModel()
	{
		return PlatformSdkModel.instance();
	}
	
	public SpeechModel getSpeechModel()
	{
		return SpeechModel.instance();
	}
	
	public LocationModel getLocationModel()
	{
		return LocationModel.instance();
	}
    
   
	@Override
    protected void onStart()
    {
        super.onStart();
        PlatformSdkModel.instance().onStart();
    }
	
	@Override
    protected void onRestart()
    {
        super.onRestart();
        PlatformSdkModel.instance().onRestart();
    }
	
	@Override
    protected void onStop()
    {
    	// On the way down the SDK is notified before the superclass, the reverse of onStart and
    	// onResume.
    	PlatformSdkModel.instance().onStop();
        super.onStop();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	PlatformSdkModel.instance().onResume();
    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
    	// battery state right away and triggers a status send on each resume.
    	this.registerReceiver(this.mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
    	this.registerReceiver(this.mBatInfoReceiver,new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));   
    	
    	MainThreadHandler.instance().postDelayed(new Runnable(){public void run() {
    		EditTextModel.instance().invalidateInputView();
        }}, 200);
    }

    @Override
    protected void onPause()
    {
    	PlatformSdkModel.instance().onPause();
    	EditTextModel.instance().forceCloseInput();
        super.onPause();
        // unregisterReceiver removes every filter registered for this receiver object, so this one
        // call undoes both registrations from onResume.
        this.unregisterReceiver(this.mBatInfoReceiver);  
    }

    @Override 
    protected void onDestroy()
    {
        
        // The SDK lifecycle callback runs before its model is torn down, and all models are
        // released before the Unity activity is destroyed.
        PlatformSdkModel.instance().onDestroy();
        PlatformSdkModel.instance().destroyModel();
        SpeechModel.instance().destroyModel();    
        LocationModel.instance().destroy();
        
        super.onDestroy();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformSdkModel.instance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        PlatformSdkModel.instance().onNewIntent(intent);
    }
	
    static public void ShowToastLog(String str)
	{
		// The toast is not shown directly; a ToastNoticeRunable is posted to MainThreadHandler.
		MainThreadHandler.instance().post(new ToastNoticeRunable(str));
	}
}

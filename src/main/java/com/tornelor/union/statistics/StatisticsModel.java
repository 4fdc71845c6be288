/*
 * Gathers device, network and app-package facts from Build fields and system services into one
 * JSONObject with fixed keys, through a lazily created shared instance. getStatistics calls the
 * query methods in turn and fills the object, and getStatisticsJsonString turns that object into
 * text. The telephony, Wi-Fi, connectivity and package queries all go through
 * UnityPlayer.currentActivity, so an activity has to be current before any of them runs.
 */
package com.tornelor.union.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.tornelor.union.util.PlatformUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsModel {
	
	protected static StatisticsModel _instance = null; 
	
	/**
	 * Creates the shared instance on the first call and hands back that same object on every later
	 * call.
	 */
	public static StatisticsModel instance() {
		if (_instance == null) {
			_instance = new StatisticsModel();
		}
		return _instance;
	}
	
	
	/**
	 * Builds a new object with twelve keys on each call. Version fields and write paths start as
	 * "" and stay that way if the package lookup throws NameNotFoundException. Exceptions from the
	 * query methods called before the try block are not caught here.
	 */
	public JSONObject getStatistics() throws JSONException
	{
		JSONObject obj = new JSONObject();
		String os_version = Build.VERSION.RELEASE; 
		String network_operator = getNetworkOperator();
		String network_state = getNetworkState();
		String device_id = getDeviceId();
		String mac_address = getMacAddress();
		String version_name = "";
		String version_code = "";
		String sdcard_write_path = "";
		String internal_write_path = "";
		
		try{
			Activity act = UnityPlayer.currentActivity;
			PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
	      version_name = info.versionName;
	      // The code is stored as text, so versionCode 42 becomes "42".
	      version_code = ""+info.versionCode;
          // GetSDCardFilesDir returns null unless external storage is mounted, which leaves the SD
          // card path empty.
          File filesDir = PlatformUtils.GetSDCardFilesDir(act);
          if(filesDir != null){
             sdcard_write_path = filesDir.getAbsolutePath();
          }
          else{
             sdcard_write_path = "";
          }
          internal_write_path = act.getFilesDir().getAbsolutePath();
        }
        catch(PackageManager.NameNotFoundException e){
      	  e.printStackTrace();
        }

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String serial = Build.SERIAL;
		
		// In org.json, put with a null value removes the key instead of storing null. A null
		// versionName, serial or MAC address therefore just leaves that key out of the result.
		obj.put("os_version", os_version);
		obj.put("network_operator", network_operator);
		obj.put("network_state", network_state);
		obj.put("device_id", device_id);
		obj.put("version_name", version_name);
		obj.put("version_code", version_code);
		obj.put("manufacturer", manufacturer);
		obj.put("model", model);
		obj.put("serial", serial);
		obj.put("mac_address", mac_address);
		obj.put("sdcard_write_path", sdcard_write_path);
		obj.put("internal_write_path", internal_write_path);
		
		return obj;
	}
	
	/**
	 * Returns compact JSON text, or "" when building the object throws JSONException. Runtime
	 * exceptions from the getters are not caught here.
	 */
	public String getStatisticsJsonString()
	{
		String s = "";
		try {
			JSONObject jsonObj = getStatistics();
			s = jsonObj.toString();	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
		/**
		 * Reads the MAC address from the current Wi-Fi connection info and returns it unchanged,
		 * even when it is null.
		 */
		public String getMacAddress()
	{
		WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * Maps the SIM operator code from TelephonyManager to a display name. Four known codes map to
	 * three names, and a null, empty or unlisted code gives the fallback string.
	 */
	public String getNetworkOperator()
	{
		TelephonyManager man = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String sNumeric = man.getSimOperator();
		if (sNumeric != null && sNumeric.length() > 0)
		{
			// 中国移动
			if (sNumeric.equals("46000") || sNumeric.equals("46002"))
				return "中国移动";
			// 中国联通
			else if (sNumeric.equals("46001"))
				return "中国联通";
			// 中国电信
			else if (sNumeric.equals("46003"))
				return "中国电信";
        }
        return "未知";
	}
	
	/**
	 * Wi-Fi is checked first, so a device connected or connecting on Wi-Fi reports "WIFI" even
	 * while mobile data is up. Otherwise a CONNECTED or CONNECTING mobile link is classified by
	 * network type, and no active link gives "Unkown".
	 */
	public String getNetworkState()
	{
		Activity act = UnityPlayer.currentActivity;
		ConnectivityManager conMan = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{
			return "WIFI";
		}
		else
		{
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A null NetworkInfo for TYPE_MOBILE leaves the state null. That matches neither
			// comparison and ends in "Unkown".
			NetworkInfo.State monbile = mobileInfo == null ? null : mobileInfo.getState();
			if(monbile == NetworkInfo.State.CONNECTED || monbile == NetworkInfo.State.CONNECTING)
			{
				TelephonyManager phoneMan = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
				int netType = phoneMan.getNetworkType();
				// Example: type LTE returns "Mobile 4G" and EDGE returns "Mobile 2G". A type not
				// listed in any case falls through to "Mobile Unkown".
				switch(netType)
				{
				case TelephonyManager.NETWORK_TYPE_UMTS:    
				case TelephonyManager.NETWORK_TYPE_HSDPA:    
				case TelephonyManager.NETWORK_TYPE_HSUPA:    
				case TelephonyManager.NETWORK_TYPE_HSPA:    
				case TelephonyManager.NETWORK_TYPE_EVDO_0:    
				case TelephonyManager.NETWORK_TYPE_EVDO_A:    
				case TelephonyManager.NETWORK_TYPE_EVDO_B:   
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EHRPD:     
					return "Mobile 3G";
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "Mobile 2G";
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "Mobile 4G";
				}
				return "Mobile Unkown";
			}
		}
		return "Unkown";
	}
	
		/**
		 * Replaces a null device id with "", so the device_id key always stays in the statistics
		 * JSON.
		 */
		public String getDeviceId()
		{
			TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if(deviceId==null)
			{
				deviceId = "";
			}
			return deviceId;
		}
}

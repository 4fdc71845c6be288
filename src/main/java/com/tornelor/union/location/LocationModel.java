/*
 * Wraps the Tencent location manager as a singleton that reports one location fix at a time to
 * Unity. init must run before startLocation or stopLocation, because both use mLocationManager
 * without a null check. Unity calls unityStartLocation, which parses its options on the main
 * thread and registers this object as the listener. The first onLocationChanged unregisters the
 * listener and sends a JSON message with error, reason and optional location to the "_PlatformSDK"
 * GameObject.
 */
package com.tornelor.union.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentPoi;
import com.unity3d.player.UnityPlayer;
import com.tornelor.union.unitylog.UnityLogModel;
import com.tornelor.union.util.MainThreadHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel implements TencentLocationListener
{
	/**
	 * Unity GameObject that receives LocationUpdateCallback messages through UnitySendMessage.
	 */
	protected static final String GO_NAME = "_PlatformSDK";
	
	protected static LocationModel _instance = null;
	protected Context mContext = null;
	/**
	 * mStarted is true while this listener is registered; mLevel keeps the last request level so
	 * location2json knows which fields to write.
	 */
	protected boolean mStarted = false;
	protected TencentLocationManager mLocationManager = null;
	protected int mLevel;
	
	public static LocationModel instance(){
		if(_instance == null){
			_instance = new LocationModel();
		}
		return _instance;
	}
	
	public void init(Context context)
	{
		if (null == mLocationManager) {
	        mLocationManager = TencentLocationManager.getInstance(context);
	        mLocationManager.setCoordinateType(1);
		}
	}
	
	public void destroy()
	{
		if(null != mLocationManager) {
			stopLocation();
			mLocationManager = null;
		}		
	}
	
	public void unityStopLocation()
	{
		// Posted to the main thread instead of run on the caller's thread.
		MainThreadHandler.instance().post(new Runnable() {
			public void run() {
				stopLocation();
			}});
	}
	
	/**
	 * Always returns 0 at once; the real outcome arrives later through LocationUpdateCallback.
	 * Example: {"needPOI":true} requests level 4 every 5000 ms, and "{}" requests level 3 every
	 * 5000 ms.
	 */
	public int unityStartLocation(final String jsonStr){
		MainThreadHandler.instance().post(new Runnable() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(jsonStr);
					boolean needPOI = obj.optBoolean("needPOI", false);
					int interval = obj.optInt("interval", 5000);
					// request level 4 includes the POI list, 3 does not
					int level = needPOI ? 4 : 3;
					
					int ret = startLocation(level, interval);
					// A nonzero result from requestLocationUpdates is reported to Unity as that
					// error code, with no location.
					if(ret != 0)
						csLocationUpdateCallback(ret, null, "启动定位失败");
				}catch(JSONException e){
					e.printStackTrace();
					UnityLogModel.instance().log("unityStartLocation, exception:" + e.toString());
					csLocationUpdateCallback(-1, null, "解释参数失败");
				}				
			}});		
		
		return 0;
	}
	
	public void stopLocation(){
		if (mStarted) {
            mLocationManager.removeUpdates(this);
            mStarted = false;
        }
	}
	
	public int startLocation(int level, int interval){
		// A second start first removes the earlier registration, so the listener is never
		// registered twice.
		if (mStarted) {
            stopLocation();
        }
		mStarted = true;
		
		mLevel = level;
		TencentLocationRequest request = TencentLocationRequest.create()
		        .setInterval(interval)
		        .setRequestLevel(level);
		
		// Disallows GPS for this request.
		TencentLocationManager.setAllowGps( request, false );

        return mLocationManager.requestLocationUpdates(request, this);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason)
	{
		// Stopping on the first callback makes each start a one-shot request, even though an
		// interval was given.
		stopLocation();
		csLocationUpdateCallback(error, location ,reason);
	}
	
	/**
	 * Levels 3, 4 and 7 write the address and coordinates; any other level returns an empty
	 * object. Only level 4 adds the POI list.
	 */
	public JSONObject location2json(TencentLocation location, int level) throws JSONException
	{
		JSONObject obj = new JSONObject();
		
		switch(level){
			case 3:
			case 4:
			case 7:{
				obj.put("nation", location.getNation());
				obj.put("province", location.getProvince());
				obj.put("city", location.getCity());
				obj.put("cityCode", location.getCityCode());
				obj.put("district", location.getDistrict());
				obj.put("town", location.getTown());
				obj.put("village", location.getVillage());
				obj.put("street", location.getStreet());
				obj.put("streetNo", location.getStreetNo());
				
				obj.put("latitude", location.getLatitude());
				obj.put("longitude", location.getLongitude());
				
				if(level == 4)
				{
					List<TencentPoi> poiList = location.getPoiList(); 
					int size = poiList.size();
					JSONArray jsonPoiList = new JSONArray();
					// Stops at 100 entries or at the list's end, whichever comes first.
					for(int i = 0,limit = 100; i < limit && i < size; ++i)
						jsonPoiList.put(poi2json(poiList.get(i)));
					obj.put("poiList", jsonPoiList);
				}							
				
				break;
			}		
		}
		
		return obj;
	}
	
	public JSONObject poi2json(TencentPoi poi) throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("name", poi.getName());
		obj.put("address", poi.getAddress());
		obj.put("catalog", poi.getCatalog());
		obj.put("distance", poi.getDistance());
		obj.put("latitude", poi.getLatitude());
		obj.put("longitude", poi.getLongitude());
		return obj;
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc){}
	
	/**
	 * If building the JSON throws, data stays "" and Unity is still called with that empty
	 * payload.
	 */
	void csLocationUpdateCallback(int error, TencentLocation location, String reason) {
		String data = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("error", error);
			obj.put("reason", reason);
			
			if(null != location)
				obj.put("location", location2json(location, mLevel));
			
			data = obj.toString();
		} catch(Exception e) {
			e.printStackTrace();
			UnityLogModel.instance().log("LocationManager.onLocationChanged, exception:" + e.toString());
		}

		UnityPlayer.UnitySendMessage(GO_NAME, "LocationUpdateCallback", data);
	}

}

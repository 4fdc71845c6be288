/*
 * Public static helpers that restart the app, open Wi-Fi settings, look up string resources, and
 * report statistics, memory and Wi-Fi level, plus an image pipeline. The pipeline,
 * convertBitmap(String), parses JSON options and decodes the input file. It then scales the image
 * to power-of-two or forced sizes, optionally converts it to ARGB_8888 with alpha and cuts a faded
 * circle, writes a PNG and returns a RET_ code. The alpha helpers may recycle the bitmap they are
 * given and return another, so callers keep only the returned bitmap.
 */
package com.tornelor.union.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.tornelor.union.GameMainActivity;
import com.tornelor.union.statistics.StatisticsModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtils {
	public static String TAG = "PlatformUtils";
	
    /**
     * Result codes returned by convertBitmap(String). Success is 0, the only negative code is the
     * unknown error, and each failing step has its own positive code.
     */
    public static int RET_UNKNOWN_ERROR = -1;
    public static int RET_SUCCEED = 0;
    public static int RET_FILE_NOT_EXIST = 1;
    public static int RET_DECODE_BITMAP_FAILED = 2;
    public static int RET_PARSE_JSON_FAILED = 3;
    public static int RET_SAVE_BITMAP_FAILED = 4;
    public static int RET_CONVERT_BITMAP_FAILED = 5;
    
	/**
	 * 重启app
	 */
	public static void restartApplication()
	{
		_restartApplicationByPI();
	}
	
	 
	   /**
	    * Opens the system Wi-Fi settings screen from the current Unity activity. It does nothing
	    * without an activity, and exceptions from startActivity are only printed.
	    */
	   public static void openNetworkSetting() 
	   {
		   try {
			   Activity act = UnityPlayer.currentActivity;
			   if(act != null)
				 {
			         Intent panel = new Intent(Settings.ACTION_WIFI_SETTINGS);
			         act.startActivity(panel);
				 }
		   }catch(Exception e)
			   {
		       e.printStackTrace();
			   }
	         }

		/**
		 * Looks up a string resource by name in the app package, so key "app_name" gives that
		 * resource's text. With no activity, or no matching resource (id 0), the key itself is
		 * returned.
		 */
		public static String getString(String key) 
	   {
			Activity act = UnityPlayer.currentActivity;
			if(act != null)
			{
				Context context = act.getApplicationContext();
				int resId = context.getResources().getIdentifier(key,"string", context.getPackageName());
				if(resId != 0)
					return act.getResources().getString(resId);
			}
			
		    return key;
	  }
		
		public static String getStatistics()
		{
			return StatisticsModel.instance().getStatisticsJsonString();
		}
		
		/**
		 * Schedules the app's launch intent on AlarmManager one second ahead, then ends the
		 * process with System.exit(0), so the alarm is what starts the app again. Without a
		 * current activity nothing happens.
		 */
		private static void _restartApplicationByPI() 
		 {
			Activity act = UnityPlayer.currentActivity;
			if(act != null)
			{	
				Log.d(TAG, "will restart application");
		        Context bc = act.getBaseContext();
		        Intent intent =  bc.getPackageManager().getLaunchIntentForPackage(bc.getPackageName());
		        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		        int requestCode = 123456;
		        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request
		        // code, so only this restart stays pending.
		        PendingIntent pi = PendingIntent.getActivity(bc, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		        AlarmManager mgr = (AlarmManager) bc.getSystemService(Context.ALARM_SERVICE);
		        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
				System.exit(0);
			}
		 }	
		
		/**
		 * Returns the app-specific external files directory only when the storage state is
		 * MEDIA_MOUNTED, otherwise null.
		 */
		public static File GetSDCardFilesDir(Context context) {
		        String state = Environment.getExternalStorageState();
		        File saveDir = null;
		        if(Environment.MEDIA_MOUNTED.equals(state)) {
		                        saveDir = context.getExternalFilesDir(null);
		        }
		        return saveDir;
		}
		
		public static int getWifiLevel()
		{
			GameMainActivity.RefreshWifiLevel();
			return GameMainActivity.wifi_level;
		}
		
		/**
		 * Joins availMem, lowMemory and threshold with underscores, for example
		 * "1048576000_false_268435456".
		 */
		public static String getMemoryInfo()
		{
	        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);  
	        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();  
	        activityManager.getMemoryInfo(info);  
	        return new StringBuilder().append(info.availMem).append("_").append(info.lowMemory).append("_").append(info.threshold).toString();
		}
		
		/**
		 * Doubles leftVal until the next power of two reaches num, then picks whichever neighbour
		 * is closer, with ties going up. So 100 gives 128 (28 away versus 36), 90 gives 64, 3
		 * gives 4, and 1 gives 1.
		 */
		private static int getNearestPOT(int num){
			int leftVal = 1;
			while(true){
				int testVal = leftVal * 2;
				if(testVal >= num){
					if( testVal - num <= num - leftVal ){
						return testVal;
					}
                    else{
                    	return leftVal;
                    }
				}
				else{
					leftVal = testVal;
				}
			}
		}
		
		private static float clamp(float val,float minVal,float maxVal){
			return Math.max(Math.min(val,maxVal),minVal);
		}
		
		/**
		 * Resamples src into dest by nearest neighbour, with dest corners mapped onto src corners.
		 * With src 100 wide and dest 50 wide, column 49 reads column 99 and column 1 reads
		 * round(2.02) = 2. When asked, it applies the same circular mask as makeCircleShape while
		 * copying.
		 */
		public static void convertBitmap(Bitmap src,Bitmap dest,boolean makeCircleShape,float circleFadeWidth){
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			int destWidth = dest.getWidth();
			int destHeight = dest.getHeight();
			int srcWidthBd = srcWidth - 1;
			int srcHeightBd = srcHeight - 1;
			int destWidthBd = destWidth - 1;
			int destHeightBd = destHeight - 1;
			
			float destRadius = destWidth * 0.5f;
			float destWidthCenter = destWidthBd * 0.5f;
			float destHeightCenter = destHeightBd * 0.5f;
			float fadeBeginRadius = Math.max(0,destRadius - circleFadeWidth);
			
			for(int i = 0; i <= destWidthBd;++i){
				for(int j = 0; j <= destHeightBd;++j){
					// If dest is 1 pixel wide, 0/0 gives NaN and Math.round(NaN) is 0, so the
					// single column reads source column 0.
					float fsi = 1.0f * i/destWidthBd * srcWidthBd;
					float fsj = 1.0f * j/destHeightBd * srcHeightBd;
					
					int si = Math.round(fsi);
					int sj = Math.round(fsj);
					
					int spix = src.getPixel(si, sj);
					if(makeCircleShape){
						//might use Paint & Canvas, but here not
						float di = Math.abs(i - destWidthCenter);
						float dj = Math.abs(j - destHeightCenter);
						float offset = (float)Math.sqrt(di * di + dj * dj);
						if(offset > destRadius){
						    spix = Color.argb(0, 0, 0, 0);
						}
						else if(offset > fadeBeginRadius){
							float fadeFactor = clamp((destRadius - offset)/circleFadeWidth,0.01f,1.0f);
							int sa = Color.alpha(spix);
							int sr = Color.red(spix);
							int sg = Color.green(spix);
							int sb = Color.blue(spix);
							sa = Math.round(sa * fadeFactor);
							spix = Color.argb(sa, sr, sg, sb);
						}
					}
					dest.setPixel(i, j, spix);
				}
			}
		}
		
		/**
		 * Only called after an SDK_INT check, because setHasAlpha needs API level 12
		 * (HONEYCOMB_MR1).
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		private static Bitmap markBitmapHasAlpha_newapi(Bitmap bm){
			bm.setHasAlpha(true);
			return bm;
		}
		
		/**
		 * Fallback for older API levels. It draws bm onto a new ARGB_8888 bitmap of the same size
		 * and recycles bm, so only the returned bitmap may be used afterwards.
		 */
		public static Bitmap makeAlphaBitmapWithCanvas(Bitmap bm){
			Bitmap res = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(res);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			canvas.drawBitmap(bm, 0, 0, paint);
			//recycle the origin one
			bm.recycle();
			return res;
		}
		
		/**
		 * On API 12 and up it sets the alpha flag before reading it back. On older levels it only
		 * reports the flag the bitmap already had.
		 */
		public static boolean markBitmapHasAlpha(Bitmap bm){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				markBitmapHasAlpha_newapi(bm);
			}
			return bm.hasAlpha();
		}
		
		/**
		 * Produces a new ARGB_8888 bitmap and recycles bm. On API 12 and up this goes through a
		 * mutable copy marked as having alpha, and otherwise through makeAlphaBitmapWithCanvas.
		 */
		public static Bitmap makeAlphaBitmap(Bitmap bm){
			Bitmap res = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				res = bm.copy(Bitmap.Config.ARGB_8888, true);
				//recycle the origin one
				bm.recycle();
				markBitmapHasAlpha_newapi(res);
			}
			else{
				res = makeAlphaBitmapWithCanvas(bm);
			}
			return res;
		}
		
		/**
		 * Returns src unchanged when it is already ARGB_8888 with alpha, otherwise a converted
		 * replacement with src recycled. Because || short-circuits, markBitmapHasAlpha only runs
		 * on ARGB_8888 bitmaps.
		 */
		public static Bitmap makeBitmapSupportAlpha(Bitmap src){
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if (src.getConfig() != config
			    || !markBitmapHasAlpha(src)){
				src = makeAlphaBitmap(src);
			}
			return src;
		}
		
		/**
		 * Cuts a mutable dest in place into a disc centred at ((w-1)/2, (h-1)/2) with radius w/2.
		 * Pixels beyond the radius become fully transparent. In the outer circleFadeWidth band,
		 * alpha is scaled by (radius - offset) / circleFadeWidth, clamped to [0.01, 1]. Example:
		 * width 64 and fade 4 give radius 32 and a fade starting at 28, so a pixel at offset 30
		 * keeps half its alpha.
		 */
		public static void makeCircleShape(Bitmap dest,float circleFadeWidth){
			int destWidth = dest.getWidth();
			int destHeight = dest.getHeight();
			int destWidthBd = destWidth - 1;
			int destHeightBd = destHeight - 1;
			
			// The radius comes from the width alone, so on a non-square bitmap the disc is sized
			// by the width.
			float destRadius = destWidth * 0.5f;
			float destWidthCenter = destWidthBd * 0.5f;
			float destHeightCenter = destHeightBd * 0.5f;
			// With circleFadeWidth 0 the fade band starts at the radius itself. The else-if then
			// never matches, so no division by zero happens and the edge is hard.
			float fadeBeginRadius = Math.max(0,destRadius - circleFadeWidth);
			
			for(int i = 0; i <= destWidthBd;++i){
				for(int j = 0; j <= destHeightBd;++j){
					
					int spix = dest.getPixel(i, j);
					float di = Math.abs(i - destWidthCenter);
					float dj = Math.abs(j - destHeightCenter);
					float offset = (float)Math.sqrt(di * di + dj * dj);
					if(offset > destRadius){
					    spix = Color.argb(0, 0, 0, 0);
					}
					else if(offset > fadeBeginRadius){
						// The 0.01 floor keeps a faint alpha right at the edge: alpha 255 becomes
						// round(2.55) = 3.
						float fadeFactor = clamp((destRadius - offset)/circleFadeWidth,0.01f,1.0f);
						int sa = Color.alpha(spix);
						int sr = Color.red(spix);
						int sg = Color.green(spix);
						int sb = Color.blue(spix);
						sa = Math.round(sa * fadeFactor);
						spix = Color.argb(sa, sr, sg, sb);
					}
					dest.setPixel(i, j, spix);
				}
			}
		}
		
		/**
		 * Creates missing parent directories, writes bm as a PNG and returns the result of
		 * compress. If the output file cannot be opened, FileNotFoundException reaches the caller.
		 */
		public static boolean saveBitmap(Bitmap bm,String path) throws IOException{
			File f = new File(path);
			String dir = f.getParent();
            if(dir != null){
            	File dirF = new File(dir);
            	if(!dirF.exists()){
            		dirF.mkdirs();
            	}
            }
			FileOutputStream out = new FileOutputStream(f);
			boolean succeed = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return succeed;
		}
			
		/**
		 * Reads inputPath, outputPath, widthLimit, heightLimit, forceResize, makeCircleShape and
		 * circleFadeRange from JSON, then decodes, resizes, optionally circles and saves the
		 * image. Missing fields default to empty paths, zero limits and false flags.
		 */
		public static int convertBitmap(String jsonStr){
			try{
				JSONObject obj = new JSONObject(jsonStr);
				String inputPath = obj.optString("inputPath", "");
				String outputPath = obj.optString("outputPath", "");
				int widthLimit =obj.optInt("widthLimit",0);
				int heightLimit =obj.optInt("heightLimit",0);

				boolean forceResize = obj.optBoolean("forceResize",false);
				boolean makeCircleShape = obj.optBoolean("makeCircleShape",false);
				// The double from optDouble is turned into a float through its string form.
				float circleFadeRange = Float.valueOf(String.valueOf(obj.optDouble("circleFadeRange",0)));
				
				File f = new File(inputPath);
				if(!f.exists()){
					return RET_FILE_NOT_EXIST;
				}
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// makeCircleShape writes pixels into it when no scaling makes a copy
				opt.inMutable = true;
				Bitmap bm = BitmapFactory.decodeFile(inputPath,opt);
				if(bm == null){
					return RET_DECODE_BITMAP_FAILED;
				}
				
				int outputWidth = widthLimit;
				int outputHeight = heightLimit;
				
				// Without forceResize, each side becomes its nearest power of two capped by its
				// limit. A 1000x600 image with 512x512 limits gives 1024 and 512, capped to
				// 512x512. With forceResize the limits are used as given, and neither path keeps
				// the aspect ratio.
				if(!forceResize){
					int potWidth = getNearestPOT(bm.getWidth());
					int potHeight = getNearestPOT(bm.getHeight());
					
					outputWidth = Math.min(potWidth,widthLimit);
					outputHeight = Math.min(potHeight,heightLimit);
				}
				
				Bitmap res = Bitmap.createScaledBitmap(bm, outputWidth, outputHeight,true);
				// createScaledBitmap may return bm itself, so bm is recycled only when a different
				// bitmap comes back.
				if(bm != res){
					bm.recycle();
				}
				
				if(makeCircleShape){
					// The helper may recycle res and return a replacement, hence the reassignment.
					// A null result maps to RET_CONVERT_BITMAP_FAILED.
					res = makeBitmapSupportAlpha(res);
					if(res == null){
						return RET_CONVERT_BITMAP_FAILED;
					}
					makeCircleShape(res,circleFadeRange);
				}
				boolean saveSucceed = saveBitmap(res,outputPath);
				res.recycle();
				return saveSucceed ? RET_SUCCEED : RET_SAVE_BITMAP_FAILED;
			}
			catch(JSONException e){
				e.printStackTrace();
				return RET_PARSE_JSON_FAILED;
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
				return RET_SAVE_BITMAP_FAILED;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return RET_UNKNOWN_ERROR;
		}
}

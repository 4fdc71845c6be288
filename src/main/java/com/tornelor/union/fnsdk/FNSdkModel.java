/*
 * Bridges a Unity game to the SsjjFNSDK on Android: game requests come in through the public
 * methods, and results go back through UnitySendMessage to the "_PlatformSDK" object as JSON or
 * plain strings. initModel has to run first. It captures the activity and registers the init, user
 * and guest-bind listeners, and a successful init starts the version check, which either lets the
 * game continue or shows a blocking dialog. Most SDK calls are posted to the main thread through
 * MainThreadHandler, and their outcomes arrive later in listener callbacks that call the cs*
 * helpers. The _isSenselessPlatform flag, set once at init, switches account setting, bind-state
 * queries and customer service onto the SsjjFNSpecial invoke path.
 */
package com.tornelor.union.fnsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ssjj.fnsdk.core.FNGuestManager;
import com.ssjj.fnsdk.core.FNInfo;
import com.ssjj.fnsdk.core.SsjjFNListener;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.SsjjFNSpecial;
import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNCheckBindListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;
import com.unity3d.player.UnityPlayer;
import com.tornelor.union.platformsdk.PlatformSdkModel;
import com.tornelor.union.unitylog.UnityLogModel;
import com.tornelor.union.util.MainThreadHandler;
import com.tornelor.union.util.PlatformUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FNSdkModel extends PlatformSdkModel {

	/**
	 * Target of every UnitySendMessage in this class; Unity delivers each message only to a
	 * GameObject with exactly this name, calling the method named in the message, such as
	 * LoginSucceed or PayFailed.
	 */
	protected static final String GO_NAME = "_PlatformSDK";
	private static final String TAG = "FNSdkModel";
	
	/**
	 * Set in initModel and used by every SDK call and dialog below, so any of them running before
	 * initModel would see null here.
	 */
	private Activity _activity;
	/**
	 * Decided once in initModel; openAccountSetting, checkAccountBindState and openCustomerService
	 * each branch on it.
	 */
	private boolean _isSenselessPlatform;

	/**
	 * Creates the shared object lazily on the first call and returns the same object afterwards;
	 * it is stored in the _instance field inherited from PlatformSdkModel.
	 */
	public static PlatformSdkModel instance() {
		if (_instance == null)
			_instance = new FNSdkModel();
		
		return _instance;
	}

	@Override
	public void initModel() {
		// Keeps Unity's current activity as of init for all later calls; a different activity
		// afterwards is not picked up.
		_activity = UnityPlayer.currentActivity;
		
		// Init reports asynchronously: on success the version check starts, and on failure a
		// non-cancelable dialog offers only exit or restart.
		SsjjFNSDK.getInstance().init(_activity, new SsjjFNInitListener() {
	        public void onSucceed() {
	        	debugLog("init fnsdk succeed");
	        	checkAndUpdateVersion();
	        }

	        public void onFailed(String s) {
	        	debugLog("init fnsdk failed");
	        	String msg = PlatformUtils.getString("sdk_init_error");
	        	String btnStr = PlatformUtils.getString("exit_game");
	        	ShowRestartDialog(msg, btnStr);
            }
	    });
	    
		// Switch-user and login success both send the same LoginSucceed message with the new
		// user's JSON, so Unity handles a switch exactly like a fresh login. Login cancel sends an
		// empty string.
		SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {
	        public void onSwitchUser(SsjjFNUser ssjjfnuser) {
	        	debugLog("SwitchUser");
				csLogin(constructLoginData(ssjjfnuser));
	        }
	        public void onLogoutException(String s) {
	        	debugLog("LogoutException");
	        	csLogoutFailed();
	        }
	        public void onLogout() {
	        	debugLog("Logout");
	        	csLogoutSucceed();
	        }
	        public void onLoginSucceed(SsjjFNUser ssjjfnuser) {
	        	debugLog("LoginSucceed");
				csLogin(constructLoginData(ssjjfnuser));
	        }
	        public void onLoginFailed(String s) {
	        	debugLog("LoginFailed");
				csLoginFailed(s);
	        }
	        public void onLoginCancel() {
	        	debugLog("LoginCancel");
				csLoginCancel("");
	        }
	    });
		
		// When the guest manager asks whether a temporary uid may be bound, the question goes to
		// Unity as CheckBind; Unity's answer returns through setBindResult.
		FNGuestManager.getInstance().setCheckBindListener(new SsjjFNCheckBindListener() {
			public void onCheckBind(String tempUid, String bindUid) {
				csCheckBind(tempUid, bindUid);
			}
		});
		
		// Calling equals on the literal means a null platform id gives false instead of throwing.
		_isSenselessPlatform = "274".equals(FNInfo.getRawFNPid());
	}

	@Override
	public void destroyModel() {
		// Runs the SDK exit flow; its completion is only logged.
		exit();
	}

	@Override
	public void loginSdk() {
		// The login outcome arrives through the user listener registered in initModel, not from
		// this call.
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	SsjjFNSDK.getInstance().login(_activity);
            }
        });
	}

	@Override
	public void pay(final String data) {
		// Parsing happens inside the posted runnable, so malformed JSON turns into an asynchronous
		// PayFailed message rather than an exception for the caller.
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	JSONObject jo;
				try {
					jo = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
					csPayFailed("parse string to json object failed");
					return;
				}
            	SsjjFNProduct productInfo = new SsjjFNProduct();
        	    // Every field is read with opt*, so absent keys take defaults; e.g. {"price":"6"}
        	    // gives price "6", rate 1, payWay 1, productCount "1" and the default game name. A
        	    // non-numeric "rate" also falls back to 1.
        	    productInfo.uid = jo.optString("uid", "");
        	    productInfo.gameName = jo.optString("gameName", "xsfh");
        	    productInfo.roleId = jo.optString("roleId", "");         // 用户选择的角色ID
        	    productInfo.roleName = jo.optString("roleName", "");       // 用户选择的角色名
        	    productInfo.level = jo.optString("level", "");           // 用户角色等级
        	    productInfo.serverId = jo.optString("serverId", "");         // 游戏服务器Id
        	    productInfo.price = jo.optString("price", "0");
        	    productInfo.coinName = jo.optString("coinName", "");       // 货币名称
        	    productInfo.rate = jo.optInt("rate", 1);
        	    productInfo.callbackInfo = jo.optString("callbackInfo", "");   // 回调透传数据
        	    productInfo.payWay = jo.optInt("payWay", 1);
            	
            	productInfo.productId = jo.optString("productId", "");
        	    productInfo.productName = jo.optString("productName", "product name");
        	    productInfo.productCount = jo.optString("productCount", "1");
        	    productInfo.productDesc = jo.optString("productDesc", "product description");
        	    // Builds a multi-line dump with one "\n\tkey=value" line per product field and
        	    // logs it before the SDK is called.
        	    String info = "pay with info:";
        	    info += ("\n\tuid=" + productInfo.uid);
        	    info += ("\n\tgameName=" + productInfo.gameName);
        	    info += ("\n\troleId=" + productInfo.roleId);
        	    info += ("\n\troleName=" + productInfo.roleName);
        	    info += ("\n\tlevel=" + productInfo.level);
        	    info += ("\n\tserverId=" + productInfo.serverId);
        	    info += ("\n\tcallbackInfo=" + productInfo.callbackInfo);
        	    info += ("\n\tprice=" + productInfo.price);
        	    info += ("\n\tcoinName=" + productInfo.coinName);
        	    info += ("\n\trate=" + productInfo.rate);
        	    info += ("\n\tpayWay=" + productInfo.payWay);
        	    info += ("\n\tproductId=" + productInfo.productId);
        	    info += ("\n\tproductName=" + productInfo.productName);
        	    info += ("\n\tproductCount=" + productInfo.productCount);
        	    info += ("\n\tproductDesc=" + productInfo.productDesc);
        	    debugLog(info);
        	    
        	    // Each outcome maps to one Unity message with a fixed payload, "onSucceed",
        	    // "onFailed" or "onCancel".
        	    SsjjFNSDK.getInstance().pay(_activity, productInfo, new SsjjFNPayListener() {
                    public void onSucceed() {
                    	debugLog("paySucceed");
                    	csPaySucceed("onSucceed");
                    }

                    public void onFailed(String s) {
                    	debugLog("payFailed");
                    	csPayFailed("onFailed");
                    }

                    public void onCancel() {
                    	debugLog("payCancel");
                    	csPayCancel("onCancel");
                    }
                });
            }
        });
	}

	/**
	 * The log* methods pass their arguments unchanged to the matching SDK reporting call on the
	 * main thread; none of them sends anything back to Unity.
	 */
	@Override
	public void logLoginFinish(final String userId) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().logLoginFinish(userId);
            }
        });
	}

	@Override
	public void logSelectServer(final String roleLevel, final String userName, final String serverId) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().logSelectServer(roleLevel, userName, serverId);
            }
        });
	}

	@Override
	public void logCreateRole(final String roleId, final String roleName,
			final String serverId, final String serverName) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
            }
        });	
	}

	@Override
	public void logEnterGame(final String roleId, final String roleName,
			final String roleLevel, final String serverId, final String serverName) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
            }
        });
	}

	@Override
	public void logRoleLevel(final String roleLevel, final String serverId) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
            }
        });
	}

	@Override
	public boolean showUserCenter() {
		// The support check runs synchronously on the caller's thread, so the boolean says whether
		// anything will be shown; only the display itself is posted. showFloatBar, hideFloatBar
		// and showPlatformExitDialog follow the same pattern.
		if(!SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showUserCenter))
			return false;
		
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().showUserCenter(_activity);
            }
        });
		return true;
	}

	/**
	 * Same pattern as showUserCenter, plus log lines for the call, the unsupported case and the
	 * posted display.
	 */
	public boolean showFloatBar() {
		debugLog("showFloatBar called");
		if(!SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showFloatBar)) {
			debugLog("showFloatBar not support");
			return false;
		}		
		
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	debugLog("showFloatBar support");
        		SsjjFNSDK.getInstance().showFloatBar(_activity);
            }
        });
		return true;
	}
	
	public boolean hideFloatBar() {
		if(!SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_hideFloatBar))
			return false;
		
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().hideFloatBar(_activity);
            }
        });
		return true;
	}
	
	@Override
	public boolean showPlatformExitDialog() {
		// A false return means the SDK offers no exit dialog, so the caller has to handle exiting
		// itself.
		if(!SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog))
			return false;
		
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
        			// Confirming exit finishes the activity; cancelling does nothing and the game
        			// carries on.
        			public void onExit() {
        				exitGame();
        			}
                    public void onCancel(){}
                });
            }
        });
		return true;
	}

	@Override
	public void logoutSdk() {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	SsjjFNSDK.getInstance().logout(_activity);
            }
        });
	}

	// 仅无感平台支持, 打开账号设置
	public boolean openAccountSetting() {
		// Returns true only on the senseless platform, once the account-setting request is posted.
		// The invoke passes no listener, so no outcome is reported.
		boolean result = false;
		if(_isSenselessPlatform) {
			MainThreadHandler.instance().post(new Runnable() {
	            public void run() {
	            	SsjjFNSpecial.getInstance().invoke(_activity, SpecialApi4399.API_4399SenselessAccountSetFunc, null, null);
	            }
	        });
			result = true;
		}
		
		return result;
	}
	
	@Override
	public boolean switchUser() {
		// Tries account setting first and falls back to the SDK's switch-user only when that
		// returns false. The result is false only when neither is available; on the senseless
		// platform it is always true and switchUser is never called.
		boolean result = true;
		if(!openAccountSetting()) {
			if (!SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
				result = false;
			}
			else {
				MainThreadHandler.instance().post(new Runnable() {
		            public void run() {
		            	SsjjFNSDK.getInstance().switchUser(_activity);
		            }
		        });
			}
		}
		
		return result;
	}

	@Override
	public void checkAndUpdateVersion() {
		// Called after a successful init and again from the network-error dialog's reconnect
		// button. Only the no-SD-card and no-new-version outcomes send CheckBinaryVersionFinished.
		// The loading states only log, and the remaining outcomes open dialogs.
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	SsjjFNSDK.getInstance().checkAndUpdateVersion(_activity, new SsjjFNUpdateListener() {

                    @Override
                    public void onNotSDCard() {
	    		        debugLog("checkAndUpdateVersion-onNotSDCard");
	    		    	csCheckBinaryVersionFinished();
                    }
                    
                    @Override
		            public void onNotNewVersion()
		            {
	    		        debugLog("checkAndUpdateVersion-onNotNewVersion");
		    		    csCheckBinaryVersionFinished();
		            }
                    
                    // A normal update in progress sends nothing, so the game keeps waiting on the
                    // version check while the SDK loads the update.
                    @Override
		            public void onNormalUpdateLoading()
		            {
	    		        debugLog("checkAndUpdateVersion-onNormalUpdateLoading");
		            }
                    
                    @Override
		            public void onNetWorkError()
		            {
	    		        debugLog("checkAndUpdateVersion-onNetWorkError");
		            	// The dialog's reconnect button reruns this whole check, which makes this
		            	// the only outcome that can retry.
		            	showNetworkErrorDialog();
		            }
                    
                    @Override
		            public void onForceUpdateLoading()
		            {
	    		        debugLog("checkAndUpdateVersion-onForceUpdateLoading");
		            }
                    
                    @Override
                    public void onException(String s) {
	    		        debugLog("checkAndUpdateVersion-onException");
		            	// An unexpected exception and a failed version check both end in the
		            	// exit-or-restart dialog, with different messages.
		            	String msg = PlatformUtils.getString("unkown_error");
	    		    	String btnStr = PlatformUtils.getString("exit_game");
		            	ShowRestartDialog(msg, btnStr);
                    }
                    
                    @Override
		            public void onCheckVersionFailure() {
	    		        debugLog("checkAndUpdateVersion-onCheckVersionFailure");
		            	String msg = PlatformUtils.getString("check_version_error");
	    		    	String btnStr = PlatformUtils.getString("exit_game");
		            	ShowRestartDialog(msg, btnStr);
		            }
                    
                    @Override
		            public void onCancelNormalUpdate()
		            {
	    		        debugLog("checkAndUpdateVersion-onCancelNormalUpdate");
		            	// Declining a normal update and declining a forced update lead to the same
		            	// dialog, whose only button exits the game.
		            	String msg = PlatformUtils.getString("please_install_new_apk");
	    		    	String btnStr = PlatformUtils.getString("exit_game");
		            	showCustomExitDialog(msg, btnStr);
		            }
                    
                    @Override
		            public void onCancelForceUpdate()
		            {
	    		        debugLog("checkAndUpdateVersion-onCancelForceUpdate");
		            	String msg = PlatformUtils.getString("please_install_new_apk");
	    		    	String btnStr = PlatformUtils.getString("exit_game");
		            	showCustomExitDialog(msg, btnStr);
		            }
                });
            }
        });
	}
	
	/**
	 * Each cs* helper sends exactly one message to GO_NAME; the second argument must match a
	 * method name on the Unity object.
	 */
	public void csLogin(String json) {
		UnityPlayer.UnitySendMessage(GO_NAME, "LoginSucceed", json);
	}
	
	public void csLogoutSucceed() {
		UnityPlayer.UnitySendMessage(GO_NAME, "LogoutSucceed", "");
	}
	
	public void csLogoutFailed() {
		UnityPlayer.UnitySendMessage(GO_NAME, "LogoutFailed", "");
	}
	
	public void csPaySucceed(String data) {
		UnityPlayer.UnitySendMessage(GO_NAME, "PaySucceed", data);
	}
	
	public void csPayFailed(String data) {
		UnityPlayer.UnitySendMessage(GO_NAME, "PayFailed", data);
	}
	
	public void csPayCancel(String data) {
		UnityPlayer.UnitySendMessage(GO_NAME, "PayCancel", data);
	}
	
	public void csCheckBinaryVersionFinished() {
		UnityPlayer.UnitySendMessage(GO_NAME, "CheckBinaryVersionFinished", "");
	}
	
	public void csLoginFailed(String data) {
		UnityPlayer.UnitySendMessage(GO_NAME, "LoginFailed", data);
	}
	
	public void csLoginCancel(String data) {
		UnityPlayer.UnitySendMessage(GO_NAME, "LoginCancel", data);
	}
	
	/**
	 * Joins both ids with a comma, e.g. tempUid "t1" and bindUid "u9" give "t1,u9", which Unity
	 * splits back apart.
	 */
	public void csCheckBind(String guid, String uid) {
		UnityPlayer.UnitySendMessage(GO_NAME, "CheckBind", guid + "," + uid);
	}
	
	public void exitGame() {
    	// Shared by the exit buttons of the dialogs and by the platform exit dialog's onExit.
    	_activity.finish();
    }
	
	@Override
	public void exit() {
		// Unlike exitGame, this only runs the SDK's exit; its completion is logged and the
		// activity is not finished here.
		SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
			
			public void onCompleted() {
				debugLog("exitCompleted");
			}
		});
	}
	
	/**
	 * The lifecycle hooks below pass each event one-to-one to the SDK, which receives activity
	 * lifecycle only through these calls.
	 */
	@Override
	public void onStart() {
		SsjjFNSDK.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		SsjjFNSDK.getInstance().onRestart();
	}
	
	@Override
	public void onStop() {
		SsjjFNSDK.getInstance().onStop();
	}

	@Override
	public void onResume() {
		SsjjFNSDK.getInstance().onResume();
	}
	
	@Override
	public void onPause() {
		SsjjFNSDK.getInstance().onPause();
	}
	
	@Override
	public void onDestroy() {
		SsjjFNSDK.getInstance().onDestroy();
	}
	
	/**
	 * Passes every result on unfiltered, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		SsjjFNSDK.getInstance().onNewIntent(intent);
	}
	
	/**
	 * 将指定log信息输出到logcat和Unity日志中
	 */
	private static void debugLog(String message) {
		// Logcat gets the bare message under TAG, while the Unity log gets it prefixed, e.g. "init
		// fnsdk succeed" becomes "FNSdkModel:init fnsdk succeed".
		String msg = "FNSdkModel:" + message;
		Log.d(TAG, message);
		UnityLogModel.instance().log(msg);
	}
	
	/**
	 * The dialog is built inside a posted runnable, so it is created on the main thread whichever
	 * thread the SDK callback ran on.
	 */
	private void ShowRestartDialog(final String msg, final String okBtnStr) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
            	//通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
            	AlertDialog.Builder bd = new AlertDialog.Builder(_activity);
            	// Not cancelable, so the back key can't dismiss it; the user must pick exit
            	// (positive) or restart (negative).
            	bd.setCancelable(false);
            	bd.setTitle(PlatformUtils.getString("hint"));
            	bd.setMessage(msg);
            	bd.setPositiveButton(okBtnStr, new AlertDialog.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	exitGame();
				    }
				});
            	bd.setNegativeButton(PlatformUtils.getString("restart_game"), new AlertDialog.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	PlatformUtils.restartApplication();
				    }
				});
           
            	AlertDialog dialog = bd.create(); 
                dialog.show();  
            }
        });
	}
	
	/**
	 * Same as ShowRestartDialog but with only the exit button, so finishing the activity is the
	 * only way out.
	 */
	private void showCustomExitDialog(final String msg, final String okBtnStr) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
                //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
                AlertDialog.Builder bd = new AlertDialog.Builder(_activity);
                bd.setCancelable(false);
                bd.setTitle(PlatformUtils.getString("hint"));
                bd.setMessage(msg);
                bd.setPositiveButton(okBtnStr, new AlertDialog.OnClickListener() {
    			    @Override
    			    public void onClick(DialogInterface dialog, int which) {
    			    	exitGame();
    			    }
    			});
                
                AlertDialog dialog = bd.create(); 
                dialog.show();  
            }
        });
	}
	
	private void showNetworkErrorDialog() {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
                //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
                AlertDialog.Builder bd = new AlertDialog.Builder(_activity);
                bd.setCancelable(false);
                bd.setTitle(PlatformUtils.getString("hint"));
                bd.setMessage(PlatformUtils.getString("network_error"));
                // Listeners are left null here and set on the buttons after show(). A listener
                // attached straight to the button replaces the dialog's default click handling,
                // which would otherwise dismiss the dialog.
                bd.setPositiveButton(PlatformUtils.getString("reconnect"), null);
                bd.setNegativeButton(PlatformUtils.getString("open_network_setting"), null);
                
                final AlertDialog dialog = bd.create(); 
                dialog.show();  
                
                // getButton returns null until the dialog has been shown, so these listeners must
                // be attached after show(). Reconnect closes the dialog before the check is rerun.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	dialog.dismiss();
            			checkAndUpdateVersion();
                    }
                });
                // 打开网络设置时不关闭对话框
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	PlatformUtils.openNetworkSetting();
                    }
                });
            }
        });
	}
	
	/**
	 * Builds a JSON with uid, name and ext. org.json's put with a null value removes the key, so a
	 * null name is simply left out. On a JSONException "" is returned, and Unity still gets
	 * LoginSucceed but with an empty payload.
	 */
	private String constructLoginData(SsjjFNUser ssjjfnuser) {
		String result = "";
		try {
			JSONObject loginJson = new JSONObject();
			loginJson.put("uid", ssjjfnuser.uid);
			loginJson.put("name", ssjjfnuser.name);
			loginJson.put("ext", ssjjfnuser.ext);
			result = loginJson.toString();
		} catch (JSONException e) {
			debugLog("failed at constructLoginData:" + e.toString());
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public String getPlatformId() {
		// The same raw id that initModel compares with "274" to set _isSenselessPlatform.
		return FNInfo.getRawFNPid();
	}

	@Override
	public String getPlatformName() {
		return FNInfo.getRawFNPTag();
	}
	
	/**
	 * Hands the string to the SDK on the main thread; nothing is reported back to Unity.
	 */
	public void setOauthData(final String oauthStr) {
		MainThreadHandler.instance().post(new Runnable() {
            public void run() {
        		SsjjFNSDK.getInstance().setOauthData(_activity, oauthStr);
            }
        });
	}

	/**
	 * A synchronous query answered on the caller's thread, unlike most methods here.
	 */
	public boolean canShowBindButton() {
		return FNGuestManager.getInstance().canShowBindButton();
	}

	/**
	 * The answer always comes as a CheckAccountBindStateResult message carrying the given uid:
	 * state 1 means bound, 0 unbound, and -1 an unrecognised SDK code. On the special path info
	 * holds the string the SDK returns for the bind-info key.
	 */
	public void checkAccountBindState(final String uid) {
		if(_isSenselessPlatform) {
			MainThreadHandler.instance().post(new Runnable() {
	            public void run() {
	            	SsjjFNSpecial.getInstance().invoke(_activity, SpecialApi4399.API_4399SenselessGetBindInfo, null, new SsjjFNListener() {
						public void onCallback(int code, String msg, SsjjFNParams params) {
							if(code == SpecialApi4399.CODE_SUCCESS_SENSELESS_BINDED) {
								//已绑定
								String phoneNumber = (String)params.getObj(SpecialApi4399.PARAM_KEY_SENSELESS_GET_BINDINFO);
								csCheckAccountBindStateResult(uid, 1, phoneNumber);
							}
							else if (code == SpecialApi4399.CODE_SUCCESS_SENSELESS_UNBIND) {
								//未绑定
								csCheckAccountBindStateResult(uid, 0, "");
							}
							else {
								//未知
								csCheckAccountBindStateResult(uid, -1, "");
							}
						} 
	            	});
	            }
	        });
		}
		else {
			// A visible bind button is read as not yet bound (0), otherwise 1, and -1 never occurs
			// on this path. The message is sent before the method returns, whereas the special
			// path replies later.
			boolean res = FNGuestManager.getInstance().canShowBindButton();
			csCheckAccountBindStateResult(uid, res ? 0 : 1, "");
		}
	}
	
	/**
	 * E.g. uid "42", state 0 and info "" produce a JSON with uid "42", state 0 and info "". On a
	 * JSONException Unity still gets the message, with an empty payload.
	 */
	void csCheckAccountBindStateResult(String uid, int bindState, String bindInfo) {
		String data = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("state",bindState);
			obj.put("info", bindInfo);
			data = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage(GO_NAME, "CheckAccountBindStateResult", data);
	}

	/**
	 * The reply to a CheckBind message; Unity's decision and message go back to the guest manager
	 * on the main thread.
	 */
	public void setBindResult(final boolean canBind, final String msg) {
		MainThreadHandler.instance().post(new Runnable() {
			public void run() {
				FNGuestManager.getInstance().setCheckBindResult(canBind, msg);
			}
		});
	}
	
	/**
	 * Does nothing except on the senseless platform. There it requests the show-customer-service
	 * function, and a failure is only written to the Unity log.
	 */
	public void openCustomerService() {
		if(_isSenselessPlatform) {
			MainThreadHandler.instance().post(new Runnable() {
	            public void run() {
	            	SsjjFNParams params = new SsjjFNParams();
	            	params.addObj(SpecialApi4399.KEY_ASSI_FUNCS, SpecialApi4399.AssiFunc.SHOW_OCS);
	            	SsjjFNSpecial.getInstance().invoke(_activity, SpecialApi4399.API_4399AssiSupportFunc, params, new SsjjFNListener() {
						public void onCallback(int code, String msg, SsjjFNParams params) {
							if(code == SpecialApi4399.CODE_FAILED) {
								UnityLogModel.instance().log("打开客服接口调用失败:" + msg);
							}
						}
					});
	            }
	        });
		}
	}
	
	/**
	 * Returns true once the request is parsed and posted, not once the upload finishes. The
	 * outcome arrives later as UploadImageCallback carrying the caller's sessionId, so Unity can
	 * pair replies with requests. A missing sessionId becomes 0 and a missing path "". Malformed
	 * JSON returns false and sends no message.
	 */
	public boolean uploadImage(String jsonStr) {
		boolean result = false;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			final int sessionId = obj.optInt("sessionId", 0);
			final String path = obj.optString("path", "");
			MainThreadHandler.instance().post(new Runnable() {
	            public void run() {
	            	SsjjFNParams params = new SsjjFNParams();
	            	params.add("imagePath", path);
	            	SsjjFNSDK.getInstance().invoke(_activity, "uploadImage", params, new SsjjFNListener() {
						public void onCallback(int code, String msg, SsjjFNParams params) {
							// Code 0 means success, and the SDK's "url" is passed on; otherwise
							// url is empty and msg holds the SDK's text.
							if(code == 0) {
								String url = params.get("url");
								csUploadImageCallback(sessionId, true, path , url, msg);
							}
							else {
								csUploadImageCallback(sessionId, false, path , "", msg);
							}
							
						}
					});
	            }
	        });
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The payload carries sessionId, succeed, imagePath, url and msg. It becomes "" if building
	 * the JSON fails, and the message is sent either way.
	 */
	void csUploadImageCallback(int sessionId, boolean succeed, String imagePath, String url, String msg) {
		String data = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("sessionId", sessionId);
			obj.put("succeed", succeed);
			obj.put("imagePath", imagePath);
			obj.put("url", url);
			obj.put("msg", msg);
			
			data = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GO_NAME, "UploadImageCallback", data);
	}

	/**
	 * A two-step flow: the SDK picker returns a chosen path, then clipImageWithRect crops it to
	 * the requested aspect (default 1:1) into outputPath. Unity hears once, through
	 * PickImageFromLocalCallback, either on picker failure or after the crop. Unlike most methods
	 * here, the picker call is made directly rather than posted.
	 */
	public void pickImageFromLocal(String conf) {
		try {
			JSONObject obj = new JSONObject(conf);
			final int aspectW = obj.optInt("aspectW", 1);
			final int aspectH = obj.optInt("aspectH", 1);
			final String outputPath = obj.optString("outputPath", "");
			// The picker gets an empty parameter set; the caller's outputPath comes into play only
			// at the crop step.
			SsjjFNParams params = new SsjjFNParams();
			SsjjFNSDK.getInstance().invoke(_activity, "pickImageFromLocal", params, new SsjjFNListener() {

				@Override
				public void onCallback(int code, String msg, SsjjFNParams retParams) {
					String csCallbackName = "PickImageFromLocalCallback";
					if(code == 0) {
						String selectedImagePath = retParams.get("outputPath");
						clipImageWithRect(selectedImagePath, outputPath, aspectW, aspectH, csCallbackName);
					}
					else {
						csPickImageCallback(csCallbackName, false, "");
					}		
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			UnityLogModel.instance().log("parse json error in pickImageFromLocal");
		}
	}

	/**
	 * Aspect values go to the SDK as strings, e.g. 16 and 9 become "16" and "9". The callback name
	 * is passed through, so the local and camera flows share this crop step but reach different
	 * Unity methods.
	 */
	protected void clipImageWithRect(String srcPath, String destPath, int aspectW, int aspectH, final String csCallbackFuncName) {
		SsjjFNParams params = new SsjjFNParams();
		params.add("inputPath", srcPath);
		params.add("outputPath", destPath);
		params.add("aspectW", "" + aspectW);
		params.add("aspectH", "" + aspectH);
		SsjjFNSDK.getInstance().invoke(_activity, "pickImageFromCrop", params, new SsjjFNListener() {

			@Override
			public void onCallback(int code, String msg, SsjjFNParams retParams) {
				if(code == 0) {
					// On success the reported path is the "outputPath" the SDK returns, which
					// Unity receives as destPath.
					String retPath = retParams.get("outputPath");
					csPickImageCallback(csCallbackFuncName, true, retPath);
				}
				else {
					csPickImageCallback(csCallbackFuncName, false, "");
				}		
			}
		});
	}
	
	/**
	 * Sends succeed and destPath as JSON to whichever Unity method funcName names; failures carry
	 * an empty destPath.
	 */
	void csPickImageCallback(String funcName, boolean succeed, String destPath) {
		String data = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("succeed", succeed);
			obj.put("destPath", destPath);
			data = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GO_NAME, funcName, data);
	}
	
	/**
	 * Unlike the local picker, this checks support first; when the function is unsupported it only
	 * logs, and Unity gets no callback.
	 */
	public void pickImageFromCamera(String jsonStr) {
		try {
			String funcName = "pickImageFromCamera";
			if(!SsjjFNSDK.getInstance().isSurportFunc(funcName)) {
				UnityLogModel.instance().log("FNSDK not support func:" + funcName);
			}
			else {
				UnityLogModel.instance().log("call func:" + funcName);
				JSONObject obj = new JSONObject(jsonStr);
				final int aspectW = obj.optInt("aspectW", 1);
				final int aspectH = obj.optInt("aspectH", 1);
				final String outputPath = obj.optString("outputPath", "");
				SsjjFNParams params = new SsjjFNParams();
				// The same outputPath goes to the camera step here and to the crop step in
				// clipImageWithRect.
				params.add("outputPath", outputPath);
				SsjjFNSDK.getInstance().invoke(_activity, funcName, params, new SsjjFNListener() {

					@Override
					public void onCallback(int code, String msg, SsjjFNParams retParams) {
						String csCallbackName = "PickImageFromCameraCallback";
						if(code == 0) {
							String selectedImagePath = retParams.get("outputPath");
							// The crop reports through PickImageFromCameraCallback, so both the
							// capture-failure message and the crop result reach the same Unity
							// method.
							clipImageWithRect(selectedImagePath, outputPath, aspectW, aspectH, csCallbackName);
						}
						else {
							csPickImageCallback(csCallbackName, false, "");
						}		
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			UnityLogModel.instance().log("parse json error in pickImageFromCamera");
		}
	}
}

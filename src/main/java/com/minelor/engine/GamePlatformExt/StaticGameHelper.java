/*
 * Turns calls coming from native code into Android Handler messages, and declares the native
 * callbacks that carry results back. Each jni method posts one message to the handler stored by
 * setGameHnadler. Its what field is one of the MSG_ constants, and any payload goes in obj or
 * arg1; the handling of these messages lives with that handler. Every send goes through
 * mGameHandler, so setGameHnadler must run before any jni method or AsyncIplatformExtInitOK, or
 * the send throws NullPointerException.
 */
package com.minelor.engine.GamePlatformExt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticGameHelper {
    private static final String TAG = "PlatformExt.StaticGameHelper";

	/**
	 * Shared by all the static methods; the last handler set receives every later message.
	 */
	private static Handler mGameHandler = null;

	public static void setGameHnadler(Handler handler) {
		mGameHandler = handler;
	}
	
	public static void AsyncIplatformExtInitOK()
	{
		mGameHandler.sendEmptyMessage(MAG_ASYNC_IPLATFORM_INITOK);
	}

	public static void SendMsg(Message msg) {
		mGameHandler.sendMessage(msg);
	}

	public static void SendEmptyMsg(int id) {
		mGameHandler.sendEmptyMessage(id);
	}

	/**
	 * Values for Message.what. The jni methods below post these ids, and the receiving handler
	 * tells requests apart by them.
	 */
	public static final int MSG_GAMECENTER = 2020;
	public static final int MSG_SHARE = 2030;
	public static final int MSG_ACHIEVEMENT_UNLOCK = 2050;
	public static final int MSG_ACHIEVEMENT_SHOW = 2051;
	public static final int MSG_LEADERBOARD_SUBMIT = 2060;
	public static final int MSG_LEADERBOARD_SHOW = 2061;
	public static final int MSG_RECORDGAMEINFO = 2005;
	public static final int MSG_EXIT = 2090;
	public static final int MSG_LOGIN = 2001; // 登录
	public static final int MSG_LOGOUT = 2002; // 登出
	public static final int MSG_CHARGE = 2010; // 充值
	public static final int MSG_CHARGE_FINISH = 2011; // 充值完成
	public static final int MSG_REQUEST_UNFINISHCHARGE = 2015;
	public static final int MSG_PRODUCT_PRICE = 2012;//产品价格
	
	public static final int MAG_ASYNC_IPLATFORM_INITOK = 2100;//异步加载IPlatReturn

	public static void jniLogin() {
	    Log.e(TAG,"jniLogin");
		mGameHandler.sendEmptyMessage(MSG_LOGIN);
	}

	public static void jniLogout() {
		mGameHandler.sendEmptyMessage(MSG_LOGOUT);
	}

	/**
	 * json is an object such as {"sku":"a","QuickCharge":true}. A missing or null QuickCharge means
	 * false. On a parse error the message is still sent with whatever was filled, e.g. a null sku.
	 */
	public static void jniCharge(String json) {
	    Log.e(TAG,"chargeInfo=" + json);
		Message msg = Message.obtain();
		msg.what = MSG_CHARGE;
		ChargeInfo chargeinfo = new ChargeInfo();
		try {
			JSONObject jsobj = new JSONObject(json);
			chargeinfo.sku = jsobj.getString("sku"); // 价格档位标识（Key)
			if ( jsobj.isNull("QuickCharge") )
			    chargeinfo.isQuickCharge = false;
			else
			    chargeinfo.isQuickCharge = jsobj.getBoolean("QuickCharge");

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		msg.obj = chargeinfo;
		mGameHandler.sendMessage(msg);
	}

    /**
     * Only is_succeeded is read: {"is_succeeded":true} gives true. If the JSON is malformed or the
     * key is missing, getBoolean throws and isSucess stays false, but the message is still sent.
     */
    public static void jniChargeFinish(String json) {
        Message msg = new Message();
        ChargeFinishInfo chargeinfo = new ChargeFinishInfo();
        msg.what = MSG_CHARGE_FINISH;
        try {
            JSONObject jsobj = new JSONObject(json);
			chargeinfo.isSucess = jsobj.getBoolean("is_succeeded");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        msg.obj = chargeinfo;
        mGameHandler.sendMessage(msg);
    }
    
    /**
     * The product id list goes into obj unparsed, so its format is up to the receiver.
     */
    public static void jniGetProductPrice(String pidlist){
        Log.i(TAG,"jniGetProductPrice: pidlist" + pidlist);
        Message msg = new Message();
        msg.what = MSG_PRODUCT_PRICE;
        msg.obj = pidlist;
        mGameHandler.sendMessage(msg);
    }

	public static void jniExit() {
		mGameHandler.sendEmptyMessage(MSG_EXIT);
	}

	public static void jniUnlockAchievement(String sID) {
		Message msg = new Message();
		msg.what = MSG_ACHIEVEMENT_UNLOCK;
		msg.obj = sID;
		mGameHandler.sendMessage(msg);
	}

	/**
	 * The score travels in arg1 and the leaderboard id in obj.
	 */
	public static void jniSubmitLeaderBoardScore(String sID, int nScore) {
		Message msg = new Message();
		msg.what = MSG_LEADERBOARD_SUBMIT;
		msg.arg1 = nScore;
		msg.obj = sID;
		mGameHandler.sendMessage(msg);
	}

	public static void jniShowLeaderBoard() {
		mGameHandler.sendEmptyMessage(MSG_LEADERBOARD_SHOW);
	}

	public static void jniShowAchievement() {
		mGameHandler.sendEmptyMessage(MSG_ACHIEVEMENT_SHOW);
	}

	public static void jniReportGameInfo(String sID) {
		Message msg = Message.obtain();
		msg.what = MSG_RECORDGAMEINFO;
		msg.obj = sID;
		mGameHandler.sendMessage(msg);
	}
    
    public static void jniRequestUnfinishedReceipt(){
        mGameHandler.sendEmptyMessage(MSG_REQUEST_UNFINISHCHARGE);
    }

	public static void jniGameCentre(int op) {
	}

	public static void jniShare(int bControl, String sTitle, String sDescribe) {
	}
	
    /**
     * These are declared native, so their bodies are in the loaded native library. Java code calls
     * them to hand results and settings to the engine.
     */
    public static native void nativeLoginEnd(String result);

    public static native void nativeLogoutEnd();

    public static native void nativeChargeEnd(String result);

    public static native void nativeShareEnd(Boolean result);

    public static native void nativeSetConfigure(String key, String value);

    public static native void nativeSetAchievementsupport(int report_flag);

    public static native void nativeSetLeaderBoardsupport(int report_flag);

    public static native void nativeSetProductPrice(String result);
}

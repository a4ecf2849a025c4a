/*
 * Provides a default platform layer that a platform-specific subclass can replace. getInstance
 * builds one shared instance, preferring the class loaded by name and falling back to this base
 * class. The base class's actions only log that they are unsupported or do nothing. The current
 * activity and game callback are static, so init and onStart update them for every instance.
 */
package com.minelor.engine.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class PlatformExtInterface {
	static final String TAG = "PlatformInterface";
	protected static Activity mActivity = null;

	protected static PlatformExtGameInterface mGameInterface = null;

	private static PlatformExtInterface me = null;

	/**
	 * Created on the first call. If the named class is absent, cannot be instantiated, or is not a
	 * PlatformExtInterface subclass, the exception is caught and this base class is used instead.
	 */
	public static PlatformExtInterface getInstance() {
		if (me == null) {
			try {
				me = (PlatformExtInterface) Class.forName("com.minelor.GamePlatformExt.PlatformExtEntity").newInstance();
			} catch (Exception e) {
				me = new PlatformExtInterface();
			}
		}
		return me;
	}

	public boolean init(Map<String, String> map, Activity activity) {
		mActivity = activity;
		return true;
	}

	/**
	 * Both fields are replaced whenever the passed objects differ, so the latest activity and
	 * callback win.
	 */
	public void onStart(Activity currentActivity, PlatformExtGameInterface gameInterface) {
		if (mActivity != currentActivity) {
			mActivity = currentActivity;
		}
		if (mGameInterface != gameInterface) {
			mGameInterface = gameInterface;
		}
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void Login() {
		Log.e(TAG, "login no support");
	}

	public void Loginout() {
		Log.e(TAG, "logout no support");
	}

	public void Charge(ChargeInfo chargeinfo) {
		Log.e(TAG, "Charge no support");
	}
	
	public void ChargeFinish(ChargeFinishInfo info){
		
	}

	public void ExtiGame() {
		Log.e(TAG, "Exit no support");
	}

	public void UnlockAchievement(String sID) {
		Log.e(TAG, "UnlockAchievement no support");
	}

	public void ShowAchievement() {
		Log.e(TAG, "ShowAchievement no support");
	}

	public void SubmitLeaderBoard(String sID, int score) {
		Log.e(TAG, "SubmitLeaderBoard no support");
	}

	public void ShowLeaderBoard() {
		Log.e(TAG, "ShowLeaderBoard no support");
	}

	public void RecordGameInfo(String sID) {
		Log.e(TAG, "Default Record,do nothing!");
		Log.e(TAG, sID);
	}

	public void RequestUnfinishedCharge() {
	}
	
	public void RequestProductPrice(String pidList){
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	/**
	 * Returns a fixed folder name unless a subclass overrides it.
	 */
	public String getSDCardSubPath() {
		return "galaxylegend";
	}
	
	public String getUMChannel(){		
		return null;		
	}
}

/*
 * Hosts the engine: onCreate publishes the instance and a main-thread handler as statics for the
 * helpers, loads the native library and lays out a hidden GL view, and restCreateOperation starts
 * the helpers once every permission is granted. executeStartGame either starts at once or waits
 * for the game-data unpack to post 1003, and only then does startGame show the view. Messages
 * posted on gameHandler (the unpack's progress and StaticGameHelper's requests) reach
 * handleGameMessage and go to PlatformExtInterface; answers come back through the CallNative
 * methods, which hop to the engine's thread. A purchase runs BuyItem, GetListCallback,
 * LaunchPurchase, then BuyCallback, which hands the receipt to StoreUtils.
 */
package com.minelor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.FCM.FCMMessagingService;
import com.minelor.engine.AiShift.AiShiftInterface;
import com.minelor.engine.GamePlatformExt.ChargeFinishInfo;
import com.minelor.engine.GamePlatformExt.ChargeInfo;
import com.minelor.engine.GamePlatformExt.PlatformExtGameInterface;
import com.minelor.engine.GamePlatformExt.PlatformExtInterface;
import com.minelor.engine.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.bugly.BuglyInterface;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PlatformChannel;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.gl.GL2JNIView;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.sdk.CommonMarketSDKUtils;
import com.minelor.engine.utils.sdk.NetworkAccelerationManager;
import com.minelor.engine.utils.store.StoreUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.facebook.FacebookInterface;
import com.minelor.googleplay.GameAppInfo;
import com.minelor.platformsdk.EventTracker;
import com.minelor.store.PFPay;
import com.minelor.store.billing.google.GooglePayApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's activity: holds the GL view the engine draws in, starts the helpers the engine calls,
 * and hands the platform layer's messages on.
 */
public abstract class GameActivity extends Activity implements PlatformExtGameInterface {
	private static final String TAG = "GameActivity";
	/** The connectivity probes' addresses; runs on a test machine set them to that machine. */
	private static final String GOOGLE_PROBE_URL = System.getProperty("seagame.probe.google", "https://www.google.com");
	private static final String GATEWAY_PROBE_URL = System.getProperty("seagame.probe.gateway", "https://gateway.example");

	/**
	 * Set to the newest instance at the very start of onCreate; CommonUtils and the other static
	 * helpers reach the activity only through it, so none of them may run before that.
	 */
	public static GameActivity gameActivity = null;
	/**
	 * Built on the main looper, so whatever thread posts to it, handleGameMessage runs on the UI
	 * thread.
	 */
	public static Handler gameHandler = null;
	public static String APP_NAME = "";
	public static String Game_Name = "";
	/** Connectivity probe results, see httpTask. */
	public static int googleStatus = 0;
	public static int gatewayStatus = 0;
	public static boolean UDIDInit = false;
	public static String pushToken = "";
	/** This build is the Google Play one. */
	public static final boolean Android_GP = true;

	/**
	 * True from onPause until the next onResume.
	 */
	public boolean isEnterBackground = false;
	/** Product id -> localized price. */
	public HashMap<String, String> mHashMap = new HashMap<String, String>();
	/** The product BuyItem waits to buy until its details come. */
	private String mBuyingProduct = null;
	/** Stays null unless Unity runs the engine. */
	public UnityGLThread uGLThread = null;
	public GL2JNIView mGLView = null;
	private RelativeLayout mGameLayout = null;
	/**
	 * Lets startGame do its work once, even if a 1003 arrives after a direct start.
	 */
	private boolean isGameStarted = false;

	/**
	 * The statics are set first because isAllGranted and every helper started below reach the
	 * activity through gameActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		gameHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleGameMessage(msg);
			}
		};
		// Must come before any native method is called; until the library is loaded such calls
		// throw UnsatisfiedLinkError.
		System.loadLibrary("game");

		mGameLayout = new RelativeLayout(this);
		mGLView = new GL2JNIView(this, false);
		// The surface, and with it the engine, comes up once the game starts.
		mGLView.setVisibility(View.INVISIBLE);
		mGameLayout.addView(mGLView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(mGameLayout);

		// Runs whether or not the permissions are granted, unlike everything in
		// restCreateOperation.
		CommonMarketSDKUtils.onCreate(this);
		// With a permission missing nothing below starts here; restCreateOperation must be called
		// once the request is granted, else the helpers, billing and probes never come up.
		if (CommonUtils.isAllGranted()) {
			restCreateOperation();
		}
	}

	public RelativeLayout getGameLayout() {
		return mGameLayout;
	}

	/**
	 * The part of the start that needs the permissions.
	 */
	public void restCreateOperation() {
		DeviceInfo.init();
		VideoEngine.init();
		DataUtils.initGameSettings();
		// From here StaticGameHelper holds gameHandler, the handler whose messages
		// handleGameMessage serves.
		StaticGameHelper.setGameHnadler(gameHandler);
		BuglyInterface.init();
		AiShiftInterface.init();
		ExtHttpConnection.init();
		StoreUtils.init();
		NotificationUtils.init();
		EventTracker.onCreate(this);
		PFPay.initialize(this);
		GameAppInfo.setMainActivity(this);
		FacebookInterface.initFacebookSdk();
		// The game id resource is parsed as an int, so a non-numeric value throws
		// NumberFormatException here; acceleration starts only when init returns true, and
		// mAccelerationListener later tells the engine.
		if (NetworkAccelerationManager.getInstance().init(this, mAccelerationListener, Integer.parseInt(getString(R.string.dalvolin_game_id)),
				CommonMarketSDKUtils.DALVOLIN_GUID, getString(R.string.dalvolin_game_key), "")) {
			NetworkAccelerationManager.getInstance().startNetworkAcceleration();
		}
		if (GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android)) {
			// The listener is set before Initialize so callbacks from the setup, including
			// InitCallback's billing flag, have somewhere to go.
			GooglePayApi.SetMainActivity(this);
			GooglePayApi.SetGooglePayApiListener(mPayListener);
			GooglePayApi.Initialize();
		}
		// Android_GP is a constant true, so only the FCM branch runs in this build.
		if (Android_GP) {
			FCMMessagingService.sendTokenToServer(this);
		} else {
			GCMUtils.registerGCMService(this);
		}

		httpTask googleTask = new httpTask();
		googleTask.setUrl(GOOGLE_PROBE_URL, "Google");
		googleTask.execute();
		httpTask gatewayTask = new httpTask();
		gatewayTask.setUrl(GATEWAY_PROBE_URL, "GateWay");
		gatewayTask.execute();
	}

	/**
	 * Unpacks the game data from the assets first when it is bundled and this app version is newer
	 * than the unpacked one; the start goes on when that ends (message 1003).
	 */
	public void executeStartGame(boolean checkGameData) {
		DebugUtil.LogInfo(TAG, "executeStartGame");
		// All three must hold to unpack; executeStartGame(false), or a build without minelor.zip
		// in its assets, goes straight to startGame.
		if (checkGameData && CommonUtils.bundleInAsset() && DataUtils.isAppVersionExpired()) {
			DataUtils.unzipGameData();
		} else {
			startGame();
		}
	}

	private void startGame() {
		if (isGameStarted) {
			return;
		}
		isGameStarted = true;
		DebugUtil.LogInfo(TAG, "startGame");
		mGLView.setVisibility(View.VISIBLE);
	}

	protected void handleGameMessage(Message msg) {
		PlatformExtInterface platform = PlatformExtInterface.getInstance();
		// Codes 1000 to 1003 report the unpack's start, failure, progress (arg1, in percent) and
		// end; only 1003 changes state. Codes not listed are dropped.
		switch (msg.what) {
			case 1000:
				DebugUtil.LogInfo(TAG, "unzip game data begins");
				break;
			case 1001:
				DebugUtil.LogErr(TAG, "unzip game data failed");
				break;
			case 1002:
				DebugUtil.LogDebug(TAG, "unzip game data: " + msg.arg1 + "%");
				break;
			case 1003:
				DebugUtil.LogInfo(TAG, "unzip game data done");
				startGame();
				break;
			case StaticGameHelper.MSG_LOGIN:
				platform.Login();
				break;
			case StaticGameHelper.MSG_LOGOUT:
				platform.Loginout();
				break;
			case StaticGameHelper.MSG_CHARGE:
				platform.Charge((ChargeInfo) msg.obj);
				break;
			case StaticGameHelper.MSG_CHARGE_FINISH:
				platform.ChargeFinish((ChargeFinishInfo) msg.obj);
				break;
			case StaticGameHelper.MSG_PRODUCT_PRICE:
				// The platform gets the whole comma list; Google Play gets it split, so "a,b"
				// becomes ["a","b"] with no trimming and "a, b" asks for " b". The answer lands in
				// GetListCallback, which forwards the raw list to the engine when no purchase is
				// waiting.
				platform.RequestProductPrice((String) msg.obj);
				if (GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android)) {
					GooglePayApi.GetProductList(Arrays.asList(((String) msg.obj).split(",")));
				}
				break;
			case StaticGameHelper.MSG_EXIT:
				platform.ExtiGame();
				break;
			case StaticGameHelper.MSG_ACHIEVEMENT_UNLOCK:
				platform.UnlockAchievement((String) msg.obj);
				break;
			case StaticGameHelper.MSG_ACHIEVEMENT_SHOW:
				platform.ShowAchievement();
				break;
			case StaticGameHelper.MSG_LEADERBOARD_SUBMIT:
				// The leaderboard id travels in obj and the score in arg1, so scores are limited
				// to int.
				platform.SubmitLeaderBoard((String) msg.obj, msg.arg1);
				break;
			case StaticGameHelper.MSG_LEADERBOARD_SHOW:
				platform.ShowLeaderBoard();
				break;
			case StaticGameHelper.MSG_RECORDGAMEINFO:
				platform.RecordGameInfo((String) msg.obj);
				break;
			case StaticGameHelper.MSG_REQUEST_UNFINISHCHARGE:
				platform.RequestUnfinishedCharge();
				break;
			default:
				break;
		}
	}

	/** Hands the push token on to analytics. */
	public void SetPushToken() {
		EventTracker.setPushToken(pushToken);
	}

	/** SoCailUtils' Facebook login. */
	public void FaceBookLogin() {
		FacebookInterface.login();
	}

	/** SoCailUtils' Facebook logout. */
	public void CloseSession() {
		FacebookInterface.logout();
	}

	/** Keeps DeviceInfo.DumpEnergy at the battery level, from 0.0 to 1.0. */
	public void registBattleChangeReceiver() {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (level >= 0 && scale > 0) {
					DeviceInfo.DumpEnergy = String.valueOf(level / (float) scale);
				}
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/** Tells the engine that the network acceleration is ready. */
	private final NetworkAccelerationManager.NetworkAccelerationStatusListener mAccelerationListener = new NetworkAccelerationManager.NetworkAccelerationStatusListener() {
		public void networkAccelerationReady() {
			// runOnGLThread moves the native event onto the engine's thread, whatever thread the
			// manager calls back on.
			CommonUtils.runOnGLThread(new Runnable() {
				public void run() {
					CommonUtils.onCustomEngineEvent("networkAccelerationReady", "");
				}
			});
		}
	};

	/** Hands Google Play billing's results on: setup to GameConfig, prices to mHashMap, purchases to the engine. */
	private final GooglePayApi.GooglePayApiListener mPayListener = new GooglePayApi.GooglePayApiListener() {
		public void InitCallback(boolean isSuccess, String responseMessage) {
			GameConfig.setSupportGoogleBilling(isSuccess);
		}

		public void GetListCallback(boolean isSuccess, String responseMessage, String prodList) {
			try {
				// An empty list parses as "[]"; an entry without productId or price throws, ending
				// the loop with the earlier entries kept.
				JSONArray products = new JSONArray(prodList.isEmpty() ? "[]" : prodList);
				for (int i = 0; i < products.length(); i++) {
					JSONObject product = products.getJSONObject(i);
					mHashMap.put(product.getString("productId"), product.getString("price"));
				}
			} catch (JSONException e) {
				DebugUtil.LogException(TAG, e);
			}
			// A pending BuyItem takes this answer for itself: the purchase launches and the engine
			// gets no price update; clearing the field lets the next list reach the engine.
			if (mBuyingProduct != null) {
				GooglePayApi.LaunchPurchase(mBuyingProduct, null, null);
				mBuyingProduct = null;
			} else {
				CallNativeProductPriceEnd(prodList);
			}
		}

		public void BuyCallback(final boolean isSuccess, final String responseMessage, final String details, final String signature) {
			CommonUtils.runOnGLThread(new Runnable() {
				public void run() {
					if (!isSuccess) {
						// Any failure but a user cancel passes true. USER_CANCELED is 1, so
						// "1:..." passes false while "7:..." passes true.
						StoreUtils.transactionFailed(!responseMessage.startsWith(BillingClient.BillingResponseCode.USER_CANCELED + ":"));
						return;
					}
					try {
						// details is the purchase JSON and its purchaseToken goes along with the
						// signature; if details does not parse, the error is only logged and
						// neither verifyPurchase nor transactionFailed runs.
						StoreUtils.verifyPurchase(details, signature, new JSONObject(details).getString("purchaseToken"));
					} catch (JSONException e) {
						DebugUtil.LogException(TAG, e);
					}
				}
			});
		}
	};

	/** Buys product; GooglePayApi needs its details first, so the purchase starts when they come. */
	public void BuyItem(String product) {
		mBuyingProduct = product;
		GooglePayApi.GetProductList(Arrays.asList(product));
	}

	/** Replays the purchases that were paid but not finished. */
	public void queryItem() {
		GooglePayApi.QueryPurchase();
	}

	/** The engine confirmed the purchase it verified; GooglePayApi consumed it when it came. */
	public void ComfirOrder() {
		DebugUtil.LogInfo(TAG, "ComfirOrder");
	}

	public abstract String getProjectID();

	public abstract String getSharedPreferenceName();

	public abstract void ForceRestartGame();

	@Override
	protected void onStart() {
		super.onStart();
		CommonMarketSDKUtils.onStart(this);
		EventTracker.onStart();
		PlatformExtInterface.getInstance().onStart(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isEnterBackground = false;
		// Local pushes are scheduled only while the game is away: stopping the service here drops
		// its pending posts in LocalNotificationService.onDestroy, and onPause starts it again.
		NotificationUtils.stopLocalPushService();
		CommonMarketSDKUtils.onResume(this);
		NetworkAccelerationManager.getInstance().onResume();
		EventTracker.onResume();
		PlatformExtInterface.getInstance().onResume();
		mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isEnterBackground = true;
		NotificationUtils.startLocalPushService();
		CommonMarketSDKUtils.onPause(this);
		NetworkAccelerationManager.getInstance().onPause();
		EventTracker.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonMarketSDKUtils.onStop(this);
		EventTracker.onStop();
		PlatformExtInterface.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// Everything is purged before super.onDestroy, while the activity is still whole.
		BuglyInterface.purge();
		AiShiftInterface.purge();
		VideoEngine.purge();
		ExtHttpConnection.purge();
		StoreUtils.purge();
		NotificationUtils.purge();
		GCMUtils.purge();
		CommonMarketSDKUtils.purge(this);
		NetworkAccelerationManager.getInstance().stopNetworkAcceleration();
		EventTracker.onDestroy();
		PlatformExtInterface.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Reached through showDialog(id): 6 says billing is unsupported, 8 and 9 show the
		// gcm_account_missing and gcm_authentication_failed texts; other ids go to the default,
		// which gives null.
		switch (id) {
			case 6:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_billing_not_supported)
						.setMessage(R.string.dialog_message_billing_not_supported)
						.setPositiveButton(android.R.string.ok, null)
						.create();
			case 8:
				return NotificationUtils.createAlertDialog(this, getString(R.string.gcm_account_missing), null);
			case 9:
				return NotificationUtils.createAlertDialog(this, getString(R.string.gcm_authentication_failed), null);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to all four receivers in this order; CommonUtils, for one, ignores all
		// but REQUEST_TAKE_PHOTO.
		super.onActivityResult(requestCode, resultCode, data);
		EventTracker.onActivityResult(requestCode, resultCode, data);
		CommonUtils.onActivityResult(requestCode, resultCode, data);
		PlatformExtInterface.getInstance().onActivityResult(requestCode, resultCode, data);
		FacebookInterface.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CommonMarketSDKUtils.onNewIntent(this, intent);
	}

	@Override
	public void onBackPressed() {
		// The default back action runs only when the market SDK reports it did not take the press.
		if (!CommonMarketSDKUtils.onBackPressed(this)) {
			super.onBackPressed();
		}
	}

	/**
	 * The CallNative methods may be called from any thread; each queues its native call on the
	 * engine's thread, passing obj's toString and keeping null as null.
	 */
	@Override
	public void CallNativeLoginEnd(final Object obj) {
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				StaticGameHelper.nativeLoginEnd(obj == null ? null : obj.toString());
			}
		});
	}

	@Override
	public void CallNativeLogoutEnd() {
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				StaticGameHelper.nativeLogoutEnd();
			}
		});
	}

	@Override
	public void CallNativeChargeEnd(final Object obj) {
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				StaticGameHelper.nativeChargeEnd(obj == null ? null : obj.toString());
			}
		});
	}

	@Override
	public void CallNativeProductPriceEnd(final String info) {
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				StaticGameHelper.nativeSetProductPrice(info);
			}
		});
	}

	@Override
	public void CallNativeShareEnd(final boolean result) {
		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				StaticGameHelper.nativeShareEnd(result);
			}
		});
	}
}

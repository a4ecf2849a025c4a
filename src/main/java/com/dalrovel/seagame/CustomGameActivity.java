/*
 * Sets up the game's Android entry activity around the engine base class. onCreate writes path
 * strings, the OBB file location and SDK keys into shared static engine fields, adjusts the
 * window, and then calls super.onCreate. The rest of startup (CA bundle copy, crash reporting,
 * chat SDK, OBB check, first-install marker) is in onCreateRest. onCreateRest runs at once when
 * CommonUtils reports every permission granted, or later from the permission callback for request
 * code 1. Request codes 2 and 3 gate photo capture and an engine callback, and the activity can
 * also restart its own task.
 */
package com.dalrovel.seagame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.minelor.engine.GameActivity;
import com.minelor.engine.flurry.FlurryEvent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.sdk.CommonMarketSDKUtils;
import com.minelor.engine.utils.sdk.MobileAppTrackerManager;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.firebase.FirebaseInterface;
import com.minelor.platformsdk.EventTracker;
import com.minelor.seagame.gplay.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomGameActivity extends GameActivity {
	private static final String TAG = "CustomGameActivity";

	private Bundle instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so onCreateRest can get the same saved state when it runs later from the permission
		// callback, after onCreate has returned.
		instance = savedInstanceState;
		gameActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These static values are assigned before super.onCreate, so they already hold them if the
		// base class reads them during its own startup.
		APP_NAME = this.getString(R.string.app_name);
		Game_Name = this.getString(R.string.game_name);
		DeviceInfo.APP_SUB_PATH = "/minelor/" + this.getPackageName() + "/AppOriginalData";
		DeviceInfo.DOC_SUB_PATH = "/minelor/" + this.getPackageName() + "/Documents";
		DeviceInfo.CACHES_SUB_PATH = "/minelor/" + this.getPackageName() + "/Documents";

		try {
			// For versionCode 42 and package p this gives <external
			// storage>/Android/obb/p/main.42.p.obb. If the storage lookup fails, customGetObbDir
			// returns an empty string and the path becomes /main.42.p.obb.
			DeviceInfo.OBB_FILE_PATH = customGetObbDir(this) + "/" + customGetOBBFileName(this);
		} catch (Exception e) {
			//Do Nothing
		}

		CommonMarketSDKUtils.FLURRY_API_KEY = this.getString(R.string.Flurry_api_key);
		CommonMarketSDKUtils.UMENG_API_KEY = this.getString(R.string.Umeng_api_key);
		CommonMarketSDKUtils.ADVERTISER_ID = this.getString(R.string.mat_advertiser_id);
		CommonMarketSDKUtils.CONVERSION_KEY = this.getString(R.string.mat_conversion_key);
		CommonMarketSDKUtils.DALVOLIN_GUID = this.getString(R.string.dalvolin_guid);
		// full screen mode
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    // Remember that you should never show the action bar if the
		    // status bar is hidden, so hide that too if necessary.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Only on API 19 and later does the window drop the status bar and hide the navigation
			// bar; older versions keep the default window chrome.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
		super.onCreate(savedInstanceState);
		
		// If not every permission is granted yet, onCreateRest is put off until
		// onRequestPermissionsResult receives request code 1.
		if (CommonUtils.isAllGranted()) {
			onCreateRest(instance);
		}
		
		FirebaseInterface.setMainActivity(this);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 finishes startup in this order: init the tracker with the keys stored in
        // onCreate, run restCreateOperation, run onCreateRest, then call reEngagement. Unlike
        // codes 2 and 3, this branch does not look at grantResults.
        if (requestCode == 1) {
            	CommonMarketSDKUtils.initMobileAppTrackerManager(this, CommonMarketSDKUtils.ADVERTISER_ID, CommonMarketSDKUtils.CONVERSION_KEY);
    			restCreateOperation();
                onCreateRest(instance);
                MobileAppTrackerManager.getInstance().reEngagement();
        } else if (requestCode == 2) {
            boolean isAllGranted = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            // The length check is needed because an empty grantResults, as for a cancelled
            // request, passes the loop with isAllGranted still true.
            if (isAllGranted && grantResults.length > 0) {
                CommonUtils.beginTakePhoto();
            } else {
                if (!isFinishing()) {
                    // No toast is shown while the activity is finishing.
                    Toast.makeText(this, R.string.go_to_open_permission, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 3) {
            boolean isAllGranted = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted && grantResults.length > 0) {
            	// On full grant the engine is notified through the "grantAccountCallback" event
            	// with an empty argument.
            	CommonUtils.onCustomEngineEvent("grantAccountCallback", "");
            } else {
                if (!isFinishing()) {
                    Toast.makeText(this, R.string.go_to_open_permission, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

	public void onCreateRest(Bundle savedInstanceState) {

		extractCurlCABundle();
		InitHelpshift();
		InitTencentBugly();
		InitAiHelpShift(savedInstanceState);

		// check whether there is obb file
		this.checkObbFile("Obb_Is_Not_Exisit", DeviceInfo.OBB_FILE_PATH);

		// Starts as true, so a failed existence check counts as a first install.
		boolean makeFirstInstall = true;
		try {
			File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/makeFirstInstall.txt");
			makeFirstInstall = !file.exists();
		} catch (Exception e) {
			//Do Nothing
		}

		if (makeFirstInstall) {
			try {
				// The empty marker file makes later launches skip this block. If writing it fails,
				// deleteExistingAssetFile still runs now and runs again on the next launch.
				getApplicationContext().openFileOutput("makeFirstInstall.txt", Context.MODE_PRIVATE).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataUtils.deleteExistingAssetFile(true);
		}
	}

	private void InitTencentBugly(){
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
		// In onCrashHandleStart the callback also sends a "Crash" event with the device UDID
		// through EventTracker. The returned map holds the key/value pairs attached to the crash
		// report.
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

			@Override
			public Map<String, String> onCrashHandleStart(int crashType, String errorType,
														  String errorMessage, String errorStack) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

				map.put("Key", "Value");

				HashMap<String, Object> args = new HashMap<>();
				args.put("UDID", DeviceInfo.getUdid());
				EventTracker.trackEvent("Crash", args);

				return map;
			}

			@Override
			public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
														   String errorMessage, String errorStack) {
				try {
					// Java always supports UTF-8, so the null return in the catch is not reached
					// in practice.
					return "Extra data.".getBytes("UTF-8");
				} catch (Exception e) {
					return null;
				}
			}
		});
		strategy.setAppChannel("GP");

		String appIdToUse = this.getString(R.string.BuglyAppId);
		// In non-production track mode, crashes go to the test app id instead.
		if (!CommonUtils.useProductionTrackMode()) {
			appIdToUse = this.getString(R.string.BuglyTestAppId);
		}

		// The false argument is the debug-mode flag of initCrashReport.
		CrashReport.initCrashReport(getApplicationContext(), appIdToUse, false, strategy);
	}

	private void InitHelpshift() {
	}

	private void InitAiHelpShift(Bundle savedInstanceState) {
		try {
			// Exceptions from the chat SDK init are printed and swallowed, so startup goes on
			// without it.
			ELvaChatServiceSdk.init(CustomGameActivity.this, "YOUR_AIHELP_APP_KEY", "account@support.example", "YOUR_AIHELP_APP_ID");
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private String customGetObbDir(Context context) {
		String obbPath = "";

		try {
			// Returns an empty string if the canonical external storage path cannot be resolved.
			obbPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath() + "/Android/obb/" + context.getPackageName();
		} catch (Exception e) {
			//Do Nothing
		}

		return obbPath;
	}

	private void checkObbFile(String tag, String obbPath) {
		File obbFile = new File(obbPath);
		// The event is sent only when the OBB file is missing and the bundle is not shipped in the
		// assets. The tag is the event name and the path is the "ObbPath" parameter.
		if (!obbFile.exists() && !CommonUtils.bundleInAsset()) {
			FlurryEvent flurryEvent = new FlurryEvent();
			flurryEvent.addEvent("ObbPath", obbPath);
			flurryEvent.sendEvent(tag);
		}
	}

	private String customGetOBBFileName(Context context) {
		String prefix = "main";
		// getAppVersionCode returns -1 on failure, which yields a name such as main.-1.p.obb.
		String versionCode = "." + getAppVersionCode(context);
		String packageName = "." + context.getPackageName();
		String obbFileName = prefix + versionCode + packageName + ".obb";

		return obbFileName;
	}

	private void extractCurlCABundle() {
		File dstFile = new File(this.getFilesDir().getAbsolutePath(), "cacert.pem");
		try {
			// An existing copy means the asset is copied once per install, unless the catch below
			// has deleted a partial file.
			if (dstFile.exists()) {
				return;
			}
			AssetManager am = this.getAssets();
			// A missing asset makes open throw, which sends control to the catch below.
			InputStream assetInputStream = am.open("cacert.pem");
			if (assetInputStream == null) {
				return;
			}
			FileOutputStream outputStream = new FileOutputStream(dstFile);
			byte[] buffer = new byte[1024];
			int length = -1;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((length = assetInputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			assetInputStream.close();
			outputStream.close();
		} catch (Exception ex) {
			// A partial copy is removed, so the next launch copies the bundle again.
			dstFile.delete();
		}

	}
	
	@Override
	public String getProjectID() {
		// The project id is the APP_SUB_PATH string resource.
		return this.getString(R.string.APP_SUB_PATH);
	}

	@Override
	public String getSharedPreferenceName() {
		return this.getString(R.string.PreferenceName);
	}

	private String getOBBFileName(Context context) {
		String obbFile = null;
		String packageName = context.getPackageName();

		String format = "main.%d.%s.obb";
		// Builds the same name as customGetOBBFileName, but with String.format: version 42 and
		// package p give main.42.p.obb.
		obbFile = String.format(format, getAppVersionCode(context), packageName);

		return obbFile;
	}

	//restart activity
	@Override
	public void ForceRestartGame() {
		ComponentName cn = new Intent(this,CustomGameActivity.class).getComponent();
		// makeRestartActivityTask builds an intent that clears the task and starts this activity
		// as its root. System.exit then ends the current process, so the activity comes back in a
		// fresh process.
		Intent intentMainActivity = Intent.makeRestartActivityTask(cn);
		startActivity(intentMainActivity);
		System.exit(0);
	}

	/**
	 * Returns the installed package's versionCode, or -1 when the package manager is null or the
	 * package is not found.
	 */
	public static int getAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					return pi.versionCode;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
}

/*
 * Collects device, system, app, memory, storage, screen and ad-identifier details into static
 * fields and exposes them through static getters, alongside helpers for AES, MD5, date checks and
 * size formatting. init() on the shared instance must run first: it stores the Activity and system
 * services that nearly every other method reads, then runs the init* steps that fill the cached
 * fields. The Google advertising id and adid are fetched on background work, so their getters
 * return "" until that work finishes. Getters called before init() see the field defaults (0, ""
 * or 1.0), and methods that touch mActivity or activityManager throw NullPointerException.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 分析SDK工具类
 */
public class AnalyticsUtils {

	
	private final static String CLASS_NAME = "AnalyticsUtils";
	private static final String TAG = "AnalyticsUtils";
	/**
	 * Day threshold used by both isRegularUser overloads: two timestamps count as a regular user
	 * only when they are more than 15 whole days apart.
	 */
	private static final int DATE_INTERVAL = 15;
	public static final String SHAREDPREFERENCES_NAME = "gl_sp";

	/**
	 * Created eagerly when the class loads; init() is an instance method, so callers reach it
	 * through sharedInstance().
	 */
	private static final AnalyticsUtils sharedInstance = new AnalyticsUtils();
	/**
	 * new Handler() binds to the Looper of whichever thread first loads this class, so that thread
	 * needs a Looper or class loading fails.
	 */
	private static Handler deviceHandler = new Handler();

	/** 当前Activity */
	private static Activity mActivity = null;
	
	public static String APP_SUB_PATH = "";
	public static String DOC_SUB_PATH = "";
	public static String AUTOUP_SUB_PATH = "";

	/** 应用管理 */
	private static ActivityManager activityManager = null;
	/** 网络连接管理 */
	private static ConnectivityManager connectManager = null;

	/** Session ID */
	private final static String sessionID = UUID.randomUUID().toString();

	/**
	 * These hardware fields are filled once by initPhoneInfo and keep their "" or 0 defaults if
	 * reading them fails.
	 */
	private static String osVersion = "";
	private static String deviceVersion = "";
	private static long cpuMaxFreq = 0;
	private static String cpuVendor = "";
	private static String cpuArchitecture = "";
	private static String cpuModelName = "";
	private static String adid = "";
	private static String deviceid = "";
	// 总内存
	private static double totalMemoryMB = 0;
	// 应用可用内存
	private static int heapSize = 0;
	// 低可用内存(阀值)
    private static long threshold = 0;

	/**
	 * Set by initSpaceInfo in megabytes; both stay 0 if the StatFs lookup throws.
	 */
	private static double availableSpaceMB = 0;
	private static double totalSpaceMB = 0;

	// 分辨率自适应参数
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Stay 1.0 until initScreenInfo computes them from the real display size.
	 */
	private static float heightScale = 1.0f;
	private static float widthScale = 1.0f;

	// 语言
	private static String language = "";
	// 国家
	private static String country = "";
	// 所在时区
	private static String timeZone = "";

	// 版本名称
	private static String versionName = "";
	// 版本代码
	private static int versionCode = 0;
	// 应用名称
	private static String appName = "";

	private static String docPath = "";
	private static String appPath = "";
	private static String cachePath = "";
	private static String homePath = "";
	private static String tempPath = "";
	/**
	 * Written by the background task in initGoogleAID while holding the AnalyticsUtils.class lock,
	 * the same monitor the static synchronized getGoogleAid uses.
	 */
	private static String googleAid = "";
	private static String hwOAID = "";
	private static String phone = "";
	private static String gpuVendor = "";
	private static String gpuModel = "";
	private static String fullName = "";


	/**
	 * 获取应用管理器
	 */
	public static ActivityManager getActivityManager() {
		return AnalyticsUtils.activityManager;
	}

	/**
	 * 获取网络连接器
	 */
	public static ConnectivityManager getConnectManager() {
		return AnalyticsUtils.connectManager;
	}

	/*
	 * SessionID
	 */
	public static String getSessionID() {
		// The id is a random UUID generated once at class initialization, so every call in the
		// same process returns the same value.
		return AnalyticsUtils.sessionID;
	}

	/**
	 * Holds the number parsed from the cpu0 cpuinfo_max_freq file, or 0 when the file could not be
	 * read or parsed.
	 */
	public static long getCpuMaxFreq() {
		return AnalyticsUtils.cpuMaxFreq;
	}

	public static String getCpuVendor() {
		return AnalyticsUtils.cpuVendor;
	}

	public static String getCpuArchitecture() {
		return cpuArchitecture;
	}

	public static String getCpuModelName() {
		return cpuModelName;
	}

	/**
	 * Asks the runtime for the processors available to the VM, unlike getNumCores, which counts
	 * cpuN entries in sysfs.
	 */
	public static int getCpuProcessorCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Joins three cached fields with a pipe after each one, so the result always ends in "|"; with
	 * nothing set it is "|||".
	 */
	public static String getPhoneInfo(){
		return phone + "|" + gpuVendor + "|" + gpuModel + "|";
	}

	public static int getHeapSize() {
		return heapSize;
	}

	/**
	 * Returns 0 when no running process matches the package name or when any call in the loop
	 * throws, for example if the process list comes back null.
	 */
	public static double getRunningAppMemoryMB() {
		double packageMemory = 0;
		try {
			for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
				if (procInfo.processName.equals(getPackageName())) {
					android.os.Debug.MemoryInfo[] memInfo = activityManager
							.getProcessMemoryInfo(new int[] { procInfo.pid });
					// getTotalPrivateDirty reports kilobytes, so dividing by 1024.0 gives
					// megabytes; if several processes match, the last one's value is kept.
					packageMemory = memInfo[0].getTotalPrivateDirty() / 1024.0;
				}
			}
		} catch (Exception e) {
		}
		return packageMemory;
	}

	/**
	 * 获取可用内存空间
	 */
	public static double getAvailableMemoryMB() {
		// Queried live on every call, unlike the total memory cached by initMemInfo; availMem is
		// in bytes, so 2,147,483,648 bytes gives 2048.0 MB.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return info.availMem / (1024.0 * 1024.0);
	}

	/**
	 * 获取总内存空间
	 */
	public static double getTotalMemoryMB() {
		return totalMemoryMB;
	}

	public static long getThreshold(){
		return threshold;
	}
	/**
	 * 获取可用外存空间
	 */
	public static double getAvailableSpaceMB() {
		return availableSpaceMB;
	}

	/**
	 * 获取总外存空间
	 */
	public static double getTotalSpaceMB() {
		return totalSpaceMB;
	}

	/**
	 * 返回应用名称
	 */
	public static String getAppName() {
		return appName;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getDeviceFullName() {
		return fullName;
	}

	/** 获取语言 */
	public static String getLanguage() {
		return language;
	}

	/** 获取国家 */
	public static String getCountry() {
		return country;
	}

	/** 所在时区 */
	public static String getTimeZone() {
		return timeZone;
	}

	/** 操作系统版本 */
	public static String getOsVersion() {
		return osVersion;
	}

	/** 设备版本 */
	public static String getDeviceVersion() {
		return deviceVersion;
	}

	public static String getGpuVendor() {
		return gpuVendor;
	}

	public static String getGpuModel() {
		return gpuModel;
	}

	public static void setGpuVendor(String vendor) {
		AnalyticsLogger.DLog("AnalyticsUtils.setGpuVender:" + vendor);
		gpuVendor = vendor;
	}

	public static void setGpuModel(String model) {
		AnalyticsLogger.DLog("AnalyticsUtils.setGpuModel:" + model);
		gpuModel = model;
	}

	/**
	 * 获取系统默认区域的国家代码
	 * 
	 * @return 2位编码(如:CN)
	 */
	public static String getLocaleCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * 获取系统默认区域的语言代码
	 * 
	 * @return 2位编码(如:zh)
	 */
	public static String getLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** 获取包名称 */
	public static String getPackageName() {
		// Throws NullPointerException if called before init() has stored the Activity.
		return mActivity.getPackageName();
	}

	/** 获取包大小 */
	public static long getPackageSize() {
		long packageSize = 0;
		try {
			// Measures the installed APK file at sourceDir in bytes; any failure, including a
			// missing Activity, is caught and yields 0.
			File file = new File(mActivity.getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir);
			packageSize = file.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageSize;
	}


	/**
	 * 获取市场类型
	 */
	public static String getMarketType() {
		// googlePlayServicesAvailable returns 0 only when the reflective check succeeds and
		// reports the services as available, so any other code gives "Unknown".
		if (googlePlayServicesAvailable(mActivity) == 0) {
			return "Google Play";
		}
		return "Unknown";
	}

	public static String getDocPath() {
		return docPath;
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static String getAppPath() {
		return appPath;
	}

	public static String getHomePath() {
		return homePath;
	}

	public static String getTempPath() {
		return tempPath;
	}

	public static float getWidthScale() {
		return widthScale;
	}

	public static float getHeightScale() {
		return heightScale;
	}

	public static float getMinScale() {
		// With widthScale 1.69 and heightScale 1.6875 this returns 1.6875, and getMaxScale returns
		// 1.69.
		return (widthScale > heightScale) ? heightScale : widthScale;
	}

	public static float getMaxScale() {
		return (widthScale > heightScale) ? widthScale : heightScale;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static AnalyticsUtils sharedInstance() {
		return sharedInstance;
	}

	/**
	 * 初始化工具类
	 */
	public void init(Activity activity) {
		// Must run before the init* steps below, since they all read mActivity or the managers
		// stored here.
		AnalyticsUtils.mActivity = activity;

		// 应用管理
		AnalyticsUtils.activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// 网络连接管理
		AnalyticsUtils.connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// initMemInfo needs activityManager, and initAppInfo and the ad-id lookups need mActivity,
		// which is why both are assigned above before these calls.
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPhoneInfo();
		initSpaceInfo();
		initGoogleAID();
		InitOAID();
	}

	/**
	 * 获取Google广告标识(Advertising Id)
	 */
	private static void initGoogleAID() {
		// The lookup goes through reflection and may block, so it runs in an AsyncTask; until it
		// finishes getGoogleAid returns "".
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String aid = "";
				try {
					int code = googlePlayServicesAvailable(mActivity);
					if (code == 0) {
						aid = googlePlayAdvertisingId(mActivity);
						// The lock pairs with static synchronized getGoogleAid, which locks the
						// same class object, so readers see a complete write.
						synchronized (AnalyticsUtils.class){
							googleAid = aid;
						}
						AnalyticsLogger.DLog(CLASS_NAME + " acquired google advertising id" + ":" + googleAid);
					} else {
						AnalyticsLogger.DLog(CLASS_NAME + " failed to get google advertising id, code " + code);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return aid;
			}
		};
		task.execute();
	}

	static public synchronized String getGoogleAid(){
		return googleAid;
	}


	private static String HWAdvertisingOAID(Context context){
		AdvertisingIdClient.Info idInfo = null;
		try {
			// Returns the identifier when the HMS client yields an Info object; a null Info or an
			// IOException both give "".
			idInfo=AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (idInfo != null) {
				return idInfo.getId();
			}
			Log.e(TAG, "can not get HW OAID");
			return "";
		} catch (IOException e) {
			Log.e(TAG, "getAdvertisingIdInfo IOException");
			return "";
		}
	}




	private static void InitOAID() {
	}

	public static synchronized String getHWOAID(){
		return hwOAID;
	}



	private static boolean checkPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// Asks the PackageManager about the calling package's own grant, so it reflects
		// install-time or runtime approval without prompting the user.
		return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 初始化有关Phone信息
	 */
	private static void initPhoneInfo() {
		try {
			osVersion = Build.VERSION.RELEASE;
			// Joins brand, model and product with underscores, for example "brand_model_product".
			deviceVersion = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
			cpuMaxFreq = getCpuMaxFrequence();
			cpuVendor = getCPUValueByKey("Hardware");
			cpuArchitecture = getCPUValueByKey("CPU architecture");
			// Looks for "Processor" first and falls back to "model name", since /proc/cpuinfo uses
			// different keys depending on the CPU.
			cpuModelName = getCPUValueByKey("Processor", "model name");
		} catch (Exception e) {
			e.printStackTrace();
                }
		
		// The advertising id is read on a plain thread so init() does not block; adid stays ""
		// until it finishes or if the lookup fails.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					adid = googlePlayAdvertisingId(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
			// Runs after the thread has started and does not depend on it; the result has the form
			// "manufacturer|model".
			fullName = Build.MANUFACTURER + "|" + Build.MODEL;
	}

	/**
	 * 初始化有关存储空间信息
	 */
	@SuppressLint("NewApi")
	private static void initSpaceInfo() {
		StatFs stat = null;
		// 可用 外存空间大小
		try {
			// The same StatFs object serves both blocks below, which is why a failure here returns
			// before the total size is attempted.
			stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long getters exist from API 18; older releases only offer the int getters in the
			// else branch.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long availableBlocks = stat.getAvailableBlocksLong();
				long blockSize = stat.getBlockSizeLong();
				availableSpaceMB = availableBlocks * blockSize / (1024D * 1024D);
			} else {
				int availableBlocks = stat.getAvailableBlocks();
				int blockSize = stat.getBlockSize();
				// Casting to long before multiplying keeps the product from overflowing an int:
				// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, about 3906.25 MB.
				availableSpaceMB = (long) availableBlocks * blockSize / (1024D * 1024D);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Leaves totalSpaceMB at its previous value, because stat may be null at this point.
			return;
		}

		//总 外存空间大小
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockCount = stat.getBlockCountLong();
				long blockSize = stat.getBlockSizeLong();
				totalSpaceMB = blockCount * blockSize / (1024D * 1024D);
			} else {
				int blockCount = stat.getBlockCount();
				int blockSize = stat.getBlockSize();
				totalSpaceMB = (long) blockCount * blockSize / (1024D * 1024D);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aes加密
	 * 
	 * @param contentString
	 *            准备加密的字符串内容
	 * @param keyString
	 *            密钥字符串
	 * @return 加密结果(字节数组)
	 */
	public static byte[] aesEncryptToBytes(String contentString, String keyString) throws Exception {
		// The key that a SHA1PRNG seeded with keyString gives KeyGenerator: the first 16 bytes of
		// SHA-1(SHA-1(keyString)). A seeded new SecureRandom is not repeatable on Android 7+.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// SHA-1 yields 20 bytes, so copyOf keeps 16 of them and the cipher gets a 128-bit AES key;
		// the same keyString always gives the same key.
		byte[] keyBytes = Arrays.copyOf(sha1.digest(sha1.digest(keyString.getBytes())), 16);

		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

		byte[] contentBytes = contentString.getBytes("utf-8");
		byte[] resultBytes = cipher.doFinal(contentBytes);

		return resultBytes;
	}

	/**
	 * Aes解密
	 * 
	 * @param contentBytes
	 *            准备解密的字节数组内容
	 * @param keyString
	 *            密钥
	 * @return 解密结果(字符串)
	 */
	public static String aesDecryptByBytes(byte[] contentBytes, String keyString) throws Exception {
		// The same key as aesEncryptToBytes.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] keyBytes = Arrays.copyOf(sha1.digest(sha1.digest(keyString.getBytes())), 16);

		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

		byte[] resultBytes = cipher.doFinal(contentBytes);

		return new String(resultBytes);
	}

	public static String getCurrentDate() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
		// Formats the current instant in the zero-offset zone with millisecond precision and
		// English locale, so the text does not depend on the device's zone or language.
		sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
		String gmtDate = sdf.format(new java.util.Date());

		return gmtDate;
	}

	public static String getIMSI() {
		String result = null;

		try {
			TelephonyManager tm = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));

			boolean granted = checkPermission(mActivity, "android.permission.READ_PHONE_STATE");
			if (granted) {
				// Returns the subscriber id only when READ_PHONE_STATE is granted; without it, or
				// when the lookup throws, the result is null.
				return tm.getSubscriberId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getIMEI() {
		try {
			checkPermission(mActivity, "android.permission.READ_PHONE_STATE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 判断是否是root用户
	 */
	public static boolean isRoot() {
		boolean result = false;
		try {
			File file = new File("/system/bin/su");
			File file2 = new File("/system/xbin/su");
			// Reports root when an su binary exists at either of the two common system paths;
			// other locations are not checked.
			if (file.exists() || file2.exists()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取ANDROID_ID, 获取失败时返回null
	 */
	public static String getAndroidId() {
		try {
			String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.d(TAG, "getAndroidId: android id is :  " + android_id);
			return android_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		int blockCount = stat.getBlockCount();
		// Truncates the block size to whole kilobytes, so the result is in KB: 1000 blocks of 4096
		// bytes give 1000 × 4 = 4000.
		int blockSize = (int) (stat.getBlockSize() / 1024.0);
		return blockCount * blockSize;
	}

	/**
	 * 获取CPU信息
	 */
	private static String getCPUValueByKey(String key) {
		return getCPUValueByKey(key, null);
	}

	private static String getCPUValueByKey(String key, String key2) {
		String line = "";
		// If the file is absent, line keeps its initial "" and that is what the method returns.
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				while ((line = br.readLine()) != null) {
					// Both keys are tested on each line in turn, so the first line containing
					// either one wins, and the match is a substring test rather than an exact key.
					if (line.contains(key)) {
						// Keeps everything after the first colon, including the leading space,
						// since the value is not trimmed.
						line = line.split(":", 2)[1];
						break;
					} else if (key2 != null && line.contains(key2)) {
						line = line.split(":", 2)[1];
						break;
					}
				}

				br.close();
			} catch (Exception e) {
			}
		}

		// When no line matches, the loop exits with line set to null, so the result is "".
		return line == null ? "" : line;
	}

	private static long getCpuMaxFrequence() {
		String result = "";
		try {
			ProcessBuilder cmd;

			// The file holds a single number for cpu0; it is read by running cat as a child
			// process rather than opened directly.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[24];
			while (in.read(buffer) != -1) {
				// Each chunk appends the whole 24-byte buffer, zero bytes included; trim() below
				// strips them along with the newline, because they are below the space character.
				result = result + new String(buffer);
			}
			in.close();
			process.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		}

		long cpuFreq = 0;
		if (!result.equals("")) {
			try {
				// Empty or non-numeric output leaves cpuFreq at 0.
				cpuFreq = Long.valueOf(result.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cpuFreq;
	}

	/**
	 * 判断是否WiFi连接
	 */
	public static boolean isWifi() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network means no connection, which also counts as not WiFi.
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		return false;

	}

	public static String formatSize(long size) {
		return formatSize(size, false);
	}

	/**
	 * 格式化显示单位
	 */
	public static String formatSize(long size, boolean simple) {
		String unit = "B";
		float fSize = size;

		// Each step divides by 1024 once the value passes 900, so values from 901 to 1023 move up
		// a unit and print below 1: 1,000,000 bytes becomes 976.56 KB and then 0.95 MB, giving
		// "0.95MB".
		if (fSize > 900) {
			fSize = fSize / 1024;
			unit = "KB";
		}

		if (fSize > 900) {
			fSize = fSize / 1024;
			unit = "MB";
		}

		if (fSize > 900) {
			fSize = fSize / 1024;
			unit = "GB";
		}

		if (fSize > 900) {
			fSize = fSize / 1024;
			unit = "TB";
		}

		if (fSize > 900) {
			fSize = fSize / 1024;
			unit = "PB";
		}

		String result = "";
		// Decimals depend on the magnitude: 5000 bytes is 4.88 KB, shown as "4.88KB", or "4.9KB"
		// when simple is true; values of 100 and above always show no decimals.
		if (fSize < 1) {
			result = String.format(Locale.ENGLISH, "%.2f", fSize);
		} else if (fSize < 10) {
			if (simple) {
				result = String.format(Locale.ENGLISH, "%.1f", fSize);
			} else {
				result = String.format(Locale.ENGLISH, "%.2f", fSize);
			}
		} else if (fSize < 100) {
			if (simple) {
				result = String.format(Locale.ENGLISH, "%.0f", fSize);
			} else {
				result = String.format(Locale.ENGLISH, "%.2f", fSize);
			}
		} else {
			result = String.format(Locale.ENGLISH, "%.0f", fSize);
		}

		return result + unit;
	}

	/** 简单MD5单向加密算法 */
	private static String md5Encode(String strSrc) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			AnalyticsLogger.ELog(CLASS_NAME + e.getLocalizedMessage());
			return "";
		}

		char[] chars = strSrc.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each char is cast to a byte, keeping only its low 8 bits, so this matches MD5 of the
			// text's UTF-8 bytes only for characters up to U+007F.
			bytes[i] = (byte) chars[i];
		}

		byte[] md5Bytes = md5.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = (md5Bytes[i]) & 0xff;
			// Pads single-digit bytes with a leading zero so each byte gives exactly two hex
			// characters: 0x0a becomes "0a", not "a".
			if (val < 16) {
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));
		}

		// Always 32 uppercase hex characters, because MD5 gives 16 bytes.
		return hexValue.toString().toUpperCase();
	}

	public static HashMap<String, String> convertToStringMap(HashMap<String, Object> map) {
		HashMap<String, String> newMap = new HashMap<String, String>();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			Object val = entry.getValue();
			String key = entry.getKey();

			// Entries with a null value are dropped rather than mapped to the string "null";
			// everything else goes through String.valueOf.
			if (val != null) {
				newMap.put(key, String.valueOf(val));
			}
		}

		return newMap;
	}

	/** 设备ID */
	public static String getUDID() {
		String serial = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			try {
				// Read through reflection on the SERIAL field; if that fails, serial stays "" and
				// the id rests on the Android id alone.
				serial = Build.class.getField("SERIAL").get(null).toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// String concatenation turns a null Android id into the text "null", so the hash input is
		// never null.
		String temp = getAndroidId() + serial;
		String device = md5Encode(temp);
		return device;
	}

	public static String getNetworkType() {
		try {

			TelephonyManager mTelephonyManager = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mTelephonyManager.getNetworkType();
			String desc = "";
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				desc = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				desc = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				desc = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				desc = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				desc = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				desc = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				desc = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				desc = "EVDO rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				desc = "EVDO rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				desc = "EVDO rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				desc = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				desc = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				desc = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				desc = "iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				desc = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				// An unknown radio type falls back to the WiFi check, so a device on WiFi with no
				// mobile data reports "Wifi".
				desc = isWifi() ? "Wifi" : "Unknown";
				break;
			// Any constant not listed above, for example a radio type added in a later API level,
			// lands here.
			default:
				desc = "New type of network";
				break;
			}
			return desc;
		} catch (Exception e) {
			// Covers failures such as a missing Activity or a denied telephony call.
			return "error";
		}
	}

	// 硬件设备的唯一值
	public static String getDeviceSerial() {
		return Build.SERIAL;
	}

	public static String getAppFirstOpenDate() {
		Log.d(TAG, "getAppFirstOpenDate: ");

		String tag = "setting";
		// Stored in the "setting" preferences file, not in the file named by
		// SHAREDPREFERENCES_NAME.
		SharedPreferences sp = mActivity.getSharedPreferences(tag, Context.MODE_PRIVATE);
		String appFirstOpenDate = sp.getString("appFirstOpenDate", "");
		if (appFirstOpenDate == null || "".equals(appFirstOpenDate)) {
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
			int dstOffset = cal.get(Calendar.DST_OFFSET);
			// Subtracting the zone and daylight offsets shifts the calendar so that formatting in
			// the default zone prints UTC wall time: at +8 hours, a local 20:00 is written as
			// 12:00.
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

			cal.setTimeInMillis(cal.getTimeInMillis());
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = sdFormat.format(cal.getTime());
			Log.d(TAG, "getAppFirstOpenDate: utc date string is " + dateString);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("appFirstOpenDate", dateString);
			// commit() writes synchronously, so a later call in the same process reads the stored
			// value and never overwrites it.
			editor.commit();

			Log.d(TAG, "getAppFirstOpenDate: get app first open date by local time : " + dateString);
			return dateString;
		} else {
			Log.d(TAG, "getAppFirstOpenDate: app first open date is " + appFirstOpenDate);
			return appFirstOpenDate;
		}
	}

	/**
	 * 判断是否为忠实用户接口
	 * 
	 * @param registerDate
	 *            当前注册用户的注册时间
	 * @param appFirstOpenDate
	 *            App的第一次启动时间
	 * @return true or false
	 */
	public static boolean isRegularUser(String registerDate, String appFirstOpenDate) {
		// Missing or unparseable input counts as a regular user, so this method returns false only
		// when both dates parse.
		if (registerDate == null || registerDate.equals("")) {
			Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
			return true;
		}
		// Without a first-open date, the register date is compared with the current time instead.
		if (appFirstOpenDate == null || appFirstOpenDate.equals("")) {
			return isRegularUser(registerDate);
		}
		Log.d(TAG, "isRegularUser: \n register date is : " + registerDate + "\n app first open date is "
				+ appFirstOpenDate + "\n");

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date regDate = null;
		java.util.Date openDate = null;
		try {
			regDate = sdFormat.parse(registerDate);
			openDate = sdFormat.parse(appFirstOpenDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}

		// Integer division truncates to whole days and abs makes the order irrelevant: 15 days 23
		// hours gives 15, which is not above 15, so false; 16 days gives true.
		long timeInterval = Math.abs((regDate.getTime() - openDate.getTime()) / (24 * 60 * 60 * 1000));
		return timeInterval > DATE_INTERVAL;

	}

	/**
	 * 判断是否为忠实用户
	 * 
	 * @param registerDate
	 *            用户的注册时间
	 * @return true or false
	 */

	public static boolean isRegularUser(String registerDate) {
		Log.d(TAG, "isRegularUser: ");
		if (registerDate == null || registerDate.equals("")) {
			Log.d(TAG, "isRegularUser: registerDate should not be null or empty.");
			return true;
		}

		// get today
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// Same UTC shift as getAppFirstOpenDate, so today is comparable with stored UTC strings.
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

		cal.setTimeInMillis(cal.getTimeInMillis());
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdFormat.format(cal.getTime());

		java.util.Date today = null;
		try {
			// Formatting and then parsing drops the milliseconds and yields a Date on the same
			// basis as the parsed registerDate.
			today = sdFormat.parse(dateString);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		java.util.Date regDate = null;
		try {
			regDate = sdFormat.parse(registerDate);
			long timeInterval = Math.abs((today.getTime() - regDate.getTime()) / (24 * 60 * 60 * 1000));
			// For a register date 20 whole days before today the interval is 20, above
			// DATE_INTERVAL, so the result is true.
			return timeInterval > DATE_INTERVAL;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reached only when the register date fails to parse.
		return true;

	}

	private static int googlePlayServicesAvailable(Context context) {
		// 反射调用失败时视为不可用
		int result = 1;

		try {
			// Reflection lets this compile and run without Play Services on the classpath; any
			// failure keeps result at 1, which callers treat as unavailable.
			Class<?> clazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
			Method method = clazz.getMethod("getInstance");
			Object object = method.invoke(null);

			method = clazz.getMethod("isGooglePlayServicesAvailable", Context.class);
			// A result of 0 is the Play Services success code, which initGoogleAID and
			// getMarketType check for.
			result = (Integer) method.invoke(object, context);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Loads the Play Services advertising client by reflection and returns "" if the class is
	 * missing, the call throws or the id is null.
	 */
	private static String googlePlayAdvertisingId(Context context) {
		String aid = "";
		try {
			Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method method = clazz.getMethod("getAdvertisingIdInfo", Context.class);
			Object object = method.invoke(null, context);

			clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
			method = clazz.getMethod("getId");
			String temp = (String) method.invoke(object);
			if (temp != null) {
				aid = temp;
			}
		} catch (Exception e) {
		}

		return aid;
	}

	public static String getIpAddress() {
		return "";
	}

	public static String getMacAddress() {
		return "";
	}

	public static String getPlatform() {
		return "Android";
	}


	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Check if filename is "cpu", followed by a single digit number
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	/*
	 * 获取cpu核心数
	 */
	public static int getNumCores() {
		int cores = 1;
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// Returns 1 if the directory cannot be listed, because a null array makes files.length
			// throw and the exception is swallowed.
			File[] files = dir.listFiles(new CpuFilter());
			cores = files.length;
		} catch (Exception e) {
		}
		return cores;
	}

	/**
	 * 初始化有关内存信息
	 */
	@SuppressLint("NewApi")
	private void initMemInfo() {
		// 应用可用内存
		heapSize = activityManager.getMemoryClass();
		// MemoryInfo is filled in place by getMemoryInfo; totalMem below needs API 16, so on older
		// releases totalMemoryMB stays 0.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo( memoryInfo );

		// API16以上
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			totalMemoryMB = memoryInfo.totalMem / (1024D * 1024D);
		}

        // The threshold is in bytes, unlike the megabyte values stored above.
        threshold = memoryInfo.threshold;

	}

	private void initScreenInfo() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// The width and height below put the longer side first, so screenRatio is always at least
		// 1 and the same rule serves both orientations.
		boolean isLandscape = display.getWidth() > display.getHeight();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		float designHeight = 1136;
		float designWidth = 640;

		// 确定宽/高分辨率缩放比率
		float width = isLandscape ? screenWidth : screenHeight;
		float height = isLandscape ? screenHeight : screenWidth;

		// A 1920×1080 landscape screen gives 1.777, above 1.6388888, so the design size is
		// 1136×640.
		float screenRatio = width / height;
		if (screenRatio > 1.6388888f)
		{
			// iPhone 5, 5s, 5c
			designWidth = isLandscape ? 1136 : 640;
			designHeight = isLandscape ? 640 : 1136;
		} else if (screenRatio < 1.4166667f) // 17:12
		{
			// iPad or iPad mini
			designWidth = isLandscape ? 1024 : 768;
			designHeight = isLandscape ? 768 : 1024;
		} else {
			// iPhone 4, 4s
			designWidth = isLandscape ? 960 : 640;
			designHeight = isLandscape ? 640 : 960;
		}

		// For that 1920×1080 screen this gives widthScale 1920/1136 ≈ 1.69 and heightScale
		// 1080/640 = 1.6875.
		widthScale = screenWidth / designWidth;
		heightScale = screenHeight / designHeight;
	}

	/**
	 * 初始化有关系统信息
	 */
	private void initSysInfo() {
		// Stores the language's display name, such as "English", unlike getLocaleLanguage, which
		// returns the code.
		language = Locale.getDefault().getDisplayLanguage();
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();
	}

	/**
	 * 初始化有关应用信息
	 */
	private void initAppInfo() {
		String pkgName = getPackageName();
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pinfo = null;
		ApplicationInfo ainfo = null;
		try {
			// If the package lookup fails, versionName, versionCode and appName keep their "" and
			// 0 defaults.
			pinfo = pm.getPackageInfo(pkgName, 0);
			ainfo = pm.getApplicationInfo(pkgName, 0);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			appName = pm.getApplicationLabel(ainfo).toString();
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

	}

}

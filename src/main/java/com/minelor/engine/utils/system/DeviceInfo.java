/*
 * Gathers hardware, memory, screen, locale, app-version and storage-path facts once into a single
 * static instance, exposes them through static getters, and adds a few file helpers. init builds
 * the instance from the game activity, and the constructor runs its gathering steps in a fixed
 * order. The phone-info step starts a background thread that fetches the advertising ID,
 * recomputes udid and then asks the activity, on the UI thread, to start the game. Most getters
 * read mDeviceInfo without a null check, so init (or getConnectManager) must run first; purge
 * drops the instance.
 */
package com.minelor.engine.utils.system;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.GameActivity;
import com.minelor.engine.bugly.BuglyInterface;
import com.minelor.engine.utils.Notch.NotchUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    private static final boolean DEBUG_PATH = true;
    private static final boolean DEBUG_PHONE_INFO = false;
    private static final boolean DEBUG_MEM_INFO = false;
    private static final boolean DEBUG_SYS_INFO = false;
    private static final boolean DEBUG_APP_INFO = false;
    private static final String TAG = "DeviceInfo";
    // SharedPreferences file name
    public static final String SHAREDPREFERENCES_NAME = "gl_sp";
    /**
     * When true, initScreenInfo replaces the real display size with the window's visible display
     * frame.
     */
    public static boolean isInitScreenInfo = false;

    /**
     * These sub paths are appended to the chosen base directory in initPaths, so they must be set
     * before init runs; an empty value makes the path the base directory itself.
     */
    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String CACHES_SUB_PATH = "";
    public static String OBB_FILE_PATH = "";
    public static String DumpEnergy = "1.0";
    public static String NetWorkType = "";

    /**
     * Singleton set by init and lazily by getConnectManager, and cleared by purge.
     */
    private static DeviceInfo mDeviceInfo = null;
    private ActivityManager activityManager = null;
    private ConnectivityManager connectManager = null;

    private int screenWidth;
    private int screenHeight;
    /**
     * Default stage size; initScreenInfo replaces it with one of three sizes picked from the
     * screen's aspect ratio.
     */
    private float STAGE_WIDTH = 960;
    private float STAGE_HEIGHT = 640;

    private String osVersion = "";
    private String deviceVersion = "";
    private long cpuMaxFreq = 0;
    private String cpuName = "";
    private String macAddress = "";
    private String androidId = "";
    /**
     * Holds an MD5 of androidId plus a serial, built by getUDID; it is built once during setup and
     * again after the advertising ID lookup ends.
     */
    private String udid = "";
    /**
     * Stays empty until the background lookup in initPhoneInfo succeeds.
     */
    private String adid = "";
    /**
     * Each of these three memory values is in MB; heapSize comes from getMemoryClass, which
     * reports MB.
     */
    private int totalMem = 0;
    private int heapSize = 0;
    private int availMem = 0;
    private long threshold = 0;
    /**
     * Screen pixels per stage unit, computed at the end of initScreenInfo.
     */
    private float heightScale = 1.0f;
    private float widthScale = 1.0f;

    private String language = null;
    private String country = null;
    private String timeZone = null;
    private String GPUString = null;

    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private String appName = "";

    private String docPath = null;
    private String appPath = null;
    private String homePath = null;
    private String tempPath = null;
    private String cachePath = null;
    /**
     * True selects the app-specific external files directory as the base in initPaths; false
     * selects the shared external storage root.
     */
    boolean useAndroidPath = true;
    /**
     * Set once the advertising ID lookup ends, whether or not it succeeded, which lets getUDID
     * fall back to adid.
     */
    public static boolean adidHasRequest = false;

    /**
     * Holds "None" until notch detection reports a value; getHasNotch compares it with "true".
     */
    private static String hasNotch = "None";
    /**
     * Guards the receiver registration in getHasNotch so it happens at most once.
     */
    private static boolean isStartListenr = false;

    /**
     * The two system services are cached first because initMemInfo, getRuntimeAvaiMem and the
     * getters use them; most other lookups in initSelf go through GameActivity.gameActivity rather
     * than the passed context.
     */
    public DeviceInfo(Activity context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        initSelf();
    }

    /**
     * Returns the singleton, or null before init or after purge.
     */
    public static DeviceInfo GetDeviceInfo() {
        if (mDeviceInfo != null) {
            return mDeviceInfo;
        }

        return null;
    }

    /**
     * Needs GameActivity.gameActivity to be assigned, since every gathering step reads it.
     */
    public static void init() {
        mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
    }


    /**
     * The order matters: initAppInfo fills packageName before initPaths uses it to build the new
     * folder path.
     */
    private void initSelf() {
        initPhoneInfo();
        initMemInfo();
        initScreenInfo();
        initSysInfo();
        initAppInfo();
        initPaths();
        SetHasNotch();

    }

    /**
     * Sets androidId before the first getUDID call, because getUDID hashes androidId together with
     * the serial.
     */
    private void initPhoneInfo() {
        osVersion = Build.VERSION.RELEASE;
        GPUString = GLES20.glGetString(GLES20.GL_RENDERER);
        // Produces a string like "Android_<brand>_<model>_<product>_<renderer>".
        deviceVersion = String.format("Android_%s_%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT, GPUString);
        cpuMaxFreq = getCpuMaxFrequence();
        cpuName = getDeviceCpuName();
        macAddress = getMac_Address();

        androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        udid = getUDID();
        // The advertising ID call blocks and must not run on the main thread, so it runs here; any
        // exception leaves adid empty.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.gameActivity);
                    adid = adInfo.getId();
                } catch (Exception e) {
                }
                // The flag is set before udid is recomputed, so getUDID can use adid as its
                // fallback serial on this second pass.
                adidHasRequest = true;
                udid = getUDID();
                // The game start is posted only after udid has been recomputed.
                if (GameActivity.gameActivity != null) {
                    GameActivity.gameActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            GameActivity.gameActivity.executeStartGame(true);
                        }
                    });
                }

            }
        }).start();
    }

    // total memory in MB, read from /proc/meminfo
    private int getTotalMemory() {
        // Parses the first line, e.g. "MemTotal:  3882348 kB" gives "3882348", and shifting right
        // by 10 gives 3791 MB; on IOException it returns 0.
        long initial_memory = 0;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fstream, 2048);
            String line = reader.readLine();
            line = line.substring(line.indexOf(":") + 1).trim();
            line = line.substring(0, line.indexOf(" kB"));
            initial_memory = Long.valueOf(line);
            reader.close();
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
        }

        return (int) (initial_memory >> 10);
    }

    /**
     * Reads cpu0's maximum frequency through cat, in 24-byte chunks; cpufreq reports kHz, so
     * "2208000" means 2.2 GHz. It returns 0 when the read fails, the output is empty, or the text
     * does not parse.
     */
    private long getCpuMaxFrequence() {
        String result = "";
        try {
            ProcessBuilder cmd;
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] bTemp = new byte[24];
            while (in.read(bTemp) != -1) {
                result = result + new String(bTemp);
            }

            in.close();
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
            result = "";
        }
        if (result.equals("")) {
            return 0;
        }
        try {
            // trim drops the trailing newline and the zero bytes left in the unfilled part of the
            // buffer before parsing.
            return Long.valueOf(result.trim());
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return 0;

    }

    /**
     * Uses only the first line of /proc/cpuinfo, splitting at the first colon followed by
     * whitespace. With a limit of 2, later colons stay in the value: "Processor\t: AArch64
     * Processor rev 4" gives "AArch64 Processor rev 4". It returns null on any exception, such as
     * an empty file or a first line with no ": ".
     */
    public static String getDeviceCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string when there is no connection info or no MAC address.
     */
    private String getMac_Address() {
        WifiManager wifiMng = (WifiManager) GameActivity.gameActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMng.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            return wifiInfo.getMacAddress();
        }
        return "";
    }

    /**
     * Tries Build.SERIAL by reflection first. If that is empty or "unknown", it uses
     * Build.getSerial when READ_PHONE_STATE is granted, or else adid once the ad lookup has ended.
     * UDIDInit is set only when one of these sources settles, so the first call during setup may
     * leave it unset. For example, androidId "abc" with serial "" hashes "abc".
     */
    private String getUDID() {
        String serial = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                serial = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
        }
        if (serial.equals("") || serial.toLowerCase().equals("unknown")) {
            int hasPermission = ContextCompat.checkSelfPermission(GameActivity.gameActivity, Manifest.permission.READ_PHONE_STATE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
                GameActivity.UDIDInit = true;
            } else if (adidHasRequest) {
                serial = adid;
                GameActivity.UDIDInit = true;
            }
        } else {
            GameActivity.UDIDInit = true;
        }
        return NetUtils.md5Encode(androidId + serial);
    }


    /**
     * Static and independent of the singleton; it repeats getUDID's first step with no fallbacks
     * and without touching UDIDInit, so it matches udid only when the serial is readable directly.
     */
    public static String getUDIDExt() {
        String androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                serial = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
        }

        return NetUtils.md5Encode(androidId + serial);
    }

    /**
     * availMem is in bytes, and shifting by 20 gives MB, e.g. 1610612736 >> 20 = 1536; threshold
     * keeps the raw byte count.
     */
    private void initMemInfo() {
        totalMem = getTotalMemory();
        heapSize = activityManager.getMemoryClass();

        MemoryInfo info = new MemoryInfo();
        activityManager.getMemoryInfo(info);
        availMem = (int) (info.availMem >> 20);
        threshold = info.threshold;
    }

    /**
     * Public, so it can be called again to recompute size and scales, for example after
     * isInitScreenInfo is set.
     */
    public void initScreenInfo() {
        Display display = GameActivity.gameActivity.getWindowManager().getDefaultDisplay();
        // getRealSize, on API 17 and above, includes the system decoration areas; older versions
        // use the app display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            display.getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        if (isInitScreenInfo) {
            try {
                Rect r = new Rect();
                GameActivity.gameActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                screenWidth = r.width();
                screenHeight = r.height();
            } catch (Exception e) {
                DebugUtil.LogErr(TAG, "InitScreenFail!" + e);
            } catch (Error e) {
                DebugUtil.LogErr(TAG, "InitScreenError!" + e);
            }
        }

        // choose the stage size from the long/short side ratio
        boolean isLandscape = screenWidth > screenHeight;
        // Dividing the long side by the short side makes the choice independent of orientation. A
        // square screen counts as portrait with a ratio of 1.
        float htWdRatio = (isLandscape) ? (float) screenWidth / (float) screenHeight : (float) screenHeight
                / screenWidth;
        // The thresholds are 59/36 ≈ 1.639 and 17/12 ≈ 1.417. A 2340x1080 screen (ratio 2.17) gets
        // 1136x640, a 2048x1536 screen (1.33) gets 1024x768, and a 1280x800 screen (1.6) gets
        // 960x640.
        float ratioScalue = 59.0f / 36.0f;
        float ratioScalue43 = 17.0f / 12.0f;
        if (htWdRatio > ratioScalue) {
            STAGE_WIDTH = isLandscape ? 1136 : 640;
            STAGE_HEIGHT = isLandscape ? 640 : 1136;
        } else if (htWdRatio < ratioScalue43) {
            STAGE_WIDTH = isLandscape ? 1024 : 768;
            STAGE_HEIGHT = isLandscape ? 768 : 1024;
        } else {
            STAGE_WIDTH = isLandscape ? 960 : 640;
            STAGE_HEIGHT = isLandscape ? 640 : 960;
        }
        // For example, 2340x1080 on 1136x640 gives widthScale ≈ 2.06 and heightScale = 1.6875.
        widthScale = screenWidth / STAGE_WIDTH;
        heightScale = screenHeight / STAGE_HEIGHT;
    }

    private void initSysInfo() {
        language = DataUtils.getDeviceLanguage();
        country = Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
    }

    /**
     * If the package lookup fails, versionName stays "" and versionCode stays 0.
     */
    private void initAppInfo() {
        appName = GameActivity.APP_NAME;
        packageName = GameActivity.gameActivity.getPackageName();
        PackageManager pm = GameActivity.gameActivity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * The three branches differ only in the base directory. An exception in the first branch, such
     * as getExternalFilesDir returning null when storage is unavailable, switches the base to the
     * internal files directory and sends a custom crash report. homePath and tempPath are always
     * the internal files and cache directories.
     */
    private void initPaths() {
        String new_path = "";
        String old_path = "";
        String nomedia_path = "";
        File ex_dic = Environment.getExternalStorageDirectory();
        if (useAndroidPath) {
            try {
                File myfile = GameActivity.gameActivity.getExternalFilesDir(null);
                ensurePathExists(myfile.getAbsolutePath());
                new_path = myfile.getAbsolutePath() + "/minelor/" + packageName;
                old_path = myfile.getAbsolutePath() + "/minelor/warofend";
                appPath = myfile.getAbsolutePath() + APP_SUB_PATH;
                docPath = myfile.getAbsolutePath() + DOC_SUB_PATH;
                cachePath = myfile.getAbsolutePath() + CACHES_SUB_PATH;
                // The .nomedia file goes in the parent of appPath: with base "/b" and APP_SUB_PATH
                // "/x/y", appPath is "/b/x/y" and the file is "/b/x/.nomedia".
                nomedia_path = new File(appPath).getParent() + "/.nomedia";

                homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
                tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
            } catch (Exception e) {
                BuglyInterface.sendCustomBugly("Get Android Path exception");
                File myfile = GameActivity.gameActivity.getFilesDir();
                new_path = myfile.getAbsolutePath() + "/minelor/" + packageName;
                old_path = myfile.getAbsolutePath() + "/minelor/warofend";
                appPath = myfile.getAbsolutePath() + APP_SUB_PATH;
                docPath = myfile.getAbsolutePath() + DOC_SUB_PATH;
                cachePath = myfile.getAbsolutePath() + CACHES_SUB_PATH;
                nomedia_path = new File(appPath).getParent() + "/.nomedia";

                homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
                tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
            }
        } else {
            new_path = ex_dic.getAbsolutePath() + "/minelor/" + packageName;
            old_path = ex_dic.getAbsolutePath() + "/minelor/warofend";
            appPath = ex_dic.getAbsolutePath() + APP_SUB_PATH;
            docPath = ex_dic.getAbsolutePath() + DOC_SUB_PATH;
            cachePath = ex_dic.getAbsolutePath() + CACHES_SUB_PATH;
            nomedia_path = new File(appPath).getParent() + "/.nomedia";

            homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
            tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
        }

        // Runs before any directories are created, so an existing old folder is renamed whole to
        // the package-named folder; renameTo returns false without throwing when it cannot move.
        ensureOldPathExists(old_path, new_path);

        ensurePathExists(appPath);
        ensurePathExists(docPath);
        ensurePathExists(cachePath);

        ensurePathExists(homePath);
        ensurePathExists(tempPath);
        // Runs after ensurePathExists(appPath), whose mkdirs has already created the parent that
        // holds the .nomedia file.
        ensureFileExists(nomedia_path);

        DebugUtil.LogInfo(
                TAG,
                String.format("appPath: %s\n" + "docPath: %s\n" + "homePath: %s\n" + "tempPath: %s",
                        appPath, docPath, homePath, tempPath)
        );
    }

    /**
     * Creates an empty file in the app's internal files directory, or truncates it if it already
     * exists, since MODE_PRIVATE overwrites.
     */
    public void createCopyFile() {
        String copyFileName = "copyMinelor.txt";
        try {
            GameActivity.gameActivity.openFileOutput(copyFileName, Context.MODE_PRIVATE).close();
        } catch (Exception e) {
            e.printStackTrace();
            BuglyInterface.sendCustomBugly("create copyMinelor error");
        }
    }

    /**
     * Returns 1 on success and 0 on any failure. A missing target is created along with its parent
     * directories before the copy.
     */
    public static int copyFile(String fromFile, String toFile) {
        File root = new File(fromFile);
        //如同判断SD卡是否存在或者文件是否存在
        //如果不存在则 return出去
        if (!root.exists()) {
            return 0;
        }
        File targetDir = new File(toFile);
        if (!targetDir.exists()) {
            try {
                new File(targetDir.getParent()).mkdirs();
                targetDir.createNewFile();
            } catch (IOException e) {
                DebugUtil.LogErr(TAG, "create new file error");
                e.printStackTrace();
                return 0;
            }
        }
        FileInputStream oldFile = null;
        FileOutputStream newFile = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            oldFile = new FileInputStream(root);
            // Opening a FileOutputStream without append truncates any existing target, and
            // transferTo then copies from position 0 for the source's full size.
            newFile = new FileOutputStream(targetDir);
            inChannel = oldFile.getChannel();
            outChannel = newFile.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (FileNotFoundException e) {
            DebugUtil.LogErr(TAG, "src file not exist");
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            DebugUtil.LogErr(TAG, "copy src file IO error");
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "copy src file exception");
            e.printStackTrace();
            return 0;
        }
        try {
            inChannel.close();
            outChannel.close();
        } catch (IOException e) {
            DebugUtil.LogErr(TAG, "close file channel IO error");
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "close file exception");
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * Deletes a file, or a directory tree recursively, by path; a path that does not exist is
     * ignored.
     */
    public static void RemoveFile(String path) {
        File file = new File(path);
        removeFile(file);
    }

    /**
     * Works depth-first, so each directory is emptied before its own delete; delete results are
     * not checked, and any exception is logged and stops that branch.
     */
    private static void removeFile(File file) {
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (!file.exists()) {
            return;
        }
        try {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                //如果文件目录下没有文件则直接删除
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }

                //如果文件夹下有文件 则递归删除文件
                for (File f : files) removeFile(f);
                //删除文件夹
                file.delete();
            }
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "removeFile exception");
            e.printStackTrace();
        }
    }

    /**
     * createNewFile leaves an existing file unchanged, and failures are only logged.
     */
    private void ensureFileExists(String path) {
        try {
            File file = new File(path);
            file.createNewFile();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

        return;
    }

    /**
     * mkdirs also creates missing parents and does nothing when the directory already exists.
     */
    private void ensurePathExists(String path) {
        try {
            File file = new File(path);
            file.mkdirs();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

        return;
    }

    /**
     * When old_path exists, it moves the old folder to new_path by renaming; otherwise it does
     * nothing.
     */
    private void ensureOldPathExists(String old_path, String new_path) {
        try {
            File oldFile;
            oldFile = new File(old_path);
            if (oldFile.exists()) {
                oldFile.renameTo(new File(new_path));
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return;
    }

    private void SetHasNotch() {
        hasNotch = NotchUtils.InitHasNotchScreen();
    }

    /**
     * Returns the trimmed manufacturer, or "" when it is null.
     */
    public static String getManufacturer() {
        if (Build.MANUFACTURER != null) {
            return Build.MANUFACTURER.trim();
        } else {
            return "";
        }
    }

    /**
     * The check is a case-insensitive substring match on the manufacturer.
     */
    public static boolean isSamsung() {
        if (getManufacturer().toLowerCase().contains("samsung")) {
            return true;
        }
        return false;
    }

    /**
     * Like most getters below, this reads the singleton without a null check, so init must have
     * run.
     */
    public static String getDocPath() {
        return mDeviceInfo.docPath;
    }

    public static String getAppPath() {
        return mDeviceInfo.appPath;
    }

    public static String getCachePath() {
        return mDeviceInfo.cachePath;
    }

    /**
     * On API 28 and above, while the value is still "None", detection is retried through the
     * window. A "true" result registers the receiver once. It returns "None" when there is no
     * instance.
     */
    public static String getHasNotch() {
        if (mDeviceInfo != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && hasNotch == "None") {
                hasNotch = NotchUtils.getHasNotchInAndroidP(GameActivity.gameActivity.getWindow());
            }
            if (hasNotch == "true" && !isStartListenr) {
                isStartListenr = true;
                GameActivity.gameActivity.registBattleChangeReceiver();
            }

            return hasNotch;
        } else {
            return "None";
        }
    }

    public static String getObbPath() {
        return OBB_FILE_PATH;
    }

    public static String getHomePath() {
        return mDeviceInfo.homePath;
    }

    public static String getTempPath() {
        return mDeviceInfo.tempPath;
    }

    public static float getWidthScale() {
        return mDeviceInfo.widthScale;
    }

    public static float getHeightScale() {
        return mDeviceInfo.heightScale;
    }

    /**
     * Gives the smaller of the two scales: with 2.06 and 1.6875 it returns 1.6875, so stage
     * content fits inside the screen on both axes.
     */
    public static float getMinScale() {
        float s = mDeviceInfo.widthScale;
        if (s > mDeviceInfo.heightScale) {
            s = mDeviceInfo.heightScale;
        }
        return s;
    }

    /**
     * Gives the larger scale, 2.06 in the same example, so the stage covers the whole screen.
     */
    public static float getMaxScale() {
        float s = mDeviceInfo.widthScale;
        if (s < mDeviceInfo.heightScale) {
            s = mDeviceInfo.heightScale;
        }
        return s;
    }

    /**
     * Returns 0 when there is no instance; getScreenHeight does the same.
     */
    public static int getScreenWidth() {
        if (mDeviceInfo != null) {
            return mDeviceInfo.screenWidth;
        } else {
            return 0;
        }
    }

    public static int getScreenHeight() {
        if (mDeviceInfo != null) {
            return mDeviceInfo.screenHeight;
        } else {
            return 0;
        }
    }

    /**
     * Both language and country fall back to "en" when there is no instance.
     */
    public static String getLanguage() {
        if (mDeviceInfo != null) {
            return mDeviceInfo.language;
        } else {
            return "en";
        }
    }

    public static String getCountry() {
        if (mDeviceInfo != null) {
            return mDeviceInfo.country;
        } else {
            return "en";
        }
    }

    public static String getTimeZone() {
        return mDeviceInfo.timeZone;
    }

    public static String getOsVersion() {
        return mDeviceInfo.osVersion;
    }

    public static String getDeviceVersion() {
        return mDeviceInfo.deviceVersion;
    }

    /**
     * The prefix records the source: "3_" plus adid when it is non-empty, else "4_" plus
     * androidId, else "1_" plus the MAC address. For example, an empty adid with androidId "abc"
     * gives "4_abc".
     */
    public static String getDeviceInfo() {
        if (!mDeviceInfo.adid.equals("")) {
            return "3_" + mDeviceInfo.adid;
        }

        if (!mDeviceInfo.androidId.equals("")) {
            return "4_" + mDeviceInfo.androidId;
        } else {
            return "1_" + mDeviceInfo.macAddress;
        }
    }

    public static long getCpuMaxFreq() {
        return mDeviceInfo.cpuMaxFreq;
    }

    public static String getCPUName() {
        return mDeviceInfo.cpuName;
    }

    public static int getTotalMem() {
        return mDeviceInfo.totalMem;
    }

    public static int getHeapSize() {
        return mDeviceInfo.heapSize;
    }

    public static int getAvailMem() {
        return mDeviceInfo.availMem;
    }

    public static String getMacAddress() {
        return mDeviceInfo.macAddress;
    }

    public static String getAndroidId() {
        return mDeviceInfo.androidId;
    }

    /**
     * Returns "" when there is no instance.
     */
    public static String getUdid() {
        if (mDeviceInfo != null) {
            return mDeviceInfo.udid;
        } else {
            return "";
        }
    }

    /**
     * Queries the memory service on every call, unlike availMem, which is a snapshot taken at
     * init; the result is in MB.
     */
    public static int getRuntimeAvaiMem() {
        MemoryInfo info = new MemoryInfo();
        mDeviceInfo.activityManager.getMemoryInfo(info);
        return (int) (info.availMem >> 20);
    }

    public static String getAdid() {
        return mDeviceInfo.adid;
    }

    public static long getThreshold() {
        return mDeviceInfo.threshold;
    }

    public static String getAppName() {
        return mDeviceInfo.appName;
    }

    /**
     * Logs and returns "" when there is no instance.
     */
    public static String getPackageName() {
        if (mDeviceInfo == null) {
            DebugUtil.LogErr(TAG, "getPackageName() : mDeviceInfo == null");
            return "";
        }
        return mDeviceInfo.packageName;
    }

    public static String getVersionName() {
        return mDeviceInfo.versionName;
    }

    public static int getVersionCode() {
        return mDeviceInfo.versionCode;
    }

    public static ActivityManager getActivityManager() {
        return mDeviceInfo.activityManager;
    }

    /**
     * Builds the full instance when it is missing, which runs every gathering step, including the
     * ad-ID thread and path setup. It returns null only when the activity is also missing.
     */
    public static ConnectivityManager getConnectManager() {
        if (mDeviceInfo == null) {
            if (GameActivity.gameActivity == null) {
                return null;
            }
            mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
        }
        return mDeviceInfo.connectManager;
    }

    /**
     * Drops the cached services and the singleton; getters without a null check then need init to
     * run again.
     */
    public static void purge() {
        if (mDeviceInfo != null) {
            mDeviceInfo.activityManager = null;
            mDeviceInfo.connectManager = null;
            mDeviceInfo = null;
        }
    }
}

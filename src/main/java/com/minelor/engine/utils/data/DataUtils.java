/*
 * Prepares the game's data on the device and keeps simple settings in SharedPreferences.
 * initGameSettings must run first: it fills the static preferences and editor that the save
 * methods and getGameSetLanguageCode use. While the unzip flag is not yet true, it also stores
 * default values, among them the device language. isAppVersionExpired compares the installed
 * version code with the stored one and caches it in appVersion. unzipGameData then clears old
 * files and extracts the bundled zip asset on a background thread, reports progress and outcome
 * through GameActivity.gameHandler messages, and records the version only after success.
 */
package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.LocaleUitls;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 游戏数据初始化和存取
 **/
public class DataUtils {
	private static final String     TAG             = "DataUtils";
	private static final boolean    DEBUG           = true;
	// 设置是否需要校验
	private static final boolean    NEED_CHECKSUM   = true;
	// 是否使用crc32或Adler32
	private static final boolean    USE_CRC32       = false;

	/**
	 * Stored as false when extraction starts and as true only after it finishes, so a run
	 * interrupted midway leaves it false; initGameSettings rewrites defaults whenever it is not
	 * true.
	 */
	public static final String KEY_HAS_UNZIP_DATA     = "KEY_HAS_UNZIP_DATA";
	/**
	 * Holds the version code saved after a successful extraction; reads use -1 as the default,
	 * which marks that no version was ever stored.
	 */
	public static final String KEY_CURRENT_VERSION    = "KEY_CURRENT_VERSION_CODE";
	private static final String ZIP_FILE_NAME           = "minelor.zip";
	/**
	 * Serves as the denominator of the extraction percentage, so one percent step is about 710,798
	 * written bytes.
	 */
	public static final long RESOURCE_UNZIPPED_SIZE   = 71079747L;
	public static final String KEY_GAME_SET_LANGUAGE  = "KEY_USER_SET_LANGUAGE";


	// 升级包资源根目录
	public static String RESOURCE_ROOT_DIRECTORY  = "";
	// 调试用
	private static final boolean DEBUG_STORAGE      = false;
	// 预先需要预留的空间
	private static final long GAME_NEEDED_SPACE_SIZE = 1024 * 1024 * 100;


	/**
	 * Filled by isAppVersionExpired and written to preferences by unzipGameData; it stays 0 if
	 * isAppVersionExpired was never called and the lookup never succeeded.
	 */
	private static int appVersion;
	// 是否是第一次安装
	private static boolean isFirstInstall;

	/**
	 * Sets RESOURCE_ROOT_DIRECTORY to the app path that unzipGameData extracts into, and creates
	 * one editor that every save call reuses.
	 */
	private static void init(){
		RESOURCE_ROOT_DIRECTORY = DeviceInfo.getAppPath();
		DebugUtil.LogDebug(TAG, "resource dir: " + RESOURCE_ROOT_DIRECTORY);
		preferences = GameActivity.gameActivity.getSharedPreferences(GameActivity.gameActivity.getSharedPreferenceName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/*
	* 使用SharedPreference做简单的键值对
	* */
	public static final String SP_KEY = "warofend_config";
	/**
	 * Null until init runs and again after purge; the save methods and getGameSetLanguageCode
	 * throw NullPointerException at those times.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	// 提供给其他获取sharereference的接口
	public static SharedPreferences getSharedPreferences() {
		return preferences;
	}

	/**
	 * commit writes to storage before returning, so the value persists at once but blocks the
	 * calling thread, including the extraction thread in unzipGameData.
	 */
	public static void saveBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static void saveIntValue(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	public static void saveStringValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public static void initGameSettings() {
		init();
		// isFirstInstall is only ever set to true here; its static default is false, so any stored
		// version other than -1 leaves it false.
		if(getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) == -1) {
			isFirstInstall = true;
		}
		// Defaults are written only while extraction has not completed, so a stored language
		// choice survives later launches but is reset if an extraction is left unfinished or
		// fails.
		if(!preferences.getBoolean(KEY_HAS_UNZIP_DATA, false)) {
			editor.putBoolean("BUILD", true);
			editor.putBoolean("COMBAT", true);
			editor.putString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
			editor.commit();
		}
	}

	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;
	}

	/**
	 * Requires free external space of at least 100 MiB (104,857,600 bytes) minus extraSize; for
	 * example, an extraSize of 20 MiB lowers the bar to 80 MiB. When storage is unmounted, the
	 * free size reads 0, so the check passes only if extraSize is at least 100 MiB.
	 */
	public static boolean isStorageSpaceEnough(long extraSize) {
		return getSDCardSize()[1] >= GAME_NEEDED_SPACE_SIZE - extraSize;
	}

	public static boolean isStorageSpaceEnough() {
		return isStorageSpaceEnough(0);
	}

	// 获取sd卡的信息
	public static long[] getSDCardSize() {
		// Both entries stay 0 when external storage is not mounted.
		long[] size = new long[2];	//0表示总大小：1表示可用空间
		size[0] = 0; size[1] = 0;
		if(isStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs state = new StatFs(path.getPath());
			long blockSize = state.getBlockSize();
			long totalBlocks = state.getBlockCount();
			long availBlocks = state.getAvailableBlocks();
			// The int values from StatFs are widened to long before multiplying, so volumes above
			// 2 GiB do not overflow.
			size[0] = blockSize * totalBlocks;
			size[1] = blockSize * availBlocks;
		}
		return size;
	}

	// 以什么作为单位展示
	public static String formatSize(long sizeInBytes) {
		return formatSize(sizeInBytes, false);
	}

	/**
	 * Divides by 1024 while the value exceeds 900, so the shown number stays at or below 900 in
	 * its unit until PB. For example, 1,500,000 bytes becomes 1464.8 KB and then 1.43 MB, printed
	 * as "1.43MB", or "1.4MB" with isFewLevel. Values under 1, and from 100 up, ignore isFewLevel.
	 */
	public static String formatSize(long sizeInBytes, boolean isFewLevel){
		float size = (float)sizeInBytes;
		String unit = "B";
		if(size > 900){
			size /= 1024;
			unit = "KB";
		}
		if(size > 900){
			size /= 1024;
			unit = "MB";
		}
		if(size > 900){
			size /= 1024;
			unit = "GB";
		}
		if(size > 900){
			size /= 1024;
			unit = "TB";
		}
		if(size > 900) {
			size /= 1024;
			unit = "PB";
		}
		return ((size < 1) ? String.format("%.2f", size) :
				(size < 10) ? ((isFewLevel) ? String.format("%.1f", size) : String.format("%.2f", size)) :
						(size < 100) ? ((isFewLevel) ? String.format("%.0f", size) : String.format("%.2f", size)) :
								String.format("%.0f", size))+ unit;
	}


	public static boolean isFirstInstall() {
		return isFirstInstall;
	}

	/**
	 * The stored version reads -1 when none was saved, so a first run counts as expired for any
	 * non-negative version code. If the package lookup fails, appVersion keeps its earlier value,
	 * which is 0 on first use.
	 */
	public static boolean isAppVersionExpired() {

		PackageManager packageManager = GameActivity.gameActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(GameActivity.gameActivity.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		}
        final int sharedVersion = getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1);
        return sharedVersion < appVersion;
	}

	public static void unzipGameData() {
		// Clearing the flag before the thread starts means a kill or crash during extraction
		// leaves it false for the next launch to see.
		saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
		DebugUtil.LogDebug(TAG,  "unzipGameData");
		new Thread(){
			@Override
			public void run() {
				try {
					DebugUtil.LogDebug(TAG,  "uzipGameData");
					// 解压开始
					GameActivity.gameHandler.sendEmptyMessage(1000);
					// Old files are removed first so leftovers from earlier data do not mix with
					// the new files; the four listed settings files in the cache path are kept.
					deleteExistingAssetFile(true);
					unzipAssetFile(GameActivity.gameActivity, ZIP_FILE_NAME, RESOURCE_ROOT_DIRECTORY, true);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
					// 解压失败
					GameActivity.gameHandler.sendEmptyMessage(1001);
					return;
				}
				saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
				// Stores appVersion as last set by isAppVersionExpired; if that was never called,
				// 0 is stored.
				saveIntValue(KEY_CURRENT_VERSION, appVersion);
				// 解压完成
				GameActivity.gameHandler.sendEmptyMessage(1003);
			}
		}.start();
	}

	/**
	 * Exceptions are logged and swallowed, so callers cannot tell whether deletion finished.
	 */
	public static void deleteExistingAssetFile(boolean skipLocalFile) {
		try {
			deleteFileRecursively(DeviceInfo.getAppPath());
			if(skipLocalFile) {
				// 选择性的删除文件，跳过配置文件
				String[] fileName = {"LOGININFO.tfl", "SETTING.tfl", "LOGININFO.sav", "SETTING.sav"};
				deleteFileRecursivelySkipFile(DeviceInfo.getCachePath(), fileName);
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Walks the tree like deleteFileRecursively, but deletes only regular files whose name matches
	 * none of the given names exactly (case-sensitive); directories are logged and left in place.
	 */
	private static void deleteFileRecursivelySkipFile(String fileName, String files[]) throws IOException {
		File tempFile = new File(fileName);
		if(tempFile.exists()) {
			if(tempFile.isDirectory()) {
				File[] subFiles = tempFile.listFiles();
				if(subFiles.length == 0) {
					DebugUtil.LogDebug(TAG, "delete directory: " + tempFile.getPath());
				} else {
					int i = 0;
					for(i=0; i<subFiles.length; i++) {
						deleteFileRecursivelySkipFile(subFiles[i].getAbsolutePath(), files);
					}
					DebugUtil.LogDebug(TAG, "delete directory: " + tempFile.getPath());
				}
			} else {
				DebugUtil.LogDebug(TAG, "delete file: " + tempFile.getPath());
				boolean del = true;
				for(int i=0; i<files.length; i++) {
					if(tempFile.getName().compareTo(files[i]) == 0) {
						DebugUtil.LogDebug(TAG, "skip delete file: " + tempFile.getPath());
						del = false;
					}
				}
				if(del) {
					tempFile.delete();
				}
			}
		} else {
			DebugUtil.LogDebug(TAG, "delete file does not exist: " + fileName);
		}
	}

	/**
	 * Children are deleted before their parent, since File.delete removes only empty directories;
	 * failed deletes are not reported.
	 */
	private static void deleteFileRecursively(String fileName) throws IOException {
		File tempFile = new File(fileName);
		if(tempFile.exists()) {
			if(tempFile.isDirectory()) {
				File[] subFiles = tempFile.listFiles();
				if(subFiles.length == 0) {
					DebugUtil.LogDebug(TAG, "delete directory: " + tempFile.getPath());
					tempFile.delete();
				} else {
					for(int i=0; i<subFiles.length ; i++) {
						deleteFileRecursively(subFiles[i].getAbsolutePath());
					}
					DebugUtil.LogDebug(TAG, "delete directory: " + tempFile.getPath());
					tempFile.delete();
				}
			} else {
				DebugUtil.LogDebug(TAG, "delete file: " + tempFile.getPath());
				tempFile.delete();
			}
		} else {
			DebugUtil.LogDebug(TAG, "delete file does not exist: " + fileName);
		}
	}

	/**
	 * Streams the asset zip entry by entry into outputDirectory, placing each entry at
	 * outputDirectory plus a separator plus the entry name. With replaceExisting false, an entry
	 * whose target already exists is skipped without reading its data, and getNextEntry moves past
	 * it, so progress counts only bytes actually written.
	 */
	public static void unzipAssetFile(Context context, String fileName, String outputDirectory, boolean replaceExisting) throws IOException {
		DebugUtil.LogInfo(TAG, "unzipAssetFile: " + fileName + outputDirectory);
		File file = new File(outputDirectory);
		if(!file.exists()) {
			file.mkdirs();
		}
		InputStream inputStream = context.getAssets().open(fileName);
		CheckedInputStream checkedInputStream = new CheckedInputStream(inputStream, new Adler32());
		BufferedInputStream bufferedInputStream = new BufferedInputStream(checkedInputStream);
		ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
		float progress = 0;
		final long totalSize = RESOURCE_UNZIPPED_SIZE;
		int oldProgress = 0;
		byte[] data = new byte[20480];
		int readedBytes = 0;
		while (true) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// 所有文件都解压了
			if(zipEntry == null) {
				break;
			}
			if(zipEntry.isDirectory()) {
				file = new File(outputDirectory + File.separator + zipEntry.getName());
				if( !replaceExisting && file.exists() ) {
					continue;
				}
				// mkdir creates only the last path level, so a directory entry relies on its
				// parent already existing.
				file.mkdir();
			} else {
				file = new File(outputDirectory + File.separator + zipEntry.getName());
				if( (!replaceExisting) && file.exists() ) {
					continue;
				}
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fileOutputStream, new Adler32());
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(checkedOutputStream);
				while((readedBytes = zipInputStream.read(data)) > 0) {
					bufferedOutputStream.write(data, 0, readedBytes);
					progress += readedBytes;
					// This is the percent of RESOURCE_UNZIPPED_SIZE written so far; a message goes
					// out only when the integer value changes, with the percent in arg1.
					int newProgress = (int)(100.0f*progress/totalSize);
					if(oldProgress != newProgress) {
						// 更新解压进度
						GameActivity.gameHandler.sendMessage(GameActivity.gameHandler.obtainMessage(1002, newProgress, 0));
						oldProgress = newProgress;
					}
				}
				bufferedOutputStream.close();
			}
		}
		// Closing the ZipInputStream also closes the buffered, checked and asset streams beneath
		// it.
		zipInputStream.close();
	}

	/**
	 * Takes the default locale's language, so "zh" becomes the app's R.string.language value,
	 * while others such as "fr" pass through.
	 */
	public static String getDeviceLanguage() {
		String languageCode = Locale.getDefault().getLanguage();
		return LocaleUitls.getIOSLanguageCodeFromJava(languageCode);
	}
	public static String getGameSetLanguageCode() {
		// The device language is the fallback when no choice is stored; it is computed on every
		// call, even when the key exists.
		String code = preferences.getString(KEY_GAME_SET_LANGUAGE,  getDeviceLanguage());
		DebugUtil.LogInfo(TAG, "getCurrentLanguageCode: " + code);
		return code;
	}

	/**
	 * Returns an empty string when the default locale has no country.
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * After this, getSharedPreferences returns null and the save methods fail until
	 * initGameSettings runs init again.
	 */
	public static void purge() {
		preferences = null;
		editor = null;
	}


}

/*
 * Checks how DataUtils unpacks the bundled game data and what it records in SharedPreferences. The
 * checks read the order of the "GameActivity" log messages, the files unpacked under the app path,
 * the unzip flag and the version number. An unzip that fails leaves both of those values
 * untouched. While the unzip flag is false, initGameSettings returns settings to their defaults,
 * and language follows the device locale. It also checks the one-time cleanup on first install,
 * plus the size and language-code helpers.
 */
package com.minelor.engine.utils.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.minelor.engine.utils.common.LocaleUitls;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
	@Test
	public void startUnpacksTheBundledGameData() throws Exception {
		GameStart.launch();
		List<String> log = ShadowLog.getLogsForTag("GameActivity").stream().map(item -> item.msg).collect(Collectors.toList());
		// Expected order: begins, then at least a 1% progress step, then done, with startGame
		// logged right after done.
		assertTrue(log.indexOf("unzip game data begins") < log.indexOf("unzip game data: 1%"));
		assertTrue(log.indexOf("unzip game data: 1%") < log.indexOf("unzip game data done"));
		assertEquals(log.indexOf("unzip game data done") + 1, log.indexOf("startGame"));
		// The bundled table must unpack to exactly 720000 bytes, so a truncated copy would fail
		// here.
		assertEquals(720000, new File(DeviceInfo.getAppPath(), "data/table.csv").length());
		assertTrue(new File(DeviceInfo.getAppPath(), "script/main.lua").isFile());
		SharedPreferences prefs = DataUtils.getSharedPreferences();
		assertTrue(prefs.getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false));
		assertEquals(1, prefs.getInt(DataUtils.KEY_CURRENT_VERSION, -1));
		assertFalse(DataUtils.isAppVersionExpired());
	}

	@Test
	public void failedUnzipSavesNothing() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		// An update finds the game's folder taken by a file.
		File gameDir = new File(DeviceInfo.getAppPath()).getParentFile();
		DeviceInfo.RemoveFile(gameDir.getPath());
		assertTrue(gameDir.createNewFile());
		DataUtils.saveIntValue(DataUtils.KEY_CURRENT_VERSION, 0);
		activity.executeStartGame(true);
		// The unzip runs off the calling thread, so the failure can only be seen by waiting for
		// its log message.
		assertTrue(GameStart.waitForLog("GameActivity", "unzip game data failed"));
		assertFalse(DataUtils.getSharedPreferences().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, true));
		assertEquals(0, DataUtils.getSharedPreferences().getInt(DataUtils.KEY_CURRENT_VERSION, -1));
	}

	@Test
	public void defaultsComeBackUntilAnUnzipSucceeds() throws Exception {
		GameStart.launch();
		DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, "fr");
		// While the unzip flag is still true, initGameSettings keeps the saved language.
		DataUtils.initGameSettings();
		assertEquals("fr", DataUtils.getGameSetLanguageCode());

		DataUtils.saveBooleanValue(DataUtils.KEY_HAS_UNZIP_DATA, false);
		DataUtils.saveBooleanValue("COMBAT", false);
		// The default locale is JVM-wide, so it is reset in finally; with zh-TW set, the default
		// language code comes out as "zh_Hant".
		Locale.setDefault(Locale.TAIWAN);
		RuntimeEnvironment.setQualifiers("zh-rTW");
		try {
			DataUtils.initGameSettings();
			assertEquals("zh_Hant", DataUtils.getGameSetLanguageCode());
			assertTrue(DataUtils.getSharedPreferences().getBoolean("COMBAT", false));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void firstInstallCleanupRunsOnceAndKeepsTheSettings() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		File docs = new File(DeviceInfo.getCachePath());
		File setting = new File(docs, "SETTING.sav");
		File login = new File(docs, "LOGININFO.tfl");
		File save = new File(docs, "save.dat");
		assertTrue(setting.createNewFile() && login.createNewFile() && save.createNewFile());
		// While the first-install marker exists, onCreateRest leaves save files alone.
		activity.onCreateRest(null);
		assertTrue(save.exists());

		File marker = new File(activity.getFilesDir(), "makeFirstInstall.txt");
		assertTrue(marker.delete());
		// With the marker gone, this run counts as a first install: it deletes save.dat and the
		// app path, keeps SETTING.sav and LOGININFO.tfl, and writes the marker again.
		activity.onCreateRest(null);
		assertFalse(save.exists());
		assertTrue(setting.exists() && login.exists() && marker.exists());
		assertFalse(new File(DeviceInfo.getAppPath()).exists());
	}

	@Test
	public void sizesAndLanguageCodes() {
		// Worked values: 500 stays in bytes; 950 / 1024 = 0.927…, shown as "0.93KB"; 1536 × 1024
		// bytes with the second argument true gives "1.5MB".
		assertEquals("500B", DataUtils.formatSize(500));
		assertEquals("0.93KB", DataUtils.formatSize(950));
		assertEquals("1.5MB", DataUtils.formatSize(1536 * 1024, true));
		// "cn" maps to "zh_Hans", and an unknown code falls back to "en".
		assertEquals("zh_Hans", LocaleUitls.getIOSLanguageCodeFromLua("cn"));
		assertEquals("en", LocaleUitls.getIOSLanguageCodeFromLua("xx"));
		assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hant"));
		assertEquals(Locale.JAPAN, LocaleUitls.getLocaleByIOSLanguageCode("ja"));
	}
}

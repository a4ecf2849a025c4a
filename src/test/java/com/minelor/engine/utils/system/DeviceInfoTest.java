/*
 * Checks DeviceInfo's view of the device. This covers storage paths under the external files
 * directory, or internal storage when there is none; stage scales for several screen sizes; the
 * UDID and device info string built from the Android ID plus the serial or the advertising id;
 * notch and battery readings; and the file copy and remove helpers. The tests change the device
 * through Robolectric and call DeviceInfo.init to recompute.
 */
package com.minelor.engine.utils.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * The game folder added under whichever base storage directory is used.
	 */
	private static final String GAME_DIR = "/minelor/com.minelor.seagame.gplay";

	/** A device without external storage. */
	public static class NoExternalStorageActivity extends CustomGameActivity {
		@Override
		public File getExternalFilesDir(String type) {
			// Returning null here makes startup fall back to internal storage.
			return null;
		}
	}

	@Test
	public void pathsAndStageSizeFollowTheDevice() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		String root = activity.getExternalFilesDir(null) + GAME_DIR;
		assertEquals(root + "/AppOriginalData", DeviceInfo.getAppPath());
		// Startup creates a Documents folder and a .nomedia marker next to AppOriginalData.
		assertTrue(new File(root + "/Documents").isDirectory());
		assertTrue(new File(root + "/.nomedia").exists());
		assertEquals(activity.getFilesDir().getPath(), DeviceInfo.getHomePath());

		// For these three aspects the stage is chosen as follows: 16:9 picks 1136x640, 4:3 picks
		// 1024x768 and 16:10 picks 960x640. Each scale is the screen size divided by the stage
		// size.
		assertStage("w1920dp-h1080dp", 1136, 640);
		assertStage("w2048dp-h1536dp", 1024, 768);
		assertStage("w1280dp-h800dp", 960, 640);
	}

	private static void assertStage(String screen, int stageWidth, int stageHeight) {
		// mdpi makes one dp one pixel, and init recomputes the screen size after the change.
		RuntimeEnvironment.setQualifiers(screen + "-mdpi");
		DeviceInfo.init();
		assertEquals((float) DeviceInfo.getScreenWidth() / stageWidth, DeviceInfo.getWidthScale(), 0.0001f);
		assertEquals((float) DeviceInfo.getScreenHeight() / stageHeight, DeviceInfo.getHeightScale(), 0.0001f);
	}

	@Test
	public void withoutExternalStorageTheGameLivesInInternalStorage() throws Exception {
		// Permissions are granted before setup, and the test waits for the startGame log before it
		// reads any paths.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CommonUtils.PERMISSIONS);
		NoExternalStorageActivity activity = Robolectric.buildActivity(NoExternalStorageActivity.class).setup().get();
		assertTrue(GameStart.waitForLog("GameActivity", "startGame"));
		assertEquals(activity.getFilesDir() + GAME_DIR + "/AppOriginalData", DeviceInfo.getAppPath());
		// Startup writes version.txt into the internal app path.
		assertTrue(new File(DeviceInfo.getAppPath(), "version.txt").exists());
	}

	@Test
	public void udidHashesAndroidIdWithSerialElseAdvertisingId() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		ShadowBuild.setSerial("S1");
		// Clearing the flag makes init recompute the UDID, and init sets the flag again.
		GameActivity.UDIDInit = false;
		DeviceInfo.init();
		// With the phone-state permission the UDID is the MD5 of Android ID plus serial, and the
		// device info is "4_" plus the Android ID.
		assertEquals(NetUtils.md5Encode("a1S1"), DeviceInfo.getUdid());
		assertTrue(GameActivity.UDIDInit);
		assertEquals("4_a1", DeviceInfo.getDeviceInfo());

		// Without READ_PHONE_STATE the advertising id replaces the serial. It is fetched off the
		// UI thread, so the test polls for up to about 2 seconds.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		AdvertisingIdClient.advertisingId = "ad1";
		try {
			DeviceInfo.init();
			for (int i = 0; i < 100 && !DeviceInfo.getUdid().equals(NetUtils.md5Encode("a1ad1")); i++) {
				Thread.sleep(20);
			}
			assertEquals(NetUtils.md5Encode("a1ad1"), DeviceInfo.getUdid());
			// In this case the device info becomes "3_" plus the advertising id.
			assertEquals("3_ad1", DeviceInfo.getDeviceInfo());
		} finally {
			// The advertising id is static, so the finally block clears it for later tests.
			AdvertisingIdClient.advertisingId = null;
		}
	}

	@Test
	public void notchAndBatteryLevel() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		assertEquals("false", DeviceInfo.getHasNotch());
		activity.registBattleChangeReceiver();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
		shadowOf(Looper.getMainLooper()).idle();
		// The level is divided by the scale: 30 / 60 gives "0.5".
		assertEquals("0.5", DeviceInfo.DumpEnergy);
	}

	@Test
	public void copyAndRemoveFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File from = new File(dir, "save.dat");
		Files.write(from.toPath(), "level=3".getBytes());
		// Copying creates the missing parent folders and returns 1 on success.
		assertEquals(1, DeviceInfo.copyFile(from.getPath(), dir + "/backup/old/save.dat"));
		assertEquals("level=3", new String(Files.readAllBytes(new File(dir, "backup/old/save.dat").toPath())));
		// A missing source returns 0 and leaves no target file.
		assertEquals(0, DeviceInfo.copyFile(dir + "/missing.dat", dir + "/copy.dat"));
		assertFalse(new File(dir, "copy.dat").exists());
		// Removes the folder together with its nested contents.
		DeviceInfo.RemoveFile(dir + "/backup");
		assertFalse(new File(dir, "backup").exists());
	}
}

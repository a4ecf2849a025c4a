/*
 * Follows CommonUtils' permission requests from the engine's call, through the activity's
 * permission result, to the callback the engine receives. A granted CAMERA request (code 2) opens
 * the image-capture activity, and the photo sent back is written to photo.jpg in the temp path and
 * reported through takePhotoCallback. A denied request shows a toast. A granted account request
 * (code 3) answers through grantAccountCallback, both when the result arrives and on any later
 * call.
 */
package com.minelor.engine.utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.seagame.gplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	/**
	 * A one-element result array, matching the single permission asked for in each request.
	 */
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

	@Test
	public void photoAskedByTheEngineReachesItOnceAllowed() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		ShadowActivity shadow = shadowOf(activity);
		CommonUtils.grantCameraPermission();
		ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
		assertEquals(2, ask.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, ask.requestedPermissions);
		// Robolectric never answers a permission request by itself, so the result is handed to the
		// activity directly, using the code the request carried.
		activity.onRequestPermissionsResult(2, ask.requestedPermissions, GRANTED);

		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(CommonUtils.REQUEST_TAKE_PHOTO, camera.requestCode);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The thumbnail travels in the "data" extra; an 8×8 bitmap is enough to produce a
		// non-empty JPEG.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, photo);
		File file = new File(DeviceInfo.getTempPath(), "photo.jpg");
		assertTrue(file.length() > 0);
		assertTrue(GameStart.engineLog().contains("CommonUtils.onCustomEngineEvent(takePhotoCallback, " + file + ")"));
	}

	@Test
	public void deniedAskShowsTheToastAndAllowedAccountsAnswerTheEngine() throws Exception {
		CustomGameActivity activity = GameStart.launch();
		CommonUtils.grantCameraPermission();
		activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.go_to_open_permission), ShadowToast.getTextOfLatestToast());

		CommonUtils.grantAccountPermission();
		ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
		assertEquals(3, ask.requestCode);
		// Granting on the application as well makes later permission checks pass, which lets the
		// second grantAccountPermission answer without asking again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
		activity.onRequestPermissionsResult(3, ask.requestedPermissions, GRANTED);
		// Once allowed, the next ask goes straight on.
		CommonUtils.grantAccountPermission();
		// Two callbacks are expected: one from the permission result and one from the direct call
		// after it.
		assertEquals(2, Collections.frequency(GameStart.engineLog(), "CommonUtils.onCustomEngineEvent(grantAccountCallback, )"));
	}
}

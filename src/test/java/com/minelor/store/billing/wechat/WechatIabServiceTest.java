/*
 * Robolectric tests of WeChat pay. WechatIabService.purchase checks that WeChat is installed and
 * that the pay parameters are complete, then sends a pay request Intent to the com.tencent.mm
 * package. WeChat's answer is played back by starting WXPayEntryActivity with an errCode and the
 * request's extData. The engine log then shows the result handed to
 * WechatIabService.handlePurchaseResult. Each test launches the game first, and installWeChat adds
 * the package through Robolectric's package manager.
 */
package com.minelor.store.billing.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalrovel.seagame.GameStart;
import com.minelor.seagame.gplay.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * WeChat pay as the engine drives it: purchase sends the request to WeChat, whose answer comes to
 * WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatIabServiceTest {
	/**
	 * The request's values are read from these fields, while badPayParametersAreNotSent passes
	 * only mch_id.
	 */
	private static final String PAY_PARAMS = "{\"mch_id\":\"1900000109\",\"prepay_id\":\"wx201410272009395522657a690389285100\","
			+ "\"nonce_str\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";

	private static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The version code is Build.PAY_SUPPORTED_SDK_INT, the WeChat SDK's pay-support constant,
		// so the installed app qualifies for pay.
		wechat.versionCode = Build.PAY_SUPPORTED_SDK_INT;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(wechat);
	}

	private static boolean logged(String text) {
		// Matches whole messages only, and only under the WechatIabService tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WechatIabService")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void withoutWeChatNothingIsSent() throws Exception {
		GameStart.launch();
		// Cleared so that an activity left by the launch doesn't fail the null check below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertFalse(WechatIabService.purchase("req-1", PAY_PARAMS));
		assertTrue(logged("wechat isn't installed"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void badPayParametersAreNotSent() throws Exception {
		GameStart.launch();
		installWeChat();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertFalse(WechatIabService.purchase("req-2", "{\"mch_id\":\"1900000109\"}"));
		assertTrue(logged("prepay info of wechat pay is invalid!"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void payAnswersReachEngineAndCloseEntry() throws Exception {
		GameStart.launch();
		installWeChat();
		// initialize runs before purchase here, in the only test whose request is sent.
		WechatIabService.initialize();
		assertTrue(WechatIabService.purchase("req-7", PAY_PARAMS));
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The request carries the app id, the prepay id from PAY_PARAMS and a fixed package value,
		// and its extData holds the pay parameters, checked through mch_id.
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("YOUR_WECHAT_APP_ID", request.getStringExtra("appId"));
		assertEquals("wx201410272009395522657a690389285100", request.getStringExtra("prepayId"));
		assertEquals("Sign=WXPay", request.getStringExtra("packageValue"));
		String extData = request.getStringExtra("extData");
		assertEquals("1900000109", new JSONObject(extData).getString("mch_id"));

		// Each pair is WeChat's errCode and the code the engine should get: 0 gives 0, -2 gives 10
		// and -1 gives -1.
		int[][] answers = {{0, 0}, {-2, 10}, {-1, -1}};
		for (int[] answer : answers) {
			// Mimics WeChat's answer by copying back the request's command and extData.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
					.putExtra("command", request.getIntExtra("command", 0))
					.putExtra("errCode", answer[0]).putExtra("extData", extData);
			// create() alone is enough, because the entry hands on the result and finishes during
			// creation.
			Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
			assertTrue(GameStart.engineLog().contains("WechatIabService.handlePurchaseResult(" + answer[1] + ", req-7, " + extData + ")"));
			assertTrue(entry.isFinishing());
		}
	}
}

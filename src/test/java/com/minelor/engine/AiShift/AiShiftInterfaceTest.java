/*
 * Checks how AiShiftInterface feeds the AiHelp chat SDK. ELvaChatServiceSdk keeps what it was
 * given in static fields and records each shown FAQ as a map in shownFAQs, so the tests read those
 * fields instead of a screen.
 */
package com.minelor.engine.AiShift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameStart;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiShiftInterfaceTest {
	private static HashMap<String, Object> lastShown() {
		// Returns the most recent FAQ call, and throws if none has been recorded.
		return ELvaChatServiceSdk.shownFAQs.get(ELvaChatServiceSdk.shownFAQs.size() - 1);
	}

	@Test
	public void startSetsUpAiHelpAndContactUsShowsIt() throws Exception {
		CustomGameActivity game = GameStart.launch();
		assertSame(game, ELvaChatServiceSdk.activity);
		assertEquals(List.of("YOUR_AIHELP_APP_KEY", "account@support.example", "YOUR_AIHELP_APP_ID"),
				List.of(ELvaChatServiceSdk.appKey, ELvaChatServiceSdk.domain, ELvaChatServiceSdk.appId));
		// Set to an old id first, so the next check shows that login replaces it.
		ELvaChatServiceSdk.setUserId("old");
		AiShiftInterface.aishiftLoginUser("s1", "u1", "Ann");
		assertEquals(List.of("s1", "u1", "Ann"), List.of(ELvaChatServiceSdk.serverId, ELvaChatServiceSdk.userId, ELvaChatServiceSdk.userName));

		HashMap<String, Object> info = new HashMap<String, Object>();
		AiShiftInterface.AiShiftContactUs(info, new String[] {"pay"});
		// The tags are written back into the caller's own map under "hs-tags".
		assertArrayEquals(new String[] {"pay"}, (String[]) info.get("hs-tags"));
		assertEquals(List.of("1", "1"), List.of(lastShown().get("showContactButtonFlag"), lastShown().get("showConversationFlag")));
	}

	@Test
	public void faqOffersTheConversationFromVip9() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("PlayerID", "p1");
		info.put("PlayerName", "Ann");
		info.put("Server", "s1");
		// At level 8 no conversation flag is set, and of the two tags only "pay" reaches
		// elva-tags. The player fields also become the SDK's user name, id and server.
		info.put("vipLevel", "8");
		AiShiftInterface.AiShiftShowFAQ(info, new String[] {"pay", "login"});
		Map<?, ?> metadata = (Map<?, ?>) lastShown().get("elva-custom-metadata");
		assertEquals(List.of("pay"), metadata.get("elva-tags"));
		assertEquals(List.of("p1", "8"), List.of(metadata.get("PlayerID"), metadata.get("vipLevel")));
		assertNull(lastShown().get("showConversationFlag"));
		assertEquals(List.of("Ann", "p1", "s1"), List.of(ELvaChatServiceSdk.userName, ELvaChatServiceSdk.userId, ELvaChatServiceSdk.serverId));

		info.put("vipLevel", "9");
		AiShiftInterface.AiShiftShowFAQ(info, null);
		// Raising the level to 9 adds the conversation flag, and passing null tags is accepted.
		assertEquals("1", lastShown().get("showConversationFlag"));

		int shown = ELvaChatServiceSdk.shownFAQs.size();
		info.put("vipLevel", "gold");
		// A vipLevel that is not a number throws NumberFormatException before anything is shown,
		// so shownFAQs keeps its size.
		assertThrows(NumberFormatException.class, () -> AiShiftInterface.AiShiftShowFAQ(info, null));
		assertEquals(shown, ELvaChatServiceSdk.shownFAQs.size());
	}
}

/*
 * Checks the start of OrderInfo.toString: order id, then itemName, which stays empty (the third
 * argument, "gem1", is not used as it), then user name and channel.
 */
package com.minelor.engine.utils.store;

import static org.junit.Assert.assertTrue;

import com.minelor.engine.consts.PaymentChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {
	@Test
	public void describesTheOrderWithItsChannel() {
		String text = new OrderInfo("player1", "o-1", "gem1", PaymentChannel.google_play).toString();
		assertTrue(text.startsWith("orderId: o-1, itemName: , userName: player1, paymentChannel: google_play, "));
	}
}

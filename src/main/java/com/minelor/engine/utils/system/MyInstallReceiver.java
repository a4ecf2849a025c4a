/*
 * Broadcast receiver that compares the intent action with the install-referrer action, does
 * nothing on a match, and swallows any exception, including one from a null action.
 */
package com.minelor.engine.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyInstallReceiver extends BroadcastReceiver{
	
    public MyInstallReceiver() {

    }

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			}
		} catch (Exception e) {
		}
	}
}

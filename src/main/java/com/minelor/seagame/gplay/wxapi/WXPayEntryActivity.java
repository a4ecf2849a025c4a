/*
 * Exists only to hand its launch Intent on: it has no layout or state of its own, so all handling
 * of the pay answer lives in PFPay.handleNewIntent.
 */
package com.minelor.seagame.gplay.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.minelor.store.PFPay;

/**
 * The activity WeChat sends its pay answers to; PFPay reads the answer and closes it.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PFPay.handleNewIntent(this, getIntent());
    }
}

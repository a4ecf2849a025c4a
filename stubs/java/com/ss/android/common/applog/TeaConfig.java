// Stand-in for the TeaAgent SDK: the settings it is started with.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    public final Context context;
    public int aid;
    public String appName;
    public String channel;

    TeaConfig(Context context) {
        this.context = context;
    }
}

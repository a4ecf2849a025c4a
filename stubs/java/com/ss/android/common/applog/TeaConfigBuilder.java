// Stand-in for the TeaAgent SDK: fills a TeaConfig.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    private final TeaConfig config;

    private TeaConfigBuilder(Context context) {
        config = new TeaConfig(context);
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder(context);
    }

    public void setAid(int aid) {
        config.aid = aid;
    }

    public void setAppName(String appName) {
        config.appName = appName;
    }

    public void setChannel(String channel) {
        config.channel = channel;
    }

    public TeaConfig createTeaConfig() {
        return config;
    }
}

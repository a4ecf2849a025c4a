// Stand-in for Amazon Mobile Analytics: one manager per app id and Cognito pool, with its event and session clients.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {
    private static MobileAnalyticsManager instance;

    public final String appId;
    public final String cognitoId;
    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager(String appId, String cognitoId) {
        this.appId = appId;
        this.cognitoId = cognitoId;
    }

    /**
     * This stub keeps one manager, so later calls get it whatever ids they pass, and the context
     * goes unused, while Amazon's keeps a manager per app id.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String cognitoId) throws InitializationException {
        if (instance == null) {
            if (appId.isEmpty() || cognitoId.isEmpty()) {
                throw new InitializationException("An app id and a Cognito identity pool id are required");
            }
            instance = new MobileAnalyticsManager(appId, cognitoId);
        }
        return instance;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}

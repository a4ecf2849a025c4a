// Stand-in for Amazon Mobile Analytics: the session, paused or running.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
    public boolean paused;

    public void pauseSession() {
        paused = true;
    }

    public void resumeSession() {
        paused = false;
    }
}

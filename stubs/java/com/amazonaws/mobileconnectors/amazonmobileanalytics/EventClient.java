// Stand-in for Amazon Mobile Analytics: keeps each recorded event and how many of them were submitted.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventClient {
    public final List<AnalyticsEvent> events = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());
    /** The first this many events have been submitted. */
    public int submitted;

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        events.add(event);
    }

    /**
     * Only counts here, while Amazon's client uploads the recorded events.
     */
    public void submitEvents() {
        submitted = events.size();
    }
}

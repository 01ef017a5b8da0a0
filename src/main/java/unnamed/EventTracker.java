/*
 * Static entry points that forward analytics events to one shared AnalyticsReporter held in a
 * public field. Only logEvent, logEventWithParams and onPageView create the reporter when it is
 * missing. endSession, logCustomEvent, logCustomEventWithParams and reportCrash use the field
 * directly, so one of the creating methods must have run first, or they fail with a
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class EventTracker {

    public static AnalyticsReporter tracker;

    public static void endSession(Context context, String exMessage) {

        tracker.reportException(context, exMessage);
    }

    public static void logEvent(Context context, String eventId) {

        if (tracker == null) {

            tracker = new AnalyticsReporter(context);
        }

        tracker.trackCustomEvent(context, eventId);
    }

    public static void logEventWithParams(Context context, String eventId, HashMap params) {

        if (tracker == null) {
            tracker = new AnalyticsReporter(context);
        }
        tracker.trackCustomEventWithAttr(context, eventId, params);
    }

    public static void logCustomEvent(String eventId) {

        tracker.trackEvent(eventId, "Custom_Event");
    }

    public static void logCustomEventWithParams(String eventId, HashMap params) {

        tracker.trackEventWithAttr(eventId, "Custom_Event", params);
    }

    protected static void reportCrash(Context context, String exMessage) {

        tracker.reportCrash(context, exMessage);
    }

    public static void onPageView(Context context, String appKey) {

        if (tracker == null) {

            tracker = new AnalyticsReporter(context);
        }

        // The app key is set through a static method, so it is not tied to the instance created
        // above.
        AnalyticsReporter.setAppKey(appKey);
    }

}

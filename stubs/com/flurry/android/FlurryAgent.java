/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves: a plain stand-in that
 * sends nothing and only prints what the app reports, so that the screens run.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        System.out.println("Analytics session started: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        System.out.println("Analytics session ended: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        System.out.println("Analytics event: " + eventId + " " + parameters);
    }
}

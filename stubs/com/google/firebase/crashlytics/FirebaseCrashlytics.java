/*
 * Stand-in for Firebase Crashlytics, which no registry here serves: a plain stand-in for the
 * crash-reporting service that reports nothing; the app only asks for its instance at start.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}

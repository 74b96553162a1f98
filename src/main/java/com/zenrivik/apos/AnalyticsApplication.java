package com.zenrivik.apos;

import android.app.Application;

/**
 * Empty Application subclass that adds nothing to the base behaviour.
 */
public class AnalyticsApplication extends Application {
}

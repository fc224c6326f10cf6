// STAND-IN for Crashlytics (crash reporting); not Crashlytics' code. Nothing is sent anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

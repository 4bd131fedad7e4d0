/*
 * Stand-in for the Crashlytics kit, com.crashlytics.android.Crashlytics (Crashlytics can't be had
 * here): started through Fabric.with, it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

/*
 * Passes the context to the base configuration, then switches the enabled flag and debug mode on.
 */
package com.telvorix.ginrummy;

import android.content.Context;

import com.telvorix.ginrummyandroid.BaseGinRummyConfig;

public class GinRummyConfig extends BaseGinRummyConfig {
    public GinRummyConfig(Context context) {
        super(context);
        setEnabled(true);
        setDebugMode(true);
    }
}

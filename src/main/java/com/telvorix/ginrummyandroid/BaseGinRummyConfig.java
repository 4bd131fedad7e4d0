/*
 * Base game configuration holding an ads flag set through setEnabled and an error-reporting flag
 * mirrored from the stored preference. The constructor reads the initial value and registers
 * itself as a listener, so later changes to that preference update the flag.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvorix.androidgamesdk.activities.GameConfig;
import com.telvorix.ginrummyandroid.activities.GameSettings;

public abstract class BaseGinRummyConfig implements GameConfig, SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Holds the inverse of the error-reporting preference.
     */
    private boolean errorReportingDisabled;
    private boolean enabled;

    public BaseGinRummyConfig(Context context){
        setErrorReportingDisabled(!GameSettings.isErrorReportingEnabled(context));
        GameSettings.registerPreferenceListener(context, this);
    }

    @Override
    public boolean isAdsEnabled() {
        return enabled;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setErrorReportingDisabled(boolean errorReportingDisabled) {
        this.errorReportingDisabled = errorReportingDisabled;
    }

    @Override
    public void onSharedPreferenceChanged (SharedPreferences prefs, String key){
        // Changes to other preference keys are ignored.
        if(key.equals("pref_errorreporting")){
            // Without a stored value the current setting is kept
            setErrorReportingDisabled(!prefs.getBoolean(key, !errorReportingDisabled));
        }
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    @Override
    public String getStoreUrl(){
        return "market://details?id=";
    }
}

/*
 * Static help page that shows the strategies layout inside the BaseBannerMRecActivity base screen.
 */
package com.telvorix.ginrummyandroid.activities;

import android.os.Bundle;

import com.telvorix.ginrummy.R;

public class HelpStrategies extends BaseBannerMRecActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_strategies);
    }
}

package com.telvorix.ginrummyandroid.iab;

import com.telvorix.androidgamesdk.activities.BaseActivity;

/**
 * Base of the screens that carry ads: the opponent chooser, the statistics and, through
 * BaseBannerMRecActivity, the help pages.
 */
public abstract class BaseBannerActivity extends BaseActivity {
}

package com.telvorix.ginrummyandroid.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvorix.ads.banners.BannerManager;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.iab.InAppBilling;

/**
 * A screen's ad area: the shared banner, and below it a button that starts the remove-ads
 * purchase. The button is offered while a banner is up and billing is there.
 */
public class AdContainerLayout extends LinearLayout implements BannerManager.Listener {

    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    private BannerManager bannerManager;
    private InAppBilling billing;

    public AdContainerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.ad_container, this);
        findViewById(R.id.btnRemoveAds).setOnClickListener(v -> {
            if (billing != null) {
                billing.launchPurchaseFlow((Activity) getContext());
            }
        });
    }

    /**
     * Billing is null where the screen has none; the button then stays hidden.
     */
    public void showBanner(final BannerManager bannerManager, final InAppBilling billing) {
        this.bannerManager = bannerManager;
        this.billing = billing;
        setVisibility(VISIBLE);
        bannerManager.addListener(this);
        bannerManager.show(getContext(), (ViewGroup) findViewById(R.id.bannerFrame), BANNER_AD_UNIT_ID);
        showRemoveAdsButton(true);
    }

    /**
     * Safe to call when no banner was shown.
     */
    public void removeBannerListener() {
        if (bannerManager != null) {
            bannerManager.removeListener(this);
        }
    }

    @Override
    public void onLoaded() {
        showRemoveAdsButton(true);
    }

    @Override
    public void onFailed() {
        showRemoveAdsButton(false);
    }

    private void showRemoveAdsButton(final boolean show) {
        findViewById(R.id.btnRemoveAds).setVisibility(show && billing != null ? VISIBLE : GONE);
    }
}

/*
 * Stand-in for MoPub's banner view, com.mopub.mobileads.MoPubView (the MoPub SDK can't be had
 * here). It has no ad server: a load reports loaded to its listener, posted to the main thread as
 * the SDK does. Autorefresh is only remembered.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /**
     * The SDK keeps its own context beside View's.
     */
    protected Context mContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private boolean autorefreshEnabled;

    public MoPubView(final Context context) {
        super(context);
        mContext = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(final BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void setAutorefreshEnabled(final boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void loadAd() {
        handler.post(() -> {
            if (bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        bannerAdListener = null;
    }
}

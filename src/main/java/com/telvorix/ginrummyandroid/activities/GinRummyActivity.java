/*
 * Main menu activity. It wires five buttons to the play, help, opponent chooser, settings and
 * stats screens. On creation it runs setup in this order: version upgrade handling, the high
 * quality flag, first-time AI opponent settings, then privacy consent and the interstitial ad SDK.
 * On destroy it tears down the banner, interstitial and billing objects taken from the Koin
 * container.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import ads.mediation.sdk.MediationSdk;
import gdpr.consent.cmp.model.SubjectToGdpr;
import gdpr.consent.cmp.storage.CmpStorage;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.telvorix.ads.PrivacyManagerImpl;
import com.telvorix.ads.banners.BannerManager;
import com.telvorix.ads.interstitials.InterstitialManager;
import com.telvorix.androidgamesdk.activities.BaseActivity;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.consent.ConsentDialogFragment;
import com.telvorix.ginrummyandroid.iab.InAppBilling;

import org.koin.java.KoinJavaComponent;

public class GinRummyActivity extends BaseActivity
        implements View.OnClickListener {

    private void initHighQuality() {
        try {
            // platforms without WallpaperInfo persist the high quality setting, defaulting to off
            Class.forName("android.app.WallpaperInfo");
        } catch (Exception e) {
            GameSettings.setHighQuality(this, GameSettings.isHighQuality(this, false));
        }
    }

    /**
     * Runs AIFactory's opponent setup only once, because the pref_ratingsset_ flag stops it on
     * later launches.
     */
    private void initAiOpponent() {
        if (!GameSettings.areRatingsSet(this)) {
            AIFactory.initOpponentSettings(this);
            GameSettings.setRatingsSet(this, true);
        }
    }

    private void initGdprConsent() {
        // Used when no consent dialog is shown: it records in CMP storage that GDPR handling is
        // disabled.
        CmpStorage.setSubjectToGdpr(this, SubjectToGdpr.CMPGDPRDisabled);
    }

    private void showConsentDialog() {
        PrivacyManagerImpl privacyManager = new PrivacyManagerImpl();
        ConsentDialogFragment.newInstance(privacyManager).show(getSupportFragmentManager(), "consent");
    }

    /**
     * Detects any change of the installed version code, including a first install, where the
     * stored code is 0.
     */
    private void checkVersionUpgrade() {
        final SharedPreferences prefs = getSharedPreferences("ginrummyprefs",
                Context.MODE_PRIVATE);
        final int lastVersionCode = prefs.getInt("Version", 0);
        final PackageManager manager = getPackageManager();
        try {
            final PackageInfo info = manager
                    .getPackageInfo(GameApp.packageName, 0);
            if (lastVersionCode != info.versionCode) {
                // commit writes the new version synchronously before the saved game file is
                // deleted; any version change, up or down, discards the saved game.
                prefs.edit()
                        .putInt("Version", info.versionCode)
                        .commit();
                deleteFile("savedgingame");
                // older versions kept the player rating in the database
                if (lastVersionCode <= 15) {
                    final AndroidData db = new AndroidData(this);
                    if (db.open()) {
                        final int currentRating = db.currentRating();
                        if (currentRating > GameSettings.getPlayerRating(this)) {
                            GameSettings.setPlayerRating(this, currentRating);
                        }
                        db.close();
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package only prints the stack trace and leaves the stored version
            // unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;
        final int id = v.getId();
        if (id == R.id.btnPlay) {
            // Play starts the game with the application context; the other screens use this
            // activity.
            intent = new Intent(getApplicationContext(), GinRummyGameActivity.class);
        } else if (id == R.id.btnHelp) {
            intent = new Intent(this, HelpActivity.class);
        } else if (id == R.id.btnChooseOpponent) {
            intent = new Intent(this, GinRummyAIChooser.class);
        } else if (id == R.id.btnOptions) {
            intent = new Intent(this, GameSettings.class);
        } else if (id == R.id.btnStats) {
            intent = new Intent(this, StatsActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnChooseOpponent).setOnClickListener(this);
        findViewById(R.id.btnOptions).setOnClickListener(this);
        findViewById(R.id.btnStats).setOnClickListener(this);
        checkVersionUpgrade();
        initHighQuality();
        initAiOpponent();
        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // The consent dialog appears only when the ad SDK is initialised, its personal info
        // manager exists and it asks for consent; otherwise GDPR is marked disabled instead.
        if (MoPub.isSdkInitialized() && personalInfoManager != null &&
                personalInfoManager.shouldShowConsentDialog()) {
            showConsentDialog();
        } else {
            initGdprConsent();
        }
        MediationSdk.init(this, "YOUR_APP_KEY", MediationSdk.AdUnit.INTERSTITIAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner, interstitial and billing objects are fetched from Koin here only to release
        // them when the main menu is destroyed.
        KoinJavaComponent.get(BannerManager.class).destroy();
        KoinJavaComponent.get(InterstitialManager.class).destroy();
        KoinJavaComponent.get(InAppBilling.class).release();

    }
}

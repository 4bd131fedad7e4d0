/*
 * Robolectric tests of the app's ads and the services started with it: banners, the help pages'
 * MREC, interstitials after hands, the billing answer and the play session's end. Each test starts
 * the Application anew, then drives the screens through AppHarness as a person would. It reaches
 * the managers the app registered in Koin and calls their callbacks directly. setUp and tearDown
 * reset the process-wide state around each test. Time is controlled in one of two ways: by
 * back-dating the session's start or by idling the main looper for exact spans.
 */
package com.telvorix.ads;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.telvorix.ads.banners.BannerAdView;
import com.telvorix.ads.banners.BannerManager;
import com.telvorix.ads.banners.BannerProvider;
import com.telvorix.ads.banners.SessionDurationTracker;
import com.telvorix.ads.interstitials.InterstitialManager;
import com.telvorix.ads.mrecs.MRecManager;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.GinRummyApp;
import com.telvorix.ginrummyandroid.BaseGinRummyConfig;
import com.telvorix.ginrummyandroid.activities.GameSettings;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.activities.GinRummyGameActivity;
import com.telvorix.ginrummyandroid.activities.HelpActivity;
import com.telvorix.ginrummyandroid.activities.HelpBasics;
import com.telvorix.ginrummyandroid.iab.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        // The tracker is a process-wide singleton: no session is left over from another test.
        SessionDurationTracker.getInstance().endSession();
        // The player allows error reporting and usage statistics, so the app's start runs the
        // reporters too.
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit()
                .putBoolean("pref_errorreporting", true).commit();
        // Koin's global context is stopped before onCreate, so the onCreate that follows registers
        // its modules afresh rather than alongside those of the previous test.
        GlobalContextExtKt.stopKoin();
        AppHarness.app().onCreate();
        // The remote-config stand-in too: its defaults hold.
        remoteConfig();
    }

    @After
    public void tearDown() {
        // Emptying the server values means the fetch in the next setUp sees only the app's
        // defaults.
        FirebaseRemoteConfig.getInstance().setServerValues(new HashMap<>());
        // Pauses running game screens, stops Koin, clears purchases, drains AsyncTask's serial
        // executor and closes the shared database, in that order.
        AppHarness.reset();
    }

    /** Puts values on the remote-config service and lets the app fetch them. */
    private static void remoteConfig(final Object... keysAndValues) {
        // Arguments alternate key and value, so remoteConfig("a", 2L) puts {a=2}. An odd count
        // throws on i + 1, and a non-String key throws on the cast. With no arguments the map
        // stays empty, which leaves the defaults in force.
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // The values are set before fetch() is called, so the app reads them straight away. That
        // is why each test calls this before triggering the callback it checks.
        FirebaseRemoteConfig.getInstance().setServerValues(values);
        ((GinRummyApp) AppHarness.app()).getRemoteConfig().fetch();
    }

    /**
     * This looks up the instance Koin holds, so it only works after setUp's onCreate has started
     * Koin.
     */
    private static <T> T koin(final Class<T> type) {
        return KoinJavaComponent.get(type);
    }

    /**
     * Fails the test unless the screen's ad container is visible and holds the banner view.
     */
    private static BannerAdView banner(final Activity screen) {
        final View container = screen.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        final BannerAdView banner = container.findViewById(R.id.banner_ad);
        assertNotNull(banner);
        return banner;
    }

    /**
     * Every SDK reports itself initialised once the menu is up, and the MRecManager is registered.
     */
    @Test
    public void appStartsEveryServiceAndBillingReportsAdsNotRemoved() {
        AppHarness.startMenu();
        assertTrue(MoPub.isSdkInitialized());
        assertTrue(MobileAds.isInitialized());
        assertTrue(AppLovinSdk.isInitialized());
        assertTrue(Fabric.isInitialized());
        assertNotNull(koin(MRecManager.class));
        // The start's billing query has answered: a new listener hears the result at once.
        final List<String> heard = new ArrayList<>();
        // The proxy records the name of each listener method that is called. Hearing exactly
        // onAdsNotRemoved, once, shows that setListener hands over the stored billing result
        // immediately.
        koin(InAppBilling.class).setListener((InAppBilling.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{InAppBilling.Listener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        assertEquals(List.of("onAdsNotRemoved"), heard);
    }

    @Test
    public void gameScreenAndSettingsShowTheBanner() {
        final GinRummyActivity menu = AppHarness.startMenu();
        // The game screen shows MoPub's view and hides Google's.
        final BannerAdView banner = banner(AppHarness.play(menu).get());
        assertEquals(View.VISIBLE, banner.getMopubAdView().getVisibility());
        assertEquals(View.GONE, banner.getGoogleAdView().getVisibility());
        final GameSettings settings = AppHarness.click(menu, R.id.btnOptions, GameSettings.class).get();
        // assertSame shows that the settings screen holds the very same BannerAdView instance, not
        // a new one.
        assertSame(banner, banner(settings));
    }

    @Test
    public void mopubFailureSwitchesToAdMobOnlyAfterTheThreshold() {
        final BannerAdView banner = banner(AppHarness.play(AppHarness.startMenu()).get());
        final BannerManager manager = koin(BannerManager.class);
        final SessionDurationTracker session = SessionDurationTracker.getInstance();
        final MoPubView mopub = banner.getMopubAdView();

        // The session began 10 minutes ago, well past the 2-minute threshold, but switching is
        // turned off, so the failure keeps MoPub.
        remoteConfig("banner_switch_threshold_minutes", 2L, "banner_switch_enabled", false);
        session.setStartTime(System.currentTimeMillis() - 600_000);
        manager.onBannerFailed(mopub, MoPubErrorCode.NO_FILL);
        assertEquals(BannerProvider.MOPUB, banner.getBannerProvider());

        // Only the threshold is set here, so banner_switch_enabled falls back to its default,
        // which the switch below shows allows switching.
        remoteConfig("banner_switch_threshold_minutes", 2L);
        // 115 000 ms is 1 min 55 s, still under the 2-minute threshold, so the failure keeps
        // MoPub.
        session.setStartTime(System.currentTimeMillis() - 115_000);
        manager.onBannerFailed(mopub, MoPubErrorCode.NO_FILL);
        assertEquals(BannerProvider.MOPUB, banner.getBannerProvider());

        // 120 000 ms reaches the threshold, and a failure now switches the banner to AdMob.
        session.setStartTime(System.currentTimeMillis() - 120_000);
        manager.onBannerFailed(mopub, MoPubErrorCode.NO_FILL);
        assertEquals(BannerProvider.ADMOB, banner.getBannerProvider());
        // Idling runs the posted view changes before the visibility checks.
        AppHarness.idle();
        assertEquals(View.VISIBLE, banner.getGoogleAdView().getVisibility());
        assertEquals(View.GONE, mopub.getVisibility());
    }

    @Test
    public void helpPagesShowTheMrecAndRetryItAfterAFailure() {
        final HelpActivity help = AppHarness.click(AppHarness.startMenu(), R.id.btnHelp, HelpActivity.class).get();
        final HelpBasics page = AppHarness.click(help, R.id.btnHelpBasics, HelpBasics.class).get();
        final ViewGroup wrapper = page.findViewById(R.id.mrec_wrapper);
        // The wrapper holds exactly one MREC view, and it refreshes on its own.
        assertEquals(1, wrapper.getChildCount());
        final MoPubView mrec = (MoPubView) wrapper.getChildAt(0);
        assertTrue(mrec.getAutorefreshEnabled());

        // With a 7-second delay, the retry after the failure must not come at 6 999 ms but does at
        // 7 000 ms. The listener is set after the failure and still hears the reload.
        remoteConfig("mrec_reload_delay", 7L);
        koin(MRecManager.class).onBannerFailed(mrec, MoPubErrorCode.NO_FILL);
        final List<String> heard = new ArrayList<>();
        mrec.setBannerAdListener((MoPubView.BannerAdListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MoPubView.BannerAdListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6_999));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("onBannerLoaded"), heard);
    }

    /**
     * Counts the logged analytics events with that exact name.
     */
    private static int count(final String event) {
        int n = 0;
        // A copy: the game thread logs too.
        for (android.util.Pair<String, ?> logged
                : new ArrayList<>(FirebaseAnalytics.getInstance(AppHarness.app()).getLoggedEvents()))
            n += logged.first.equals(event) ? 1 : 0;
        return n;
    }

    /** Ends a hand as the end-of-hand dialog's OK button does, and waits for the next one. */
    private static void endHand(final GinRummyGameActivity screen) {
        final int hands = count("new_hand");
        // endHand waits up to 5 s for the new_hand count to rise, so it returns only once the next
        // hand has begun.
        AppHarness.game(screen).queueAction(1018);
        AppHarness.waitUntil(() -> count("new_hand") > hands, 5000);
    }

    /**
     * Traces the decision at each hand's end: with none ready, one is loaded; ready and never
     * shown, it shows; ready but within the interval, it is kept.
     */
    @Test
    public void afterAHandAnInterstitialShowsOnlyWhenTheIntervalHasPassedAndOneIsReady() {
        final GinRummyGameActivity screen = AppHarness.play(AppHarness.startMenu()).get();
        final MoPubInterstitialController ad = koin(InterstitialManager.class).getController();
        assertFalse(ad.isReady());
        // None ready: one is loaded.
        endHand(screen);
        assertTrue(ad.isReady());
        assertEquals(1, count("interstitial_ready"));
        // Ready and never shown: it shows.
        endHand(screen);
        assertFalse(ad.isReady());
        // Within the interval: a new one is loaded, and then kept.
        endHand(screen);
        assertTrue(ad.isReady());
        endHand(screen);
        assertTrue(ad.isReady());
        assertEquals(3, count("interstitial_ready"));
        // The interval comes from remote config.
        remoteConfig("interstitial_interval", 0L);
        endHand(screen);
        assertFalse(ad.isReady());
    }

    @Test
    public void withAdsOffTheGameRunsAndLoadsNoInterstitial() {
        ((BaseGinRummyConfig) ConfigHolder.getConfig()).setEnabled(false);
        endHand(AppHarness.play(AppHarness.startMenu()).get());
        assertNull(koin(InterstitialManager.class).getController());
    }

    @Test
    public void aGameAfterTheMenuWasClosedLoadsItsOwnInterstitial() {
        // The menu is built here rather than through startMenu so its controller can be destroyed
        // later.
        final ActivityController<GinRummyActivity> menu = Robolectric.buildActivity(GinRummyActivity.class,
                AppHarness.app().getPackageManager().getLaunchIntentForPackage(AppHarness.app().getPackageName()))
                .setup();
        // The game screen is closed first, then the menu, leaving nothing of that first launch
        // running.
        AppHarness.play(menu.get()).pause().stop().destroy();
        // Closing the menu destroys the interstitial; the next game screen gets a new one.
        menu.pause().stop().destroy();
        // A fresh menu and game must build a new controller, which is ready after one hand.
        endHand(AppHarness.play(AppHarness.startMenu()).get());
        assertTrue(koin(InterstitialManager.class).getController().isReady());
    }

    @Test
    public void sessionEndsThreeSecondsAfterTheAppIsLeftNotBetweenScreens() {
        final GinRummyActivity menu = AppHarness.startMenu();
        final ActivityController<GinRummyGameActivity> game = AppHarness.play(menu);
        final SessionDurationTracker session = SessionDurationTracker.getInstance();
        assertTrue(session.isStarted());

        // As on a device, the settings screen opens between the game's pause and stop. A session
        // that lasts 10 s through this shows that no end was scheduled.
        game.pause();
        final ActivityController<GameSettings> settings =
                AppHarness.click(menu, R.id.btnOptions, GameSettings.class);
        game.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(session.isStarted());

        // Now nothing replaces the settings screen, so the end falls due: still started at 2 999
        // ms, ended at 3 000 ms.
        settings.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_999));
        assertTrue(session.isStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(session.isStarted());
    }
}

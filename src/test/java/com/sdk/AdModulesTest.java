/*
 * Calls the JS-facing methods of BDAdModule, TXAdModule, SigMobModule and TTAdModule through the
 * Bridge helper, then compares the events the bridge collected. Each event is written as its name
 * followed by its arguments in brackets. takeEvents returns only the events since its previous
 * call, so each assertion covers exactly the calls just before it. An empty ad id is the failing
 * case throughout. Banner views are created by manager name from a property map, and their events
 * carry the view's id as the first argument.
 */
package com.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static testsupport.Bridge.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sdk.bdadsdk.BDAdModule;
import com.sdk.sigmobsdk.SigMobModule;
import com.sdk.ttadsdk.TTAdModule;
import com.sdk.txadsdk.TXAdBannerView;
import com.sdk.txadsdk.TXAdModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testsupport.Bridge;

/** Each ad module's events for an ad id that loads and for an empty one, as JS gets them. */
@RunWith(RobolectricTestRunner.class)
public class AdModulesTest {
    private Bridge bridge;

    @Before
    public void setUp() {
        // A new Bridge is built before each test, so events and views never carry over between
        // tests.
        bridge = new Bridge();
    }

    @Test
    public void baiduVideoSplashAndInterstitial() {
        BDAdModule bd = bridge.module("BDAdModule");
        bd.registerApp("bdapp");
        bd.loadVideoAd("video-1");
        // Loading with a real id reports only the download; the show events come from showVideoAd.
        assertEquals(asList("BDADEVENTS [VIDEO_DOWNLOAD_SUCCESS]"), bridge.takeEvents());
        bd.showVideoAd();
        assertEquals(asList("BDADEVENTS [VIDEO_SHOW]", "BDADEVENTS [VIDEO_PLAY_COMPLETION]", "BDADEVENTS [VIDEO_CLOSE]"),
                bridge.takeEvents());
        bd.loadVideoAd("");
        assertEquals(asList("BDADEVENTS [VIDEO_FAILED]"), bridge.takeEvents());
        bd.showSplashAd("splash-1");
        assertEquals(asList("BDADEVENTS [SPLASH_PRESENT]", "BDADEVENTS [SPLASH_DISMISSED]"), bridge.takeEvents());
        bd.showSplashAd("");
        assertEquals(asList("BDADEVENTS [SPLASH_FAILED]"), bridge.takeEvents());

        bd.showInteractionAd("inter-1");
        assertEquals(asList("BDADEVENTS [INTERACTION_READY]", "BDADEVENTS [INTERACTION_PRESENT]"), bridge.takeEvents());
        ViewGroup content = bridge.main.get().findViewById(android.R.id.content);
        // The last child of the activity's content view is the shown interstitial, and clicking it
        // closes the ad.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // the next ad loads and waits for the next call
        assertEquals(asList("BDADEVENTS [INTERACTION_DISMISSED]", "BDADEVENTS [INTERACTION_READY]"), bridge.takeEvents());
        // The ad loaded after the dismissal is already ready, so this call emits only the present
        // event.
        bd.showInteractionAd("inter-1");
        assertEquals(asList("BDADEVENTS [INTERACTION_PRESENT]"), bridge.takeEvents());
    }

    @Test
    public void tencentVideoShowsOncePerLoad() {
        TXAdModule tx = bridge.module("TXAdModule");
        tx.registerApp("txapp");
        tx.loadVideoAd("video-1");
        assertEquals(asList("TXADEVENTS [VIDEO_DOWNLOAD_SUCCESS]", "TXADEVENTS [VIDEO_CACHED]"), bridge.takeEvents());
        tx.showVideoAd();
        assertEquals(asList("TXADEVENTS [VIDEO_SHOW]", "TXADEVENTS [VIDEO_EXPOSE]", "TXADEVENTS [VIDEO_REWARD]",
                "TXADEVENTS [VIDEO_COMPLETE]", "TXADEVENTS [VIDEO_CLOSE]"), bridge.takeEvents());
        // A second show without a new load emits nothing; each load allows one show.
        tx.showVideoAd();
        assertEquals(asList(), bridge.takeEvents());
        tx.loadVideoAd("");
        assertEquals(asList("TXADEVENTS [VIDEO_ERROR]"), bridge.takeEvents());
        tx.showInteractionAd("inter-1");
        assertEquals(asList("TXADEVENTS [INTERACTION_SUCCESS]"), bridge.takeEvents());
        tx.showInteractionAd("");
        assertEquals(asList("TXADEVENTS [INTERACTION_FAILURE]"), bridge.takeEvents());
    }

    @Test
    public void sigmobNeedsItsRegistrationAndShowsOnlyReadyVideos() {
        SigMobModule sigmob = bridge.module("SigMobModule");
        // Before registerApp the splash call emits no event at all, not even a failure.
        sigmob.showSplashAd("splash-1", "u1", 3, null, null);
        assertEquals(asList(), bridge.takeEvents());
        sigmob.registerApp("sigapp", "sigkey");
        // Showing a video that was never loaded is silent as well.
        sigmob.showVideoAd("video-1", "u1");
        assertEquals(asList(), bridge.takeEvents());
        sigmob.loadVideoAd("video-1", "u1");
        assertEquals(asList("SIGMOBEVENTS [VIDEO_PRELOAD_SUCCESS]", "SIGMOBEVENTS [VIDEO_DOWNLOAD_SUCCESS]"),
                bridge.takeEvents());
        sigmob.showVideoAd("video-1", "u1");
        assertEquals(asList("SIGMOBEVENTS [VIDEO_PLAY_START]", "SIGMOBEVENTS [VIDEO_PLAY_END]",
                "SIGMOBEVENTS [VIDEO_PLAY_COMPLETE]"), bridge.takeEvents());
        sigmob.loadVideoAd("", "u1");
        assertEquals(asList("SIGMOBEVENTS [VIDEO_DOWNLOAD_FAILURE]"), bridge.takeEvents());
        sigmob.showSplashAd("", "u1", 3, null, null);
        assertEquals(asList("SIGMOBEVENTS [SPLASH_FAILURE]"), bridge.takeEvents());
    }

    @Test
    public void ttVideoSplashInteractionAndBanner() throws Exception {
        TTAdModule tt = bridge.module("TTAdModule");
        tt.registerApp("ttapp", "xyfanli");
        tt.loadVideoAd("video-1", "u1");
        assertEquals(asList("TTADEVENTS [VIDEO_INFO_RECEVIED]", "TTADEVENTS [VIDEO_CACHED]"), bridge.takeEvents());
        tt.showVideoAd();
        assertEquals(asList("TTADEVENTS [VIDEO_SHOW]", "TTADEVENTS [VIDEO_COMPLETE]", "TTADEVENTS [VIDEO_CLOSE]"),
                bridge.takeEvents());
        tt.loadVideoAd("", "u1");
        assertEquals(asList("TTADEVENTS [VIDEO_DOWNLOAD_FAILURE]"), bridge.takeEvents());
        tt.showSplashAd("splash-1", "u1");
        assertEquals(asList("TTADEVENTS [SPLASH_DOWNLOAD_SUCCESS]", "TTADEVENTS [SPLASH_SHOW]"), bridge.takeEvents());
        // Advancing the main looper by three seconds lets the shown splash run out, which the
        // module reports as a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(asList("TTADEVENTS [SPLASH_TIMEOUT]"), bridge.takeEvents());
        tt.showInteractionAd("", "u1");
        assertEquals(asList("TTADEVENTS [INTERACTION_ERROR]"), bridge.takeEvents());

        // The banner is created from its ad id, reports receive and exposure tagged with the
        // view's id at once, and holds one child ad view.
        RelativeLayout banner = bridge.view("TTBannerAdView", map("adId", "banner-1"));
        assertEquals(asList("TTBANNER_EVENT [" + banner.getId() + ", {\"TTBanner\":\"AD_RECEIVE\"}]",
                "TTBANNER_EVENT [" + banner.getId() + ", {\"TTBanner\":\"AD_EXPOSURE\"}]"), bridge.takeEvents());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void tencentBannerReloadsOnlyWhenItsIdChanges() throws Exception {
        TXAdBannerView banner = bridge.view("TXBannerAdView", map("appId", "txapp", "adId", "banner-1"));
        // The view id is the tag that every event of this banner carries.
        int tag = banner.getId();
        assertEquals(asList("TXBANNER_EVENT [" + tag + ", {\"TXBanner\":\"AD_RECEIVE\"}]",
                "TXBANNER_EVENT [" + tag + ", {\"TXBanner\":\"AD_EXPOSURE\"}]"), bridge.takeEvents());
        View first = banner.getChildAt(0);
        // The same ad id again emits nothing, so the banner is not reloaded; a new id gives two
        // events and a fresh child in place of the old one.
        bridge.manager("TXBannerAdView").updateProperties(banner, map("adId", "banner-1"));
        assertEquals(asList(), bridge.takeEvents());
        bridge.manager("TXBannerAdView").updateProperties(banner, map("adId", "banner-2"));
        assertEquals(2, bridge.takeEvents().size());
        assertEquals(1, banner.getChildCount());
        assertEquals(false, first == banner.getChildAt(0));
        // An empty ad id reports NO_AD for this banner.
        bridge.manager("TXBannerAdView").updateProperties(banner, map("adId", ""));
        assertEquals(asList("TXBANNER_EVENT [" + tag + ", {\"TXBanner\":\"NO_AD\"}]"), bridge.takeEvents());

        // each banner keeps its own ids; a dropped one no longer hears the host
        TXAdBannerView other = bridge.view("TXBannerAdView", map("appId", "txapp", "adId", "banner-3"));
        bridge.takeEvents();
        // Changing the first banner's app id to txapp2 ends in NO_AD for that banner alone.
        bridge.manager("TXBannerAdView").updateProperties(banner, map("appId", "txapp2"));
        assertEquals(asList("TXBANNER_EVENT [" + tag + ", {\"TXBanner\":\"NO_AD\"}]"), bridge.takeEvents());
        bridge.manager("TXBannerAdView").onDropViewInstance(other);
        // After the host is destroyed, the banner still managed loses its ad view, while the
        // dropped one keeps its child.
        bridge.context.onHostDestroy();
        assertEquals(0, banner.getChildCount());
        assertEquals(1, other.getChildCount());
    }
}

/*
 * Robolectric tests that write adConfig.json and version.json into a database folder the config is
 * pointed at, then check what AppConfigLib hands a FirebaseCallBack, which banner and interstitial
 * classes each AdProvider selects, and which listener events and views AdvertisementLib's requests
 * produce. Reads finish in the background, so tests wait through TestSupport.waitFor on callback
 * or view state before asserting. Config entries are built as JSON strings by small helpers, and
 * Result and Events record every callback in order.
 */
package com.fenvator.apkextractor

import android.app.Activity
import android.view.View
import com.fenvator.apkextractor.ui.activity.ActivityMain
import com.google.android.gms.ads.AdView
import com.zennetro.library.advertisement.AdvertisementLib
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ads.banner.AdMobBanner
import com.zennetro.library.advertisement.ads.banner.BannerFactory
import com.zennetro.library.advertisement.ads.banner.InMobiBanner
import com.zennetro.library.advertisement.ads.banner.StartAppBanner
import com.zennetro.library.advertisement.ads.interstitial.AdMobInterstitial
import com.zennetro.library.advertisement.ads.interstitial.InMobiInterstitial
import com.zennetro.library.advertisement.ads.interstitial.InterstitialFactory
import com.zennetro.library.advertisement.ads.interstitial.StartAppInterstitial
import com.zennetro.library.advertisement.dto.DTOAdConfig
import com.zennetro.library.advertisement.dto.DTOVersionConfig
import com.zennetro.library.advertisement.enums.AdProvider
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.appconfig.AppConfigLib
import com.zennetro.library.firebaselib.FirebaseCallBack
import com.startapp.android.publish.ads.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Jobs 11 and 12: the remote config read from a database folder, and the ads it chooses.
 */
@RunWith(RobolectricTestRunner::class)
class AdsAndConfigTest {

    /**
     * A getter, so each use reads TestSupport's current app rather than one captured when the test
     * object was built.
     */
    private val app get() = TestSupport.app

    @Before
    fun setUp() {
        TestSupport.resetApp()
    }

    /** Writes a database folder holding this app's node with the given files, and points the config at it. */
    private fun useDatabase(adConfig: String? = null, version: String? = null): File {
        val folder = File(app.cacheDir, "db")
        // The folder is wiped first so files from an earlier call can't linger; null for either
        // file leaves it out, which is how the missing-path test makes both reads fail.
        folder.deleteRecursively()
        // The node name is this app's package with underscores in place of dots.
        val node = File(folder, "appList/com_fenvator_apkextractor")
        node.mkdirs()
        adConfig?.let { File(node, "adConfig.json").writeText(it) }
        version?.let { File(node, "version.json").writeText(it) }
        TestSupport.useDatabaseFolder(folder)
        return folder
    }

    /**
     * Type 0 is a banner entry and 1 an interstitial, as the tests below rely on; the provider is
     * written as its providerIndex.
     */
    private fun entry(provider: AdProvider, type: Int, adId: String) =
            """{"adProvider": ${provider.providerIndex}, "appId": "app", "adId": "$adId", "adType": $type}"""

    /**
     * config(a, b) yields a 24-hour sync interval and adInfoList [a,b], in argument order.
     */
    private fun config(vararg entries: String) = """{"syncIntervalHour": 24, "adInfoList": [${entries.joinToString(",")}]}"""

    /**
     * Keeps the last success, the number of success calls and the failure; done turns true after
     * either outcome, which is what the tests poll with waitFor.
     */
    private class Result<T> : FirebaseCallBack<T> {
        var success: T? = null
        var successCalls = 0
        var failure: Pair<Int, String>? = null
        override fun onFirebaseSuccess(t: T?) {
            success = t
            successCalls++
        }

        override fun onFirebaseFailed(errorCode: Int, errorMessage: String) {
            failure = errorCode to errorMessage
        }

        val done get() = successCalls > 0 || failure != null
    }

    /**
     * Each listener call appends its name, so a test can compare the whole sequence, order and
     * repeats included.
     */
    private class Events : OnAdvertisementListener {
        val list = ArrayList<String>()
        override fun onAdvertisementFetching() { list.add("fetching") }
        override fun onAdvertisementReady() { list.add("ready") }
        override fun onAdvertisementCancel() { list.add("cancel") }
        override fun onAdvertisementFailed() { list.add("failed") }
        override fun onAdvertisementShown() { list.add("shown") }
        override fun onAdvertisementClicked() { list.add("clicked") }
        override fun onAdvertisementFinished() { list.add("finished") }
    }

    /** The main screen before its permissions are allowed: it has set up no ads of its own. */
    private fun hostActivity(): Activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()

    // Job 12

    @Test
    fun fetchAdConfigHandsTheCallerTheAdConfigParsedFromTheDatabase() {
        // The first adId has spaces around it and the expected triple below has none, so the
        // parsed id must come back trimmed.
        useDatabase(adConfig = """{"syncIntervalHour": 6, "adInfoList": [
            |{"adProvider": 1, "appId": "start-app", "adId": " start-banner ", "adType": 0},
            |{"adProvider": 2, "appId": "in-mobi", "adId": "1234567", "adType": 1}]}""".trimMargin())
        val result = Result<DTOAdConfig>()
        AppConfigLib.fetchAdConfig(app, result)
        TestSupport.waitFor { result.done }

        assertNull(result.failure)
        // Exactly one success call, not one per entry.
        assertEquals(1, result.successCalls)
        val dto = result.success!!
        assertTrue(dto.isSuccess)
        assertEquals(6, dto.syncIntervalHour)
        // Entries keep file order, compared as (adProvider, adType, adId) triples.
        assertEquals(listOf(Triple(1, 0, "start-banner"), Triple(2, 1, "1234567")),
                dto.adInfoList!!.map { Triple(it.adProvider, it.adType, it.adId) })
    }

    @Test
    fun fetchVersionConfigHandsTheCallerTheVersionConfigParsedFromTheDatabase() {
        // forceUpdate is a JSON array; the check below expects the same numbers in the same order.
        useDatabase(version = """{"current": 7, "forceUpdate": [3, 5]}""")
        val result = Result<DTOVersionConfig>()
        AppConfigLib.fetchVersionConfig(app, result)
        TestSupport.waitFor { result.done }

        assertNull(result.failure)
        val dto = result.success!!
        assertTrue(dto.isSuccess)
        assertEquals(7, dto.current)
        assertEquals(listOf(3, 5), dto.forceUpdate)
    }

    @Test
    fun aMissingPathReachesOnFirebaseFailedForBothFetches() {
        // No file is written, so both reads find no data at their paths.
        useDatabase()
        val ads = Result<DTOAdConfig>()
        val version = Result<DTOVersionConfig>()
        AppConfigLib.fetchAdConfig(app, ads)
        AppConfigLib.fetchVersionConfig(app, version)
        TestSupport.waitFor { ads.done && version.done }

        assertEquals(0, ads.successCalls)
        assertEquals(0, version.successCalls)
        // Each failure message names its own missing file, which tells the two failures apart.
        assertTrue(ads.failure!!.second.contains("adConfig.json"))
        assertTrue(version.failure!!.second.contains("version.json"))
    }

    // Job 11

    @Test
    fun theConfiguredProviderChoosesTheBannerAndInterstitialClass() {
        val activity = hostActivity()
        // Provider index 0, 1 and 2 must choose the AdMob, StartApp and InMobi classes, for
        // banners and interstitials alike.
        val table = listOf(
                Triple(0, AdMobBanner::class.java, AdMobInterstitial::class.java),
                Triple(1, StartAppBanner::class.java, StartAppInterstitial::class.java),
                Triple(2, InMobiBanner::class.java, InMobiInterstitial::class.java))
        for ((index, banner, interstitial) in table) {
            val provider = AdProvider.getAdProvider(index)
            // Only the class the factory creates is compared; each call gets the ad id "1" and a
            // new Events.
            assertEquals(banner, BannerFactory.create(provider, activity, "1", Events(), BannerAdView(activity)).javaClass)
            assertEquals(interstitial, InterstitialFactory.create(provider, activity, "1", Events()).javaClass)
        }
    }

    @Test
    fun aBannerAskedForBeforeTheConfigArrivesIsTheConfiguredNetworksBanner() {
        // The interstitial entry comes first, so the banner must be picked by its type.
        useDatabase(adConfig = config(entry(AdProvider.AD_MOB, 1, "admob-interstitial"),
                entry(AdProvider.START_APP, 0, "startapp-app")))
        val activity = hostActivity()
        val bannerAdView = BannerAdView(activity)
        val events = Events()
        // The banner request comes straight after initialize, on the same thread.
        AdvertisementLib.initialize(activity)
        AdvertisementLib.showBannerAd(activity, bannerAdView, events)
        // The config is still being read, so the request waits.
        assertEquals(0, bannerAdView.childCount)
        assertTrue(events.list.isEmpty())

        // Once the read ends the waiting request runs: events arrive as fetching, ready, shown,
        // and the view gets one child, StartApp's Banner, because the type-0 entry names
        // START_APP.
        TestSupport.waitFor { events.list.contains("shown") }
        assertEquals(listOf("fetching", "ready", "shown"), events.list)
        assertEquals(1, bannerAdView.childCount)
        assertTrue(bannerAdView.getChildAt(0) is Banner)
    }

    @Test
    fun mainScreenShowsTheBannerContainerOnceTheConfiguredBannerIsShown() {
        // Only an AdMob banner entry is configured, so the main screen's own banner should be
        // AdMob's AdView.
        useDatabase(adConfig = config(entry(AdProvider.AD_MOB, 0, "admob-banner")))
        val activity = TestSupport.startMainActivity().get()
        val container = activity.findViewById<View>(R.id.activity_main_adView_container)
        // The test holds no listener of the screen's own request, so it waits on the container's
        // visibility instead.
        TestSupport.waitFor { container.visibility == View.VISIBLE }
        val adView = activity.findViewById<BannerAdView>(R.id.activity_main_adView)
        assertEquals(1, adView.childCount)
        assertTrue(adView.getChildAt(0) is AdView)
    }

    @Test
    fun mainScreenKeepsTheBannerContainerHiddenWithoutAConfig() {
        // This test writes no database folder.
        val activity = TestSupport.startMainActivity().get()
        // A request made after the screen's own has its answer once the screen's banner has had its.
        val later = Events()
        AdvertisementLib.showBannerAd(activity, BannerAdView(activity), later)
        TestSupport.waitFor { later.list.isNotEmpty() }
        // The later request ends in a single failed event, with no fetching or ready before it.
        assertEquals(listOf("failed"), later.list)
        // The screen's own request ends the same way: container GONE, ad view empty.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_main_adView_container).visibility)
        assertEquals(0, activity.findViewById<BannerAdView>(R.id.activity_main_adView).childCount)
    }

    @Test
    fun anInterstitialIsShownAsADialogAndItsDismissalReportsTheAdFinished() {
        // The banner entry comes first, so the interstitial must be picked by its type.
        useDatabase(adConfig = config(entry(AdProvider.AD_MOB, 0, "admob-banner"),
                entry(AdProvider.IN_MOBI, 1, "1234567")))
        val activity = hostActivity()
        AdvertisementLib.initialize(activity)
        val events = Events()
        // No view is passed for an interstitial, since it appears as a dialog of its own once the
        // config is read.
        AdvertisementLib.showInterstitialAd(activity, events)
        TestSupport.waitFor { events.list.contains("shown") }
        assertEquals(listOf("fetching", "ready", "shown"), events.list)
        // The newest dialog Robolectric recorded is taken to be the ad.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        // Dismissing the dialog, as a user closing the ad would, is what appends finished after
        // shown.
        dialog.dismiss()
        TestSupport.waitFor { events.list.contains("finished") }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("fetching", "ready", "shown", "finished"), events.list)
    }
}

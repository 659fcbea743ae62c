/*
 * Hosts the main screen: a two-tab pager of installed and archived app lists, a side drawer of
 * sort, setting and sharing rows, and ad views. onCreate sets up the toolbar, attaches the async
 * provider and starts the permission check. The ads and initUI come only from the
 * all-permissions-granted callback. initUI starts two fetches whose callbacks replace the stored
 * rows and broadcast which list changed. Drawer taps write preferences, redraw their indicator
 * icons and ask the matching tab fragment to refresh. Back presses are handled in order by the
 * drawer, the visible fragment, the first tab and then the default.
 */
package com.fenvator.apkextractor.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.google.android.gms.ads.MobileAds
import com.fenvator.apkextractor.R
import com.fenvator.apkextractor.broadcast.AppDataUpdateBroadcastReceiver
import com.fenvator.apkextractor.database.ApplicationDataBase
import com.fenvator.apkextractor.database.dto.AppData
import com.fenvator.apkextractor.provider.AsyncTaskProvider
import com.fenvator.apkextractor.provider.FragmentProvider
import com.fenvator.apkextractor.ui.adapter.FragmentPagerAdapter
import com.fenvator.apkextractor.utils.PreferenceData
import com.fenvator.apkextractor.utils.Tracer
import com.fenvator.apkextractor.utils.Utils
import com.zennetro.library.advertisement.AdvertisementLib
import com.zennetro.library.advertisement.OnAdvertisementListener
import com.zennetro.library.advertisement.ui.BannerAdView
import com.zennetro.library.asynctask.AsyncCallBack
import com.zennetro.library.ui.callback.OnBaseActivityListener
import com.zennetro.library.ui.callback.OnBaseFragmentListener
import com.zennetro.library.ui.controller.AppPermissionController
import com.zennetro.library.ui.utils.MKRPromotion

/**
 * The permission listener drives startup, the base-activity callbacks only log, and the tab
 * listener forwards selections to pageSelected.
 */
class ActivityMain : AppCompatActivity(), AppPermissionController.OnAppPermissionControllerListener,
    OnBaseActivityListener, View.OnClickListener, TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    companion object {
        /**
         * Log tag passed to every Tracer.debug call in this class.
         */
        private const val TAG="DemoLabs.ApkExtractor.ActivityMain"
    }

    /**
     * Assigned and attached in onCreate before the permission check starts, so it is ready
     * whenever the granted callback reaches initUI; it is detached in onDestroy.
     */
    private lateinit var asyncTaskProvider:AsyncTaskProvider
    /**
     * Kept as a field so onRequestPermissionsResult can forward the system's answer to the same
     * controller that asked.
     */
    private lateinit var appPermissionController:AppPermissionController

    /**
     * Receives the archived-app list fetched in initUI; progress updates are ignored, and unlike
     * the install callback it leaves the loading dialog alone.
     */
    private var asyncCallBackArchiveAppList=object: AsyncCallBack<ArrayList<AppData>,Any>(){
        override fun onSuccess(mkr: ArrayList<AppData>?) {
            // Logs the list size, or -1 when the result is null.
            Tracer.debug(TAG,"onSuccess: "+(mkr?.size ?: -1))
            val instance=ApplicationDataBase.getInstance(applicationContext)
            // The archive rows are cleared before the fresh list is saved, so an entry that no
            // longer exists does not survive a refresh. TYPE_ARCHIVED goes with the archive list
            // and TYPE_INSTALLED with the installed list; receivers tell the two apart by that
            // type.
            instance.clearArchiveAppData()
            instance.saveAppDataList(mkr)
            sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(applicationContext,
                AppDataUpdateBroadcastReceiver.TYPE_ARCHIVED))
        }

        override fun onProgress(progress: Any?) {

        }
    }

    /**
     * Receives the installed-app list fetched in initUI and stores it with TYPE_INSTALLED, using
     * the same clear, save and broadcast steps as the archive callback.
     */
    private var asyncCallBackInstallAppList=object : AsyncCallBack<ArrayList<AppData>,Any>(){
        override fun onSuccess(mkr: ArrayList<AppData>?) {
            Tracer.debug(TAG,"onSuccess: ")
            // Closes the dialog that initUI opens when no installed apps were stored yet; the call
            // is made on every result, whether or not the dialog was shown.
            Utils.dismissLoadingDialog()
            val instance=ApplicationDataBase.getInstance(applicationContext)
            // Only the installed rows are cleared here; the archive callback clears its own rows
            // with clearArchiveAppData.
            instance.clearInstallAppData()
            instance.saveAppDataList(mkr)
            sendBroadcast(AppDataUpdateBroadcastReceiver.getIntent(applicationContext,
                AppDataUpdateBroadcastReceiver.TYPE_INSTALLED))
        }

        override fun onProgress(progress: Any?) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Tracer.debug(TAG,"onCreate: ")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Initializing Toolbar
        val toolbar=findViewById<Toolbar>(R.id.activity_main_toolbar)
        // The home button shows the menu icon and arrives in onOptionsItemSelected as
        // android.R.id.home, which opens or closes the drawer.
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.menu_icon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        asyncTaskProvider= AsyncTaskProvider()
        // Paired with detachProvider in onDestroy; fetchInstallAppList and fetchSelectedArchiveApp
        // are called on this provider from initUI.
        asyncTaskProvider.attachProvider()

        //Initializing Ad Lib And Activity Permission
        MobileAds.initialize(applicationContext,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        // Passed to AppPermissionController; the ads and the list UI wait until the controller
        // reports that the whole set is granted.
        val requiredPermission= arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        appPermissionController= AppPermissionController(this,requiredPermission,this)
        // When every permission is held, the controller calls
        // onAppPermissionControllerListenerHaveAllRequiredPermission. In this class that callback
        // is the only caller of initUI, so without it the pager gets no adapter and no fetch runs.
        appPermissionController.initializedAppPermission()

        //Adding Click Listener
        findViewById<View>(R.id.activity_main_layout_internal_sort_name).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_internal_sort_size).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_internal_sort_time).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_archive_sort_name).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_archive_sort_size).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_archive_sort_time).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_show_system_app).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_auto_extract).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_rate_us).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_more_apps).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_share_app).setOnClickListener(this)
        findViewById<View>(R.id.activity_main_layout_feedback).setOnClickListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The Elvis operator binds tighter than ==, so a null item becomes -1, which never matches
        // android.R.id.home and falls through to super.
        if(item?.itemId ?: -1==android.R.id.home){
            // activity_main_hide_layout is the drawer panel that opens and closes inside the
            // DrawerLayout.
            toggleDrawer(findViewById<DrawerLayout>(R.id.activity_main_drawer_layout),findViewById<View>(R.id.activity_main_hide_layout))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        asyncTaskProvider.detachProvider()
        super.onDestroy()
    }

    override fun onBackPressed() {
        Tracer.debug(TAG,"onBackPressed: ")
        val drawerLayout=findViewById<DrawerLayout>(R.id.activity_main_drawer_layout)
        val hideLayout=findViewById<View>(R.id.activity_main_hide_layout)
        // An open drawer takes the first back press and nothing else happens.
        if(isDrawerOpen(drawerLayout,hideLayout)){
            closeDrawer(drawerLayout,hideLayout)
            return
        }
        val pagerView=findViewById<ViewPager>(R.id.activity_main_visible_viewPager)
        // The fragment is looked up by the pager id and current index; if nothing is registered
        // under that tag, the result is null and the is-check below skips it.
        val fragmentTag="android:switcher:"+R.id.activity_main_visible_viewPager+":"+pagerView.currentItem
        val currentFragment=supportFragmentManager.findFragmentByTag(fragmentTag)
        if(currentFragment is OnBaseFragmentListener){
            // A fragment that returns true has used the press itself, for example to leave a
            // nested state, and the activity does nothing more.
            val isProcessed=currentFragment.onBackPressed()
            if(isProcessed){
                return
            }
        }
        // From the archived tab (index 1), back first returns to the installed tab at index 0;
        // only a back press on tab 0 reaches super and leaves.
        if(pagerView.currentItem!=0){
            pagerView.currentItem=0
            return
        }
        super.onBackPressed()
    }


    /**
     * Each sort row writes its SORT_BY_* value under its list's preference key, redraws that
     * group's radio icons and refreshes the matching tab. Tab 0 holds the installed list and tab 1
     * the archived list, following the tab order in initUI. For example, tapping archive_sort_size
     * stores SORT_BY_SIZE under ARCHIVE_APP_SORTING_TYPE; setSortArchiveAppRadioUi then fills the
     * size icon, and updateFragmentView(1) refreshes the archived tab.
     */
    override fun onClick(view: View?) {
        Tracer.debug(TAG,"onClick: "+view)
        // A null view maps to -1, which matches no branch, so the tap is ignored.
        when(view?.id ?: -1){
            R.id.activity_main_layout_internal_sort_name->{
                PreferenceData.setInt(this,"INSTALL_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_NAME)
                setSortInstallAppRadioUi()
                updateFragmentView(0)
            }
            R.id.activity_main_layout_internal_sort_size->{
                PreferenceData.setInt(this,"INSTALL_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_SIZE)
                setSortInstallAppRadioUi()
                updateFragmentView(0)
            }
            R.id.activity_main_layout_internal_sort_time->{
                PreferenceData.setInt(this,"INSTALL_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_TIME)
                setSortInstallAppRadioUi()
                updateFragmentView(0)
            }
            R.id.activity_main_layout_archive_sort_name->{
                PreferenceData.setInt(this,"ARCHIVE_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_NAME)
                setSortArchiveAppRadioUi()
                updateFragmentView(1)
            }
            R.id.activity_main_layout_archive_sort_size->{
                PreferenceData.setInt(this,"ARCHIVE_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_SIZE)
                setSortArchiveAppRadioUi()
                updateFragmentView(1)
            }
            R.id.activity_main_layout_archive_sort_time->{
                PreferenceData.setInt(this,"ARCHIVE_APP_SORTING_TYPE",ApplicationDataBase.SORT_BY_TIME)
                setSortArchiveAppRadioUi()
                updateFragmentView(1)
            }
            R.id.activity_main_layout_more_apps->{
                MKRPromotion.openMoreAppScreen(this)
            }
            R.id.activity_main_layout_show_system_app->{
                // Flips the stored flag, redraws the checkbox from the new value and refreshes
                // only the installed tab.
                val isShowSystemApp=PreferenceData.getBoolean(this,"SHOW_SYSTEM_APP")
                PreferenceData.setBoolean(this,"SHOW_SYSTEM_APP",!isShowSystemApp)
                setShowSystemAppCheckBox()
                updateFragmentView(0)
            }
            R.id.activity_main_layout_auto_extract->{
                // The default of true matches setAutoExtractApkCheckBox, so on a fresh install the
                // first tap stores false and the icon switches to unchecked; no tab is refreshed.
                val isAutoExtract=PreferenceData.getBoolean(this,"AUTO_EXTRACTION",true)
                PreferenceData.setBoolean(this, "AUTO_EXTRACTION",!isAutoExtract)
                setAutoExtractApkCheckBox()
            }
            R.id.activity_main_layout_share_app->{
                val title=getString(R.string.app_name)
                startActivity(MKRPromotion.getShareIntent(title,getText(R.string.promotion_share).toString(),
                    MKRPromotion.getShareAppUrl(this)))
            }
            R.id.activity_main_layout_rate_us->{
                MKRPromotion.sendReview(this)
            }
            R.id.activity_main_layout_feedback->{
                val title=getString(R.string.app_name)
                // Feedback reuses the share intent and adds the publisher address from resources
                // as EXTRA_EMAIL.
                val it=MKRPromotion.getShareIntent(title,getText(R.string.promotion_share).toString(),
                    MKRPromotion.getShareAppUrl(this))
                it.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.promotion_publisher_email)))
                startActivity(it)
            }
        }
    }

    /**
     * The base-activity callbacks below only log: no fragment is replaced or added, and no title
     * or toolbar is changed.
     */
    override fun onBaseActivityReplaceFragment(fragment: Fragment, bundle: Bundle?, tag: String) {
        Tracer.debug(TAG,"onBaseActivityReplaceFragment: ")
    }

    override fun onBaseActivityReplaceFragment(containerId: Int, fragment: Fragment, bundle: Bundle?, tag: String) {
        Tracer.debug(TAG,"onBaseActivityReplaceFragment: "+tag)
    }

    override fun onBaseActivityAddFragment(fragment: Fragment, bundle: Bundle?, isAddToBackStack: Boolean, tag: String) {
        Tracer.debug(TAG,"onBaseActivityAddFragment: ")
    }

    override fun onBaseActivityAddFragment(containerId: Int, fragment: Fragment, bundle: Bundle?, isAddToBackStack: Boolean, tag: String) {
        Tracer.debug(TAG,"onBaseActivityAddFragment: "+tag)
    }

    override fun onBaseActivitySetScreenTitle(title: String) {
        Tracer.debug(TAG,"onBaseActivitySetScreenTitle: ")
    }

    override fun onBaseActivitySetToolbar(toolbarLayout: View) {
        Tracer.debug(TAG,"onBaseActivitySetToolbar: ")
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Tracer.debug(TAG,"onRequestPermissionsResult: ")
        // super runs first, then the result goes to the controller, which may then fire the
        // all-granted callback and start the UI.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        appPermissionController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Runs once the permissions are granted. It initialises the advertisement library, requests an
     * interstitial and loads the banner, then builds the list UI.
     */
    override fun onAppPermissionControllerListenerHaveAllRequiredPermission() {
        AdvertisementLib.initialize(this)
        AdvertisementLib.showInterstitialAd(this,null)
        val adView=findViewById<BannerAdView>(R.id.activity_main_adView)
        AdvertisementLib.showBannerAd(this,adView,object : OnAdvertisementListener{
            override fun onAdvertisementReady() {
                Tracer.debug(TAG,"onAdvertisementReady: ")
            }

            override fun onAdvertisementClicked() {
                Tracer.debug(TAG,"onAdvertisementClicked: ")
            }

            override fun onAdvertisementFetching() {
                Tracer.debug(TAG,"onAdvertisementFetching: ")
                // The banner container stays hidden while an ad is loading or after a failure, and
                // becomes visible only in onAdvertisementShown.
                findViewById<View>(R.id.activity_main_adView_container).visibility=View.GONE
            }

            override fun onAdvertisementFinished() {
                Tracer.debug(TAG,"onAdvertisementFinished: ")
            }

            override fun onAdvertisementCancel() {
                Tracer.debug(TAG,"onAdvertisementCancel: ")
            }

            override fun onAdvertisementFailed() {
                Tracer.debug(TAG,"onAdvertisementFailed: ")
                findViewById<View>(R.id.activity_main_adView_container).visibility=View.GONE
            }

            override fun onAdvertisementShown() {
                findViewById<View>(R.id.activity_main_adView_container).visibility=View.VISIBLE
            }

        })
        initUI()
    }

    /**
     * Notifies the fragment at the newly selected index through onPopFromBackStack; the tag is
     * built in the same way as in onBackPressed and updateFragmentView.
     */
    private fun pageSelected(position:Int) {
        Tracer.debug(TAG,"onPageSelected: "+position)
        val fragmentTag="android:switcher:"+R.id.activity_main_visible_viewPager+":"+position
        val currentFragment=supportFragmentManager.findFragmentByTag(fragmentTag)
        if(currentFragment is OnBaseFragmentListener){
            currentFragment.onPopFromBackStack()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        Tracer.debug(TAG,"onTabReselected: ")
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        Tracer.debug(TAG,"onTabUnselected: ")
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        Tracer.debug(TAG,"onTabSelected: ")
        // A null tab is treated as position 0.
        pageSelected(tab?.position ?: 0)
    }

    private fun initUI() {
        Tracer.debug(TAG,"initUI: ")
        // Show a loading dialog while the installed app list is still empty
        val database=ApplicationDataBase.getInstance(this)
        // Reads the stored installed list only to check whether it is empty. If rows already
        // exist, they stay on screen while the refresh below runs, with no dialog.
        val appList=database.getAppDataList(ApplicationDataBase.SOURCE_INSTALL_APP,ApplicationDataBase.SORT_BY_NAME,"",true)
        if(appList.size==0){
            Utils.showLoadingDialog(this,getString(R.string.dialog_install_app))
        }
        // Both fetches start here and report back through the two callback fields, which rewrite
        // the database and broadcast the update.
        asyncTaskProvider.fetchInstallAppList(this,asyncCallBackInstallAppList)
        asyncTaskProvider.fetchSelectedArchiveApp(this,asyncCallBackArchiveAppList)
        val pagerView=findViewById<ViewPager>(R.id.activity_main_visible_viewPager)
        val tabLayout=findViewById<TabLayout>(R.id.activity_main_visible_tab_layout)
        // The adapter is set only when the pager exists, but setupWithViewPager below still runs
        // in either case.
        if(pagerView!=null){
            // This order fixes the positions: INSTALL is 0 and ARCHIVED is 1, the values used by
            // onClick, onBackPressed and updateFragmentView.
            val tabList= arrayListOf(
                FragmentProvider.TAG.INSTALL,
                FragmentProvider.TAG.ARCHIVED
            )
            pagerView.adapter= FragmentPagerAdapter(supportFragmentManager,tabList)
        }
        tabLayout.setupWithViewPager(pagerView)
        tabLayout.addOnTabSelectedListener(this)

        // Syncs the drawer indicators with the stored preferences when the UI first appears.
        setSortInstallAppRadioUi()
        setSortArchiveAppRadioUi()
        setShowSystemAppCheckBox()
        setAutoExtractApkCheckBox()
    }

    /**
     * Marks every radio icon as unselected, then fills the one for the stored sort type. Any
     * unknown stored value falls back to name, the same as the default. For example, a stored
     * SORT_BY_TIME leaves the name and size icons as icon_radio_n and sets the time icon to
     * icon_radio_f.
     */
    private fun setSortInstallAppRadioUi() {
        Tracer.debug(TAG, "setSortInstallAppRadioUi: ")
        val sortType=PreferenceData.getInt(this, "INSTALL_APP_SORTING_TYPE", ApplicationDataBase.SORT_BY_NAME)
        val nameIcon=findViewById<ImageView>(R.id.activity_main_imageView_internal_sort_name)
        val sizeIcon=findViewById<ImageView>(R.id.activity_main_imageView_internal_sort_size)
        val timeIcon=findViewById<ImageView>(R.id.activity_main_imageView_internal_sort_time)
        nameIcon.setImageResource(R.drawable.icon_radio_n)
        sizeIcon.setImageResource(R.drawable.icon_radio_n)
        timeIcon.setImageResource(R.drawable.icon_radio_n)
        when (sortType) {
            ApplicationDataBase.SORT_BY_NAME -> {
                nameIcon.setImageResource(R.drawable.icon_radio_f)
            }
            ApplicationDataBase.SORT_BY_SIZE->{
                sizeIcon.setImageResource(R.drawable.icon_radio_f)
            }
            ApplicationDataBase.SORT_BY_TIME->{
                timeIcon.setImageResource(R.drawable.icon_radio_f)
            }
            else -> {
                nameIcon.setImageResource(R.drawable.icon_radio_f)
            }
        }

    }

    /**
     * Same reset-then-fill steps as setSortInstallAppRadioUi, but reading ARCHIVE_APP_SORTING_TYPE
     * and using the archive icons.
     */
    private fun setSortArchiveAppRadioUi() {
        Tracer.debug(TAG, "setSortArchiveAppRadioUi: ")
        val sortType=PreferenceData.getInt(this, "ARCHIVE_APP_SORTING_TYPE", ApplicationDataBase.SORT_BY_NAME)
        val nameIcon=findViewById<ImageView>(R.id.activity_main_imageView_archive_sort_name)
        val sizeIcon=findViewById<ImageView>(R.id.activity_main_imageView_archive_sort_size)
        val timeIcon=findViewById<ImageView>(R.id.activity_main_imageView_archive_sort_time)
        nameIcon.setImageResource(R.drawable.icon_radio_n)
        sizeIcon.setImageResource(R.drawable.icon_radio_n)
        timeIcon.setImageResource(R.drawable.icon_radio_n)
        when (sortType) {
            ApplicationDataBase.SORT_BY_NAME -> {
                nameIcon.setImageResource(R.drawable.icon_radio_f)
            }
            ApplicationDataBase.SORT_BY_SIZE->{
                sizeIcon.setImageResource(R.drawable.icon_radio_f)
            }
            ApplicationDataBase.SORT_BY_TIME->{
                timeIcon.setImageResource(R.drawable.icon_radio_f)
            }
            else -> {
                nameIcon.setImageResource(R.drawable.icon_radio_f)
            }
        }
    }

    private fun setShowSystemAppCheckBox() {
        Tracer.debug(TAG, "setShowSystemAppCheckBox: ")
        // Uses the same getBoolean call without a default as the toggle in onClick, so the icon
        // and the stored value always agree.
        val isShowSystemApp=PreferenceData.getBoolean(this,"SHOW_SYSTEM_APP")
        val checkImageView=findViewById<ImageView>(R.id.activity_main_imageView_show_system_app)
        checkImageView.setImageResource(if(isShowSystemApp) R.drawable.icon_check_f else R.drawable.icon_check_n)
    }

    private fun setAutoExtractApkCheckBox() {
        Tracer.debug(TAG, "setAutoExtractApkCheckBox: ")
        // The default of true must stay the same as the one in the AUTO_EXTRACTION toggle in
        // onClick, or the icon and the stored value would disagree on first use.
        val isAutoExtractApkEnable=PreferenceData.getBoolean(this,"AUTO_EXTRACTION",true)
        val checkImageView=findViewById<ImageView>(R.id.activity_main_imageView_auto_extract)
        checkImageView.setImageResource(if(isAutoExtractApkEnable) R.drawable.icon_check_f else R.drawable.icon_check_n)
    }

    //DrawerLayout Item Common Function
    private fun toggleDrawer(drawerLayout: DrawerLayout?, drawerView: View?) {
        // Used by the toolbar home button: it closes the drawer when it is visible and opens it
        // otherwise.
        Tracer.debug(TAG, "toggleDrawer: ")
        if(isDrawerOpen(drawerLayout,drawerView)) {
            closeDrawer(drawerLayout,drawerView)
        }else{
            openDrawer(drawerLayout,drawerView)
        }
    }

    private fun isDrawerOpen(drawerLayout: DrawerLayout?, drawerView: View?): Boolean {
        Tracer.debug(TAG, "isDrawerOpen: ")
        drawerLayout ?: return false
        drawerView ?: return false
        // isDrawerVisible is also true while the drawer is only partly shown, so a back press
        // during a slide closes it. A null layout or view counts as closed.
        return drawerLayout.isDrawerVisible(drawerView)
    }

    private fun closeDrawer(drawerLayout: DrawerLayout?, drawerView: View?) {
        Tracer.debug(TAG, "closeDrawer: ")
        // A null layout or view makes this a no-op; openDrawer below follows the same rule.
        drawerLayout ?: return
        drawerView ?: return
        drawerLayout.closeDrawer(drawerView)
    }

    private fun openDrawer(drawerLayout: DrawerLayout?, drawerView: View?) {
        Tracer.debug(TAG, "openDrawer: ")
        drawerLayout ?: return
        drawerView ?: return
        drawerLayout.openDrawer(drawerView)
    }

    private fun updateFragmentView(position: Int) {
        Tracer.debug(TAG, "updateFragmentView: ")
        // Refreshes the tab at the given index only if its fragment has been created under this
        // tag and implements OnBaseFragmentListener; otherwise the sort or filter change shows up
        // only when the fragment next loads.
        val fragmentTag="android:switcher:"+R.id.activity_main_visible_viewPager+":"+position
        val viewPagerFragment=supportFragmentManager.findFragmentByTag(fragmentTag)
        if(viewPagerFragment is OnBaseFragmentListener){
            viewPagerFragment.onRefresh()
        }
    }
}

/*
 * Runs the app's main screen: five tab fragments share one container, and the bottom navigation
 * shows one of them and hides the rest. On start the activity asks the view model for config,
 * version, ad and login data, and the observers in createObserver store those results in SPUtils,
 * download missing guide images or show an update popup. The navigation listener records the
 * chosen item in currentItem, which normalTabIcon later reads to pick selected or unselected
 * icons. Resume and pause are passed on to the video player, and each resume refreshes the
 * reporter token when it is close to expiry.
 */
package cn.kf.newsclient.module.main

import android.content.Intent
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.ConfigBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.kfplus.fragment.KFPlusFragment
import cn.kf.newsclient.module.lifeservice.fragment.LifeServiceFragment
import cn.kf.newsclient.module.news.fragment.NewsFragment
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.policy.fragment.PolicyFragment
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.module.video.fragment.VideoFragment
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.FileUtils
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.download.ApkUpdateUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSEResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.setTopBarDark
import cn.kf.newsclient.util.ext.setTopBarWhite
import cn.kf.newsclient.widget.pop.VersionUpdatePop
import com.ralnenor.lib_base.ext.tryToLong
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.umeng.socialize.UMShareAPI
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.downPic
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class MainActivity : BaseVMActivity<HomeInfoVModel>() {
    override fun getLayoutId() = R.layout.activity_main

    /**
     * Set only by the navigation listener and read by normalTabIcon, so setTabBackground(true)
     * must not run before a tab has been selected, or the lateinit read throws.
     */
    private lateinit var currentItem: MenuItem

    /**
     * These tags name the fragments when they are added and are used to find leftovers after the
     * activity is recreated.
     */
    companion object {
        const val NEWS_FRAGMENT = "newsFragment"
        const val POLICY_FRAGMENT = "policyFragment"
        const val VIDEO_FRAGMENT = "videoFragment"
        const val KF_FRAGMENT = "kfFragment"
        const val SERVICE_FRAGMENT = "serviceFragment"
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private var exitTime: Long = 0
    private val fragmentManager = supportFragmentManager

    /**
     * Each activity instance builds new fragments, and initView attaches these rather than any
     * restored copies.
     */
    private val newsFragment = NewsFragment()
    private val policyFragment = PolicyFragment()
    private val videoFragment = VideoFragment()
    private val kfFragment = KFPlusFragment()
    private val serviceFragment = LifeServiceFragment()


    /**
     * Each call only starts a request; the results come back through the LiveData observers
     * registered in createObserver.
     */
    override fun initView() {
        //获取配置信息
        mViewModel.configInfo()
        //检查版本更新
        mViewModel.checkVersion()
        //获取广告启动页接口
        mViewModel.adsInfo()
        //初始化登录信息
        mViewModel.initLogin()

        // After process recreation the FragmentManager restores the old fragments under these
        // tags, so they are removed first to avoid a second copy of every tab. commitNow applies
        // the removal at once, before the add transaction below is queued.
        val stale = fragmentManager.beginTransaction()
        listOf(NEWS_FRAGMENT, POLICY_FRAGMENT, VIDEO_FRAGMENT, KF_FRAGMENT, SERVICE_FRAGMENT).forEach { tag ->
            fragmentManager.findFragmentByTag(tag)?.let { stale.remove(it) }
        }
        stale.commitNow()
        fragmentManager.beginTransaction()
            .add(R.id.mainContent, newsFragment, NEWS_FRAGMENT)
            .add(R.id.mainContent, policyFragment, POLICY_FRAGMENT)
            .add(R.id.mainContent, videoFragment, VIDEO_FRAGMENT)
            .add(R.id.mainContent, kfFragment, KF_FRAGMENT)
            .add(R.id.mainContent, serviceFragment, SERVICE_FRAGMENT)
            .commit()

        // This runs as a separate transaction after the adds, and transactions run in commit
        // order, so the fragments are already attached when news is shown and the others hidden.
        fragmentManager.beginTransaction()
            .show(newsFragment)
            .hide(policyFragment).hide(videoFragment).hide(kfFragment).hide(serviceFragment)
            .commitAllowingStateLoss()
        navView.itemIconTintList = null
        // Every branch releases playing videos first, shows exactly one fragment and returns true
        // so the item is marked selected; an unknown id returns false and the selection stays as
        // it was.
        navView.setOnNavigationItemSelectedListener {
            JzvdStd.releaseAllVideos()
            currentItem = it
            when (it.itemId) {
                R.id.navigation_news -> {
                    fragmentManager.beginTransaction()
                        .show(newsFragment)
                        .hide(policyFragment).hide(kfFragment).hide(videoFragment)
                            .hide(serviceFragment)
                            .commitAllowingStateLoss()
                    setTabBackground(true)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_column -> {
                    if (SPUtils.isGrey) graySwitch(false)
                    fragmentManager.beginTransaction()
                        .show(policyFragment)
                        .hide(kfFragment).hide(videoFragment).hide(newsFragment)
                            .hide(serviceFragment)
                            .commitAllowingStateLoss()
                    setTabBackground(true)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_video -> {
                    if (SPUtils.isGrey) graySwitch(false)
                    fragmentManager.beginTransaction()
                        .show(videoFragment)
                        .hide(policyFragment).hide(kfFragment).hide(newsFragment)
                            .hide(serviceFragment)
                            .commitAllowingStateLoss()
                    // getOrNull returns null instead of throwing when currentSelectItem is outside
                    // titleList. Only the sub-tab titled "本地视频" gets the white top bar and black
                    // tab style; every other case keeps the normal style.
                    if (videoFragment.titleList.getOrNull(videoFragment.currentSelectItem) == "本地视频") {
                        window.setTopBarWhite()
                        setTabBackground(false)
                    } else {
                        window.setTopBarDark()
                        setTabBackground(true)
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_mine -> {
                    if (SPUtils.isGrey) graySwitch(false)
                    fragmentManager.beginTransaction()
                        .show(kfFragment)
                        .hide(newsFragment).hide(policyFragment).hide(videoFragment)
                        .hide(serviceFragment)
                        .commitAllowingStateLoss()
                    setTabBackground(true)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_service -> {
                    if (SPUtils.isGrey) graySwitch(false)
                    fragmentManager.beginTransaction()
                        .show(serviceFragment)
                        .hide(newsFragment).hide(policyFragment).hide(videoFragment)
                        .hide(kfFragment)
                        .commitAllowingStateLoss()
                    setTabBackground(true)
                    return@setOnNavigationItemSelectedListener true
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }
        handlePush()
    }

    /**
     * With true, the top bar is set dark and the icons follow the current selection; with false,
     * only the black bar and icons are applied, and the caller sets the top bar itself.
     */
    fun setTabBackground(normal:Boolean){
        if (normal){
            window.setTopBarDark()
            normalTabIcon()
        }else{
            blackTabIcon()
        }
    }

    /**
     * Every item gets its white "select" icon whatever is selected, since on the black background
     * there is no selected or unselected state.
     */
    private fun blackTabIcon() {
        navView.setBackgroundColor(Color.parseColor("#000000"))
        navView.menu.findItem(R.id.navigation_news)
            .setIcon(R.mipmap.ico_tab_news_select_white)
        navView.menu.findItem(R.id.navigation_video)
            .setIcon(R.mipmap.icon_tab_video_select)
        navView.menu.findItem(R.id.navigation_column)
            .setIcon(R.mipmap.ico_tab_plus_bianmin_select_white)
        navView.menu.findItem(R.id.navigation_mine)
            .setIcon(R.mipmap.ico_tab_local_select_white)
        navView.menu.findItem(R.id.navigation_service)
            .setIcon(R.mipmap.ico_tab_service_select_white)
    }

    /**
     * The selection is found by comparing menu titles with currentItem's title, not ids, so two
     * items with the same title would both look selected.
     */
    private fun normalTabIcon() {
        navView.setBackgroundColor(Color.parseColor("#f5f5f5"))
        val newsItem = navView.menu.findItem(R.id.navigation_news)
        val newsItemTitle = newsItem.title
        if (newsItemTitle == currentItem.title) {
            newsItem.setIcon(R.mipmap.ico_tab_news_select)
        } else {
            newsItem.setIcon(R.mipmap.ico_tab_news_unselect)
        }
        val videoItem = navView.menu.findItem(R.id.navigation_video)
        val videoItemTitle = videoItem.title
        if (videoItemTitle == currentItem.title) {
            videoItem.setIcon(R.mipmap.icon_tab_video_select)
        } else {
            videoItem.setIcon(R.mipmap.icon_tab_video_unselect)
        }
        val cloumnItem = navView.menu.findItem(R.id.navigation_column)
        val cloumnItemTitle = cloumnItem.title
        if (cloumnItemTitle == currentItem.title) {
            cloumnItem.setIcon(R.mipmap.ico_tab_plus_bianmin_select)
        } else {
            cloumnItem.setIcon(R.mipmap.ico_tab_plus_bianmin_unselect)
        }
        val localItem = navView.menu.findItem(R.id.navigation_mine)
        val localItemTitle = localItem.title
        if (localItemTitle == currentItem.title) {
            localItem.setIcon(R.mipmap.ico_tab_local_select)
        } else {
            localItem.setIcon(R.mipmap.ico_tab_local_unselect)
        }
        val serviceItem = navView.menu.findItem(R.id.navigation_service)
        val serviceItemTitle = serviceItem.title
        if (serviceItemTitle == currentItem.title) {
            serviceItem.setIcon(R.mipmap.icon_service_select)
        } else {
            serviceItem.setIcon(R.mipmap.icon_service_unselect)
        }
    }

    private fun handlePush() {
        // With notifications disabled, the stored flag is cleared and push stops. Otherwise the
        // user's own push setting stays, and push resumes only when it is on.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
        ) {
            SPUtils.showPushNotification = false
            JPushInterface.stopPush(this)
        } else if (SPUtils.showPushNotification) {
            JPushInterface.resumePush(this)
        }
    }

    /**
     * Lazy, so the LoginVModel is created on first use, either in createObserver or in
     * checkReporterLogin on resume.
     */
    private val reporterViewModel by lazy {
        ViewModelProvider(this).get(LoginVModel::class.java)
    }

    override fun createObserver() {
        // Saves the refreshed reporter token and its expiry, which checkReporterLogin compares
        // against the clock on the next resume.
        reporterViewModel.mReporterData.observe(this) {
            reporterViewModel.onResult(it) {
                LogUtils.e("wangwu + reporter$it")
                SPUtils.updateReporterUserInfoToken(it.token)
                SPUtils.updateReporterUserTokenExpireTime(it.tokenExpire.tryToLong())
            }
        }

        mViewModel.mInitEncroptResult.observe(this){
            mViewModel.onResult(it) {
                SPUtils.setEncroptInfo(Gson().toJson(it))
            }
        }
        // Each config field is copied into preferences by saveConfig.
        mViewModel.mConfigBeanResult.observe(this) {
            mViewModel.onResult(it) {
                saveConfig(it)
            }
        }
        // The first block stores the ad list as JSON; the second block sets adsList to an empty
        // string.
        mViewModel.mAdsResult.observe(this) {
            onSEResult(it, {
                SPUtils.adsList = Gson().toJson(it)
            }, {
                SPUtils.adsList = ""
            })
        }
        // The whole guide list is stored as JSON. Each image is then cached under APP_ADS_PATH,
        // and the download is skipped when the cache file already exists.
        mViewModel.mGuideResult.observe(this) {
            onSResult(it) {
                SPUtils.guideList = Gson().toJson(it)
                it.forEach {bean ->
                    val imagePicName =
                        bean.imagepath.substring(bean.imagepath.lastIndexOf("/") + 1)
                    // The cache name is the last path segment cut at its first dot, with ".png"
                    // added. Example: ".../img/guide1.jpg" gives "guide1.jpg", then "guide1", then
                    // APP_ADS_PATH + "guide1.png". The name must contain a dot for this substring
                    // to work.
                    val filePath =
                        Constant.APP_ADS_PATH + imagePicName.substring(
                            0,
                            imagePicName.indexOf(".")
                        ) + ".png"
                    val file = File(filePath)
                    if (!file.exists()) {
                        downPic(this@MainActivity, bean.imagepath) { f ->
                            LogUtils.e(f.absolutePath)
                            FileUtils.copy(f, file)
                        }
                    }
                }
            }
        }
        mViewModel.mCheckVersionResult.observe(this) {
            mViewModel.onResult(it) { b ->
                if (needUpdate(b.appVersion)) {//需要更新
                    // A mandatory update ("Y") blocks closing the popup by back press or outside
                    // touch. Only mandatory updates set isDowning, so only then do later taps show
                    // the "downloading" toast instead of starting another download.
                    val complete = b.appMandatory == "Y"
                    val dialog = VersionUpdatePop(this@MainActivity, complete, b)
                    dialog.listener { update { //开始下载更新
                        if (!isDowning) {
                            checkPermission {
                                if (complete) {
                                    isDowning = true
                                }
                                ApkUpdateUtils.download(
                                    this@MainActivity,
                                    b.appDownloadUrl,
                                    "开封Plus"
                                )
                            }
                        } else {
                            toast("文件下载中,请稍候!")
                        }
                    } }
                    XPopup.Builder(this@MainActivity)
                        .dismissOnBackPressed(!complete)
                        .dismissOnTouchOutside(!complete)
                        .asCustom(dialog).show()
                }
            }
        }
    }

    /**
     * mkdirs also creates any missing parent directories; existing directories are left alone.
     */
    private fun initDir(){
        val dic = File(Constant.APP_DATA_PATH)
        if (!dic.exists()){
            dic.mkdirs()
        }
        val adsDir = File(Constant.APP_ADS_PATH)
        if (!adsDir.exists()){
            adsDir.mkdirs()
        }
    }

    /**
     * Set only for mandatory updates once permission is granted; it is never reset in this class.
     */
    internal var isDowning = false

    /**
     * Compares dotted versions segment by segment as integers, and the first differing segment
     * decides. Example: local "2.1.3" and server "2.2.0" are equal at index 0, then 1 < 2 returns
     * true. When the server has fewer segments, only those are compared, so server "2.1" against
     * local "2.1.3" gives false. When the server has more, only the local count is compared. Equal
     * versions give false, and any exception, such as a non-numeric segment, also gives false.
     */
    internal fun needUpdate(serverVersion: String): Boolean {
        val serverArray = serverVersion.split(".")
        val localArray = getVersionCode().split(".")
        try {
            if (serverArray.size < localArray.size) {
                for (i in serverArray.indices) {
                    if (localArray[i].toInt() < serverArray[i].toInt()) {
                        return true
                    }
                    if (localArray[i].toInt() > serverArray[i].toInt()) {
                        return false
                    }
                }
                return false
            }
            for (i in localArray.indices) {
                if (localArray[i].toInt() < serverArray[i].toInt()) {
                    return true
                }
                if (localArray[i].toInt() > serverArray[i].toInt()) {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }


    /**
     * Returns the installed versionName, or "1.0.0" when the package lookup throws.
     */
    private fun getVersionCode(): String {
        return try {
            return packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "1.0.0"
        }
    }

    internal fun saveConfig(bean: ConfigBean) {
        SPUtils.siteId = bean.siteId.value
        SPUtils.exposureId = bean.tipoffCatalogID.value
        SPUtils.feedbackUrl = bean.question.value
        SPUtils.privacyPolicy = bean.privacyPolicy.value
        SPUtils.userAgreement = bean.agreement.value
        SPUtils.destroyPolicy = bean.destroyPolicy.value
        SPUtils.inviteUrl = bean.inviteUrl.value
    }

    /**
     * Setting selectedItemId fires the navigation listener, which also switches fragments. The
     * explicit transaction after it shows the same tab again, and the sticky event stays posted,
     * so a subscriber that registers later still receives ATTENTION_GO_LOCAL.
     */
    fun goKF() {
        navView.selectedItemId = R.id.navigation_mine
        fragmentManager.beginTransaction()
            .show(kfFragment)
            .hide(policyFragment).hide(videoFragment).hide(newsFragment).hide(serviceFragment)
            .commitAllowingStateLoss()
        EventBus.getDefault().postSticky(BaseEvent(EventCode.ATTENTION_GO_LOCAL))
    }

    override fun addListener() {
        // Clicking the tab's view sends this through the normal navigation listener, exactly as if
        // the user had tapped the column tab.
        fButton.click{
            navView.findViewById<View>(R.id.navigation_column).performClick()
        }

    }

    override fun onBackPressed() {
        doubleClickBack()
    }

    /**
     * A second press within 2000 ms of the last toast releases videos and ends the process.
     * Because exitTime starts at 0, the first press always shows the toast and records the time.
     */
    private fun doubleClickBack() {
        if ((System.currentTimeMillis() - exitTime) <= 2000) {
            Jzvd.releaseAllVideos()
            System.exit(0)
        } else {
            toast("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the video that goOnPlayOnPause paused when the activity went into the
        // background.
        JzvdStd.goOnPlayOnResume()

        checkReporterLogin()
    }

    /**
     * Does nothing unless the user is logged in. The time is taken in seconds, so the stored
     * expiry is compared as seconds too. A refresh runs when expiry is within two days (172800 s)
     * or already past. Example: with expiry at now + 100000, now + 172800 is not earlier than the
     * expiry, so reporterLogin runs. An expiry of 0 always triggers a refresh.
     */
    private fun checkReporterLogin(){
        if (!SPUtils.isLogin) return
        val time = System.currentTimeMillis() / 1000
        val tokenExpireTime = SPUtils.reporterUserTokenExpireTime
        LogUtils.e("checkReporterLogin time = $time" + "tokenExpireTime = $tokenExpireTime")
        if (time + 2 * 24 * 60 * 60 >= tokenExpireTime ) {
            reporterViewModel.reporterLogin()
        }
    }

    override fun onPause() {
        super.onPause()
        JzvdStd.goOnPlayOnPause()
    }

    /**
     * Passes results to UMShareAPI so its share or login flows that were started from this
     * activity receive their callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

}

/*
 * Shows an about screen with the local app version, links to the user agreement and privacy
 * policy, and an update check. initView fills in the texts and asks the view model to check the
 * server version. createObserver stores the reply in nowVersion and relabels the version row. A
 * tap on that row compares the versions with needUpdate and may open VersionUpdatePop, whose
 * update callback starts the APK download. The download runs only after checkPermission lets it
 * through. A forced update makes the popup impossible to dismiss and blocks repeated downloads
 * through isDowning.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.VersionInfoEntity
import cn.kf.newsclient.module.mine.vmodel.UserInfoVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.download.ApkUpdateUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.pop.VersionUpdatePop
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast

class AboutUsActivity : BaseVMActivity<UserInfoVModel>() {
    override fun getLayoutId(): Int = R.layout.activity_mine_aboutus

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .init()
        findViewById<LinearLayout>(R.id.rlRightSearch).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvTitle).text = "关于我们"
        // Both labels show the local versionName at first; tvVersionCode is overwritten later by
        // createObserver once the server reply arrives.
        findViewById<TextView>(R.id.txtNowVersion).text = "当前版本 V${getVersionCode()}"
        findViewById<TextView>(R.id.tvVersionCode).text = getVersionCode()
        // The result is delivered through mCheckVersionResult, which createObserver observes.
        mViewModel.checkVersion()
    }

    override fun addListener() {
        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<LinearLayout>(R.id.llUseProtocol),
            findViewById<LinearLayout>(R.id.llPricacyProtocol),
            findViewById<LinearLayout>(R.id.llVersionCode)
        ) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
                R.id.llPricacyProtocol -> {
                    // The URL is read from SPUtils at click time; when it is empty, a toast is
                    // shown and no page opens.
                    if (SPUtils.privacyPolicy.isNotEmpty()) {
                        // ContentActivity gets the page address under the "url" extra key.
                        Intent(this@AboutUsActivity, ContentActivity::class.java).also {
                            it.putExtras(
                                arrayOf(
                                    "url" to SPUtils.privacyPolicy
                                ).toBundle()
                            )
                            startActivity(it)
                        }
                    } else {
                        toast("政策地址获取失败！")
                    }
                }
                R.id.llUseProtocol -> {
                    if (SPUtils.userAgreement.isNotEmpty()) {
                        Intent(this@AboutUsActivity, ContentActivity::class.java).also {
                            it.putExtras(arrayOf("url" to SPUtils.userAgreement).toBundle())
                            startActivity(it)
                        }
                    } else {
                        toast("协议地址获取失败！")
                    }
                }
                R.id.llVersionCode -> {
                    // nowVersion stays null until the version check result arrives, so a tap
                    // before then does nothing.
                    nowVersion?.let { entity ->
                        if (needUpdate(entity.appVersion)) {
                            // Only "Y" counts as mandatory; any other value gives an optional
                            // update.
                            val force = entity.appMandatory == "Y"
                            val pop = VersionUpdatePop(
                                this@AboutUsActivity,
                                force,
                                entity
                            )
                            pop.listener {
                                update {
                                    // isDowning is set only for forced updates, so a second tap
                                    // during a forced download shows a toast, while optional
                                    // updates can start the download again.
                                    if (!isDowning) {
                                        checkPermission {
                                            if (force) {
                                                isDowning = true
                                            }
                                            ApkUpdateUtils.download(
                                                this@AboutUsActivity,
                                                entity.appDownloadUrl,
                                                "开封Plus"
                                            )
                                        }
                                    } else {
                                        toast("文件下载中,请稍候!")
                                    }
                                }
                            }
                            // With force true, back and outside touches cannot close the popup.
                            XPopup.Builder(this@AboutUsActivity)
                                .dismissOnBackPressed(!force)
                                .dismissOnTouchOutside(!force)
                                .asCustom(pop)
                                .show()
                        } else {
                            toast("已经是最新版本!")
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared between the popup callback and later taps to stop a second forced download.
     */
    var isDowning = false

    /**
     * The latest server version entity, set in createObserver and read by the version row click.
     */
    var nowVersion: VersionInfoEntity? = null

    /**
     * 是否需要升级
     * @param serverVersion String
     * @return Boolean
     */
    fun needUpdate(serverVersion: String) = kotlin.run {
        val code1 = serverVersion.split(".")
        val code2 = getVersionCode().split(".")
        if (code1.size < code2.size) {
            code1.forEachIndexed { index, _ ->
                try {
                    if (code2[index].toInt() < code1[index].toInt()) {
                        return@run true
                    } else if (code2[index].toInt() > code1[index].toInt()) {
                        return@run false
                    }
                } catch (e: Exception) {
                    return@run false
                }
            }
            return@run false
        } else {
            code2.forEachIndexed { index, _ ->
                try {
                    if (code2[index].toInt() < code1[index].toInt()) {
                        return@run true
                    } else if (code2[index].toInt() > code1[index].toInt()) {
                        return@run false
                    }
                } catch (e: Exception) {
                    return@run false
                }
            }
            return@run false
        }
    }

    /**
     * Returns the package versionName, not the numeric code, and falls back to "1.0.0" if the
     * package lookup throws.
     */
    private fun getVersionCode(): String {
        return try {
            val packInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "1.0.0"
        }
    }

    /**
     * When onResult passes on the entity, the row shows either "发现新版本" or the server version,
     * using the same needUpdate rule as the click handler.
     */
    override fun createObserver() {
        mViewModel.run {
            mCheckVersionResult.observe(this@AboutUsActivity) {
                onResult(it) {
                    nowVersion = it
                    if (needUpdate(it.appVersion)) {
                        findViewById<TextView>(R.id.tvVersionCode).text =
                            "发现新版本"
                    } else {
                        findViewById<TextView>(R.id.tvVersionCode).text =
                            "${it.appVersion}"

                    }
                }
            }

        }
    }
}

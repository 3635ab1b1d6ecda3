/*
 * Shows a studio account's profile from a StudioDetailBean passed in the "bean" intent extra.
 * initView sets up the status bar and title, reads the extra, then fills the views. The back
 * button closes the screen.
 */
package cn.kf.newsclient.module.kfplus.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.page.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import kotlinx.android.synthetic.main.activity_studio_account_info.*

class StudioAccountInfoActivity : BaseActivity() {

    private var sDetailBean: StudioDetailBean? = null

    override fun getLayoutId(): Int = R.layout.activity_studio_account_info

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        tvTitle.text = "账号资料"

        // If the extra is missing, this is null and loadView leaves every field empty. An extra of
        // another type would throw on the cast.
        sDetailBean = intent.getSerializableExtra("bean") as StudioDetailBean?

        loadView()
    }

    private fun loadView() {
        sDetailBean?.let {
            // A null logoFile becomes an empty string, and the mipmap icon is the fallback.
            ivLogo.loadCircleWithHolder(it.logoFile ?: "", R.mipmap.ico_local_number)
            txtName.text = it.studioName ?: ""
            // Type codes "1" to "4" map to fixed labels, and every other value, including null,
            // shows "媒体号".
            when (it.type) {
                "1" -> txtType.text = "个人号"
                "2" -> txtType.text = "政府号"
                "3" -> txtType.text = "企业号"
                "4" -> txtType.text = "机构号"
                else -> txtType.text = "媒体号"
            }
            txtMain.text = it.organizationName
            txtIP.text = it.ipDistrict
        }
    }

    override fun addListener() {
        llLeftBack.click { finish() }
    }
}

/*
 * Shows an invite page with three parts: a QR code of the user's invite link, buttons that share
 * that link, and a list of past invites. The link is the stored invite URL, or a fixed
 * registration page when none is stored, with the user id appended as the inviteCode query value.
 * Sharing goes through Umeng ShareAction, and results from the share client come back through
 * onActivityResult. The invite history is requested from CommonVModel, and createObserver writes
 * the count and rows into the list adapter.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.module.mine.adapter.InviteListAdapter
import cn.kf.newsclient.module.mine.vmodel.CommonVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.util.CodeUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

class InviteMomentActivity: BaseVMActivity<CommonVModel>(){
    /**
     * Assigned only inside initRecycle when recycleHistory is found. createObserver writes to it,
     * so that view must exist in the layout.
     */
    private lateinit var inviteAdapter : InviteListAdapter
    override fun getLayoutId(): Int = R.layout.activity_invite_moment

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(true, 0.2f)
            .init()
        findViewById<ImageView>(R.id.ivBack).setImageDrawable(tint(R.mipmap.ico_back, R.color.white))

        // The adapter and empty view are set up before history is requested, because the observer
        // fills that adapter.
        initRecycle()
        mViewModel.inviteHistory()
        loadQCode()
        // 设置ScrollView滚动到顶部
        findViewById<NestedScrollView>(R.id.netScrollview).scrollTo(0, 0)
    }

    private fun loadQCode() {
        // With an empty user id no QR code is set, and ivQCode keeps whatever image the layout
        // gives it.
        if (SPUtils.getUserId().isNotEmpty()) {
            val bitmap = if (!SPUtils.getInviteUrl().isNullOrEmpty())
                // With a stored URL "u" and user id "42", this encodes "u?inviteCode=42"; 600 is
                // passed to CodeUtils as the code size.
                CodeUtils.createQRCode(SPUtils.getInviteUrl() + "?inviteCode=" + SPUtils.getUserId(), 600)
            else CodeUtils.createQRCode("https://www.newsclient.example/member/h5_register.shtml?inviteCode=" + SPUtils.getUserId(), 600)
            findViewById<ImageView>(R.id.ivQCode).setImageBitmap(bitmap)
        }
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycleHistory)?.let {
            inviteAdapter = InviteListAdapter()
            it.vertical().adapter = inviteAdapter
            // Inflated against the RecyclerView but not attached to it, so the adapter alone
            // decides when it shows; tapping it requests the history again.
            val emptyView= layoutInflater.inflate(R.layout.pager_no_content,it,false)
            emptyView.click {
                mViewModel.inviteHistory()
            }
            inviteAdapter.setEmptyView(emptyView)
        }
    }

    override fun addListener() {
        // Built once when listeners are added, with the same rule as loadQCode, so the shared link
        // matches the QR code. Changes made later to the stored URL or user id do not reach the
        // share buttons.
        val qCode = if (!SPUtils.getInviteUrl().isNullOrEmpty())
            SPUtils.getInviteUrl() + "?inviteCode=" + SPUtils.getUserId()
        else "https://www.newsclient.example/member/h5_register.shtml?inviteCode=" + SPUtils.getUserId()
        findViewById<ImageView>(R.id.ivBack).click { finish() }
        findViewById<TextView>(R.id.txtQQ).click { share(ShareMedia.QQ, qCode) }
        findViewById<TextView>(R.id.txtWX).click { share(ShareMedia.WEIXIN, qCode) }
        findViewById<TextView>(R.id.txtSina).click { share(ShareMedia.SINA, qCode) }
        findViewById<TextView>(R.id.txtWment).click { share(ShareMedia.WEIXIN_CIRCLE, qCode) }
    }

    private fun share(shareMedia: ShareMedia, qCode: String) {
        // The link is sent as a web card, with the app launcher icon as its thumbnail.
        val umWeb = UMWeb(qCode).apply {
            title = "开封Plus邀请好友"
            setThumb(UMImage(this@InviteMomentActivity, R.mipmap.ic_launcher))
            description = "你的好友正在邀请你下载开封Plus新闻APP"
        }
        ShareAction(this)
            .withText("开封Plus邀请好友")
            .withMedia(umWeb)
            .setPlatform(shareMedia.toUmeng())
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {
                }
                override fun onResult(p0: SHARE_MEDIA?) {
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    LogUtils.e("分享失败")
                    // Compares the Umeng platform's ordinal with the ordinals of ShareMedia.WEIXIN
                    // and WEIXIN_CIRCLE. Only for those, and only when the message contains
                    // "2008", does it show the share_uninstall_wx_client string; other errors are
                    // only logged.
                    if (p0 != null && (p0.ordinal == ShareMedia.WEIXIN.ordinal || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)) {
                        if (p1 != null) {
                            if (p1.message?.contains("2008") == true) {
                                toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                            }
                        }
                    }
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    LogUtils.e("分享取消")
                }
            }).share()

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng needs the result that the share client returns in order to fire the
        // UMShareListener callbacks above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    override fun createObserver() {
        mViewModel.mInviteResult.observe(this){
            onResult(mViewModel,it){
                // Runs only for the success case that onResult passes on. The count text and the
                // list both come from the same result object.
                findViewById<TextView>(R.id.txtCount).text = "-目前已经邀请${it.count}人-"
                inviteAdapter.setList(it.data)
            }
        }
    }


}

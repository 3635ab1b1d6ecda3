/*
 * Configures the app-wide libraries once, when the process starts, before any screen is created.
 * LoadSir gets the loading, empty, empty-attention and error page states, with success as the
 * default, so pages can switch between them later through showCallback. Every refresh layout gets
 * a default header and footer. Toasts use a custom centered view, the file downloader is set up,
 * and the WeChat, QQ and Weibo share platforms get their app ids and file provider from Constant.
 */
package cn.kf.newsclient

import android.view.Gravity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.widget.loading.EmptyAttentionCallback
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.loading.ErrorCallback
import cn.kf.newsclient.widget.loading.LoadingCallback
import com.fenvoza.zvmodule.base.BaseApp
import com.hjq.toast.ToastUtils
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.liulishuo.filedownloader.FileDownloader
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.socialize.PlatformConfig

/**
 * 应用入口：初始化页面状态（LoadSir）、刷新头尾、吐司、下载和分享配置
 */
class NewsApplication : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        // Only states registered here can be shown later by class, and a page with no other state
        // set shows SuccessCallback.
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .addCallback(EmptyAttentionCallback())
            .addCallback(ErrorCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()
        // These creators are used only for refresh layouts built after this point that have no
        // header or footer of their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        ToastUtils.init(this)
        // The toast settings are global, so every later toast call uses this layout, centered with
        // no offset.
        ToastUtils.setView(R.layout.custom_toast_view)
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
        FileDownloader.setup(this)
        // WeChat and QQ share one FileProvider authority, and each platform is keyed by its app id
        // from Constant.
        PlatformConfig.setWeixin(Constant.WX_APPID, "")
        PlatformConfig.setWXFileProvider(Constant.FILEPROVIDER)
        PlatformConfig.setQQZone(Constant.QQ_APPID, "")
        PlatformConfig.setQQFileProvider(Constant.FILEPROVIDER)
        PlatformConfig.setSinaWeibo(Constant.SINA_APPID, "", "")
    }
}

/*
 * Shows one content item by URL: the "url" intent extra is sent to the view model, and the first
 * result's title and HTML body are rendered in the WebView. initView registers the WebView with
 * LoadSir so that a reload repeats the same request. The observer set in createObserver uses
 * loadService, so initView must assign it before any result arrives.
 */
package cn.kf.newsclient.module.mine.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import cn.kf.newsclient.R
import cn.kf.newsclient.module.mine.vmodel.CommonVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.onClick
import kotlinx.android.synthetic.main.activity_mine_content.*

class ContentActivity : BaseVMActivity<CommonVModel>() {
    lateinit var loadService: LoadService<*>
    private var url = ""
    override fun initView() {  //设置状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar)
            .init()
        rlRightSearch.visibility = View.INVISIBLE
        // A missing extra becomes an empty string, and that empty URL is still requested.
        url = intent.getStringExtra("url") ?: ""
        // Uses the same url captured at setup, so a retry after an error repeats the original
        // request.
        loadService = LoadSir.getDefault().register(webView, Callback.OnReloadListener {
            mViewModel.getColumnIn(url)

        })
        mViewModel.getColumnIn(url)
    }

    override fun createObserver() {
        mViewModel.columnInInfo.observe(this) {
            // Updates the loading, error or content view before the data is handled.
            parseState(it, loadService)
            onResult(mViewModel, it) {
                // Only the first item is used; an empty list shows nothing.
                if (it.isEmpty()) return@onResult
                tvTitle.text = it[0].title
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                val seting = webView.settings
                seting.javaScriptEnabled = true
                seting.useWideViewPort = true
                seting.loadWithOverviewMode = true
                val layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                seting.layoutAlgorithm = layoutAlgorithm
                seting.setSupportZoom(true)
                seting.databaseEnabled = true
                seting.defaultTextEncodingName = "utf-8"
                seting.domStorageEnabled = true
                // Bypasses the WebView cache, so each load fetches resources again.
                seting.cacheMode = WebSettings.LOAD_NO_CACHE
                webView.webChromeClient = WebChromeClient()

                var gaiDaTu = "";
                // The wrapper fixes the viewport, caps img, video, embed and table widths at 100%
                // and sets 18px text on a div that the body below closes.
                val head = "<!DOCTYPEhtml><html>            \n<head><meta charset=\"UTF-8\">           \n <meta name=\"viewport\"content=\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">           \n  <title></title>           \n   <style type=\"text/css\">          \n    img{  max-width:100%!important;height:auto!important;}            \n    video{ max-width:100%!important;height:auto!important;}         \n    embed{ max-width:100%!important;height:auto!important;}         \n    table{ table-layout:fixed;max-width: 100%}      \n    body{   color:#454545;font-family:'Source Han Sans CN';}    \n</style>      \n      </head>\n      <body> <div  style=\"font-size: 18px;line-height:1.75em; text-align:justify;\"> "
                // Renaming the property breaks inline sizes. For example, "font-size:14px" becomes
                // "f:14px", which the browser ignores, so the wrapper's 18px applies.
                if (it[0].content.contains("font-size")) {
                    val s = it[0].content.replace("font-size", "f")
                    gaiDaTu = s
                } else {
                    gaiDaTu = it[0].content
                }
                val body =
                    gaiDaTu + "</div>" +
                            "</body></html>"
                webView.loadDataWithBaseURL(null, head + body, "text/html", "UTF-8", null)

            }

        }

    }

    override fun addListener() {
        onClick(llLeftBack) {
            // The click callback receives the view id, and only the back button closes the screen.
            if (it == R.id.llLeftBack) {
                finish()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_content
    }

}

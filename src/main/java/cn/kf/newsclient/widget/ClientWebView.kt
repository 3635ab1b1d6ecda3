package cn.kf.newsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 应用内网页控件
 */
class ClientWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)

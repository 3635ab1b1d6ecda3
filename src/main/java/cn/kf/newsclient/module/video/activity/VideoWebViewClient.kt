/*
 * A WebViewClient subclass that overrides nothing, so it keeps the default behavior.
 */
package cn.kf.newsclient.module.video.activity

import android.webkit.WebViewClient

class VideoWebViewClient : WebViewClient()

/*
 * A WebViewClient subclass with no overrides, whose constructor is visible only within this
 * module.
 */
package cn.kf.newsclient.module.video.activity

import android.webkit.WebViewClient

class DetailWebViewClient internal constructor() : WebViewClient()

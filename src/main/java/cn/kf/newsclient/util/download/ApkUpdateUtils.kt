/*
 * Starts an apk download with FileDownloadManager, or opens the URL in a browser when the system
 * downloader is disabled.
 */
package cn.kf.newsclient.util.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.kf.newsclient.util.SPUtils

/**
 * 新版本 apk 下载：交给系统下载器（FileDownloadManager 下载完成后安装）；下载器被停用时用浏览器打开地址
 */
object ApkUpdateUtils {

    fun download(context: Context, url: String, title: String) {
        if (!FileDownloadManager.checkDownloadState(context)) {
            // NEW_TASK is added because context need not be an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        // The returned download id is saved in SPUtils.apkDownloadId.
        SPUtils.apkDownloadId = FileDownloadManager.getInstance().startDownload(url, title, "正在下载新版本")
    }
}

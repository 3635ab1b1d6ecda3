/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download succeeds. One shared instance, created lazily, owns a completion receiver. It is
 * registered on creation, unregistered after a successful download, and registered again by the
 * next startDownload. The tracked download id lives in SPUtils.apkDownloadId: startDownload
 * removes any download still recorded there, and the receiver ignores other ids. As a result, the
 * id returned by startDownload must be stored there for the install to happen. checkDownloadState
 * reports whether the system downloads provider is enabled.
 */
package cn.kf.newsclient.util.download

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

class FileDownloadManager private constructor(context: Context) {
    /**
     * The string "download" is the value of Context.DOWNLOAD_SERVICE.
     */
    val dm: DownloadManager = context.getSystemService("download") as DownloadManager

    private val completeReceiver: CompleteReceiver =CompleteReceiver()
    /**
     * This starts as true because init registers the receiver. onReceive sets it to false after
     * unregistering, so that startDownload knows to register again.
     */
    private var receiverRegistered = true
    init {
        context.registerReceiver(completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }


    fun startDownload(uri: String, title: String, description: String): Long {
        if (!receiverRegistered) {
            UIUtils.getContext().registerReceiver(completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            receiverRegistered = true
        }
        // A value of -1 means no download is tracked. An earlier recorded download is removed,
        // which cancels it or deletes its finished file. This frees the fixed file name and leaves
        // at most one APK download tracked.
        if (SPUtils.apkDownloadId != -1L){
            dm.remove(SPUtils.apkDownloadId)
            SPUtils.apkDownloadId = -1
        }
        val request=DownloadManager.Request(Uri.parse(uri))
        //允许wifi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        //禁止漫游时下载
        request.setAllowedOverRoaming(false)
        // The notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        //设置文件存放目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FILE_NAME)
        request.setTitle(title)//设置通知栏标题
        request.setDescription(description)//描述
        // The MIME type comes from the URL's extension. For example, a URL ending in .apk gives
        // application/vnd.android.package-archive, and a URL with no recognisable extension gives
        // null.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)))
        return dm.enqueue(request);
    }

    companion object {
        private var instance: FileDownloadManager? = null
        fun getInstance(): FileDownloadManager {
            // The instance is created on the first call from UIUtils.getContext(). Its receiver
            // registration then lasts as long as the instance.
            if (instance == null) instance = FileDownloadManager(UIUtils.getContext())
            return instance!!
        }

        const val DOWNLOAD_FILE_NAME = "kfnewsclient.apk"

        fun checkDownloadState(context: Context): Boolean {
            val state: Int
            try {
                // This asks for the enabled state of the system downloads provider. If that
                // package is unknown the call throws, and the result is reported as unavailable.
                state = context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            // Every disabled variant means DownloadManager cannot run. The default and enabled
            // states return true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
            ) {
                return false
            }
            return true
        }

    }

    inner class CompleteReceiver :BroadcastReceiver(){

        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // The default of 0 applies only when the extra is missing. Like a broadcast for any
            // other download, it then fails the id check and is ignored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            if (id != SPUtils.apkDownloadId)
                return
            // The status is read back because ACTION_DOWNLOAD_COMPLETE is also sent for failed or
            // cancelled downloads. STATUS_SUCCESSFUL unregisters the receiver and installs. Any
            // other result, including -1 when the row is gone, only clears the tracked id.
            var status = getDownloadStatus(id)
            if (status == DownloadManager.STATUS_SUCCESSFUL){
                SPUtils.apkDownloadId = -1
                context.unregisterReceiver(completeReceiver)
                receiverRegistered = false
                val uri: Uri = dm.getUriForDownloadedFile(id)
                install(context, uri)
            }else
                SPUtils.apkDownloadId = -1
        }

        /**
         * Returns false if starting the installer throws, for example when no activity handles the
         * intent, and true otherwise. onReceive ignores the result.
         */
        private fun install(context: Context, fileUri: Uri): Boolean {
            val intent = Intent(Intent.ACTION_VIEW)
            try {
                // 由于没有在Activity环境下启动Activity,设置下面的标签
                if (context !is Activity)
                    // Starting an activity from a non-Activity context, such as a broadcast
                    // receiver's context, requires FLAG_ACTIVITY_NEW_TASK.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0以上需授予读取URI权限
                    // From Android 7.0 the installer reads the file through its content URI, so
                    // read permission is granted along with the intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        fileUri,
                        "application/vnd.android.package-archive"
                    )
                } else {
                    intent.setDataAndType(
                        fileUri,
                        "application/vnd.android.package-archive"
                    )
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e("" + e.printStackTrace())
                return false
            }

            return true
        }

    }

    fun getDownloadUri(downloadId: Long): Uri {
        val uri: Uri = dm.getUriForDownloadedFile(downloadId)
        return uri
    }

    /**
     * Returns the COLUMN_STATUS value of the row matching the id. It returns -1 when the query
     * gives no cursor or no row, as happens for a removed download.
     */
    fun getDownloadStatus(downloadId: Long): Int {
        val query: DownloadManager.Query = DownloadManager.Query().setFilterById(downloadId)
        val cursor: Cursor? = dm.query(query)
        if (cursor != null) {
            cursor.use {
                if (it.moveToFirst()) {
                    val columnIndex: Int = it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                    return it.getInt(columnIndex)
                }
            }
            LogUtils.e("getDownloadStatus==${downloadId}")
            return -1
        } else {
            LogUtils.e("getDownloadStatus==${downloadId}")
            return -1
        }
    }

}

/*
 * Saves a bitmap as a JPEG at quality 90 under Constant.APP_DATA_PATH with a timestamped name and
 * asks the media scanner to index it. It returns the file path, or null on any exception.
 */
package cn.kf.newsclient.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import cn.kf.newsclient.page.Constant
import com.fenvoza.zvmodule.base.BaseApp
import java.io.File
import java.io.FileOutputStream

object ImageCacheUtils {

    /**
     * 把图片存成 jpg（APP_DATA_PATH 下）并通知相册；返回文件路径，失败返回 null
     */
    fun saveImageToGallery(bitmap: Bitmap): String? = try {
        // The result of mkdirs is ignored. If the directory is missing, opening the stream throws
        // and null is returned.
        val dir = File(Constant.APP_DATA_PATH).apply { mkdirs() }
        val file = File(dir, "share_${System.currentTimeMillis()}.jpg")
        // use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        MediaScannerConnection.scanFile(BaseApp.contextExt, arrayOf(file.absolutePath), null, null)
        file.absolutePath
    } catch (e: Exception) {
        null
    }
}

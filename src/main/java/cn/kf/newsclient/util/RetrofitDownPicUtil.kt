/*
 * Saves a downloaded response body as a file named imageName in the app data directory, creating
 * the directory if absent and replacing any file of that name. A null body shows a toast and
 * writes nothing. IO errors are printed and swallowed, so writeFinish runs only after a complete
 * copy.
 */
package cn.kf.newsclient.util

import cn.kf.newsclient.page.Constant
import com.hjq.toast.ToastUtils
import com.fenvoza.zvmodule.util.LogUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody

object RetrofitDownPicUtil {
    //将图片写入磁盘
    fun writeResponseBodyToDisk(
        imageName: String?,
        body: ResponseBody?,
        writeFinish: () -> Unit = { LogUtils.e("写入结束") }
    ) {
        if (body == null) {
            ToastUtils.show("图片源错误")
            return
        }
        try {

            val inputStream: InputStream?
            val outputStream: FileOutputStream?

            inputStream = body.byteStream()
            val dirs = File(Constant.APP_DATA_PATH)
            if (!dirs.exists()) {
                dirs.mkdirs()
            }
            var file = File(dirs, imageName)
            if (file.exists()) {
                file.delete()
                file = File(dirs, imageName)
            }
            outputStream = FileOutputStream(file)

            //读取图片内容并且保存为图片
            var len: Int
            val bis = BufferedInputStream(inputStream)
            val buffer = ByteArray(1024)
            // Copies 1 KB at a time until read returns -1; len is the byte count actually read, so
            // a last partial read of, say, 300 bytes writes only those 300.
            while (bis.read(buffer).also { len = it } != -1) {
                outputStream.write(buffer, 0, len)
            }
            outputStream.flush()
            outputStream.close()
            bis.close()
            inputStream.close()
            writeFinish()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

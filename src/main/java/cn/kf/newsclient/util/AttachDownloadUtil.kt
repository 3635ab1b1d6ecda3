/*
 * Creates the app data and attachment folders when they are missing, and builds attachment paths
 * that prefix each file name with the stored user id. getAttachPath does not create any folder, so
 * initDir has to run before anything is written to those paths.
 */
package cn.kf.newsclient.util

import cn.kf.newsclient.page.Constant
import java.io.File
import java.sql.Timestamp

object AttachDownloadUtil {
    fun initDir() {
        val file = File(Constant.APP_DATA_PATH)
        if (!file.exists()) {
            //创建文件夹
            file.mkdirs()
        }
        var attachDir = File(Constant.APP_ATTACH_PATH)
        if (!attachDir.exists()) {
            //创建文件夹
            attachDir.mkdirs()
        }
    }

    fun getAttachPath(name: String): String {
        val currentDate = Timestamp(System.currentTimeMillis())
        val file = File(Constant.APP_ATTACH_PATH)
        // Example: user id 7 and name report.pdf give <attachment folder>/7_report.pdf.
        return file.absolutePath + File.separator + SPUtils.getUserId() + "_" + name
    }

}

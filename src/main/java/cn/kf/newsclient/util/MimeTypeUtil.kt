/*
 * Maps file extensions to MIME types through Constant.MIME_MapTable. Each row pairs a dotted
 * extension at index 0 with its type at index 1.
 */
package cn.kf.newsclient.util

import cn.kf.newsclient.page.Constant
import com.fenvoza.zvmodule.util.LogUtils
import java.io.File

object MimeTypeUtil {
    fun isMimeTypeUrl(url: String): Boolean {
        val dotIndex = url.lastIndexOf(".")
        // A dot is required after the first character, so ".pdf" alone returns false. The
        // extension keeps its dot and is lower-cased, so x/A.PDF gives .pdf.
        if (dotIndex > 0) {
            // 后缀名含点，与映射表中的键比较
            val end: String = url.substring(
                dotIndex,
                url.length
            ).toLowerCase()
            if (end != "") {
                for (i in 0..(Constant.MIME_MapTable.size - 1)) {
                    if (end == Constant.MIME_MapTable.get(
                            i
                        ).get(0)
                    ) return true
                }
            }
        }
        return false
    }
    fun getMIMEType(file: File): String? {
        var type = "*/*"
        val fName = file.name
        val dotIndex = fName.lastIndexOf(".")
        if (dotIndex < 0) return type
        val end: String = fName.substring(
            dotIndex,
            fName.length
        ).toLowerCase()
        if (end == "") return type
        // The loop never breaks, so if an extension appears twice the last matching row wins.
        for (i in 0..(Constant.MIME_MapTable.size - 1)) {
            if (end == Constant.MIME_MapTable.get(
                    i
                ).get(0)
            ) type = (Constant.MIME_MapTable.get(
                i
            ).get(1))
        }
        LogUtils.e(type)
        return type
    }
}

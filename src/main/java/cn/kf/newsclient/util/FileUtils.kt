/*
 * Copies a file, overwriting the target, and turns any exception into false.
 */
package cn.kf.newsclient.util

import java.io.File

object FileUtils {

    /**
     * 复制文件，目标已存在时覆盖；失败返回 false
     */
    fun copy(src: File, dest: File): Boolean = try {
        src.copyTo(dest, overwrite = true)
        true
    } catch (e: Exception) {
        false
    }
}

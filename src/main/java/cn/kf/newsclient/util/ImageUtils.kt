/*
 * Decides from a file name's lower-cased extension whether it is an image.
 */
package cn.kf.newsclient.util

object ImageUtils {

    /**
     * A name without a dot gives "" and a null name gives null. Neither is in this set, so both
     * return false.
     */
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

    /**
     * 按后缀名判断是否为图片
     */
    fun isImage(fileName: String?): Boolean =
        fileName?.substringAfterLast('.', "")?.lowercase() in IMAGE_EXTENSIONS
}

/*
 * Picks which path of a picture-selector LocalMedia to use, in this order: compressed, cropped,
 * the non-blank Android Q path, then the original path.
 */
package cn.kf.newsclient.util

import com.luck.picture.lib.entity.LocalMedia

object PicSelectorUtil {

    fun getValidPath(media: LocalMedia): String {
        return when {
            media.isCompressed -> media.compressPath
            media.isCut -> media.cutPath
            !media.androidQToPath.isNullOrBlank() -> media.androidQToPath
            else -> media.path
        }
    }
}

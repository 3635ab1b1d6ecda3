/*
 * Sends a generated poster to the chosen social platform through Share.share, along with the
 * current detail's id, author and publish date. The function receives the target media and a
 * string produced elsewhere. If detailBean is null, or any of those fields is null, that value
 * becomes an empty string. Only WEIXIN, QQ, QZONE, WEIXIN_CIRCLE and SINA are handled; any other
 * media does nothing.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia

/**
 * description :　海报分享
 *
 */
internal class VideoGroupBoardShareAction(private val activity: VideoGroupDetailActivity) :
    (ShareMedia,String) -> Unit {

    /**
     * Each branch passes on the media it matched, so the five branches differ only in that
     * argument.
     */
    override fun invoke(media: ShareMedia, bit: String) {
        when (media) {
            // The detail fields are read at call time, so a share made before detailBean loads
            // sends an empty id, author and date.
            ShareMedia.WEIXIN -> {
                Share.share(
                    activity, ShareMedia.WEIXIN,  bit,
                    id = activity.detailBean?.id ?: "",
                    author = activity.detailBean?.author ?: "",
                    publishDate = activity.detailBean?.publishDate ?: ""
                )
            }
            ShareMedia.QQ -> {
                Share.share(
                    activity, ShareMedia.QQ, bit,
                    id = activity.detailBean?.id ?: "",
                    author = activity.detailBean?.author ?: "",
                    publishDate = activity.detailBean?.publishDate ?: ""
                )
            }
            ShareMedia.QZONE -> {
                Share.share(
                    activity, ShareMedia.QZONE,  bit,
                    id = activity.detailBean?.id ?: "",
                    author = activity.detailBean?.author ?: "",
                    publishDate = activity.detailBean?.publishDate ?: ""
                )
            }
            ShareMedia.WEIXIN_CIRCLE -> {
                Share.share(
                    activity, ShareMedia.WEIXIN_CIRCLE,  bit,
                    id = activity.detailBean?.id ?: "",
                    author = activity.detailBean?.author ?: "",
                    publishDate = activity.detailBean?.publishDate ?: ""
                )
            }
            ShareMedia.SINA -> {
                Share.share(
                    activity, ShareMedia.SINA,  bit,
                    id = activity.detailBean?.id ?: "",
                    author = activity.detailBean?.author ?: "",
                    publishDate = activity.detailBean?.publishDate ?: ""
                )
            }
            else -> {}
        }
    }
}

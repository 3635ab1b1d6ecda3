/*
 * Sends a poster share through Share.share for the chosen media, passing the string on with the
 * detail's id, author and publish date, each an empty string while no detail is loaded.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia

/**
 * 海报分享
 */
class BoardShareAction(private val activity: VideoDetailActivity) :
    (ShareMedia, String) -> Unit {
    override fun invoke(media: ShareMedia, bit: String) {
        Share.share(
            activity, media,
            bit, id = activity.detailBean?.id ?: "",
            author = activity.detailBean?.author ?: "",
            publishDate = activity.detailBean?.publishDate ?: ""
        )
    }
}

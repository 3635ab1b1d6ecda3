/*
 * Poster share callback that passes the chosen media and the poster string to Share.share, tagged
 * with the loaded article's id, author and publish date.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia

/**
 *  海报分享的点击事件
 */
internal class BoardShareHandler(val activity: ArticleDetailActivity) : (ShareMedia, String) -> Unit {
    override fun invoke(media: ShareMedia, bit: String) {
        // Nothing is shared while detailBean is still null.
        activity.detailBean?.let {
            Share.share(activity, media, bit, id = it.id, author = it.author, publishDate = it.publishDate)
        }
    }
}

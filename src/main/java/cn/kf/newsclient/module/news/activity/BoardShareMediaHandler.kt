package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia

internal class BoardShareMediaHandler(
	private val activity: AudioDetailActivity
): (ShareMedia, String) -> Unit {
	/**
	 * path is passed through unchanged; id, author and publish date fall back to empty strings when
	 * the detail bean is null. Platforms other than these five, such as LINK and POSTER, do
	 * nothing here.
	 */
	override fun invoke(media: ShareMedia, path: String) {
		when (media) {
			ShareMedia.WEIXIN ->
				Share.share(
					activity, ShareMedia.WEIXIN, path,
					id = activity.detailBean?.id ?: "",
					author = activity.detailBean?.author ?: "",
					publishDate = activity.detailBean?.publishDate ?: ""
				)
			ShareMedia.QQ ->
				Share.share(
					activity, ShareMedia.QQ, path,
					id = activity.detailBean?.id ?: "",
					author = activity.detailBean?.author ?: "",
					publishDate = activity.detailBean?.publishDate ?: ""
				)
			ShareMedia.QZONE ->
				Share.share(
					activity, ShareMedia.QZONE, path,
					id = activity.detailBean?.id ?: "",
					author = activity.detailBean?.author ?: "",
					publishDate = activity.detailBean?.publishDate ?: ""
				)
			ShareMedia.WEIXIN_CIRCLE ->
				Share.share(
					activity, ShareMedia.WEIXIN_CIRCLE, path,
					id = activity.detailBean?.id ?: "",
					author = activity.detailBean?.author ?: "",
					publishDate = activity.detailBean?.publishDate ?: ""
				)
			ShareMedia.SINA ->{
				Share.share(
					activity, ShareMedia.SINA, path,
					id = activity.detailBean?.id ?: "",
					author = activity.detailBean?.author ?: "",
					publishDate = activity.detailBean?.publishDate ?: ""
				)
			}
			else -> {}
		}
	}
}

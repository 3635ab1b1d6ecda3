/*
 * Shows in the header the read count of each hit whose contentID matches the activity's id; if
 * nothing matches or the header is null, nothing changes.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.HitBean

/**
 *  设置阅读量的观察者
 */
internal class TopHitObserver(private val activity: ArticleDetailActivity) : (List<HitBean>) -> Unit {
    override fun invoke(hits: List<HitBean>) {
        for (bean in hits) {
            if (bean.contentID == activity.id) {
                activity.mHeaderView?.setTopHit(bean.hitCount)
            }
        }
    }
}

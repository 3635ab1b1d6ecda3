/*
 * Shows hit counts in the header. Each bean whose contentID equals the activity's contentId calls
 * setTopHit, so if more than one matches, the last one wins.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.HitBean

/**
 * 获取点击量
 */
class HitAction(private val activity: VideoDetailActivity) : (List<HitBean>) -> Unit {
    override fun invoke(it: List<HitBean>) {
        it.forEach { bean ->
            if (bean.contentID == activity.contentId) {
                activity.mHeaderView?.setTopHit(bean.hitCount)
            }
        }
    }
}

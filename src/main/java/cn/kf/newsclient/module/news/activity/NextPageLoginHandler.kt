/*
 * For a comment position, calls toNextPageNeedLogin with a ShowCommentPopAction for that position.
 * This opens the reply popup only once login is satisfied.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.util.ext.toNextPageNeedLogin

/**
 * 跳转登录页再回来拿到登录token才继续执行方法
 * */
internal class NextPageLoginHandler(private val activity: ArticleDetailActivity) : (Int) -> Unit {

    override fun invoke(pst: Int) {
        toNextPageNeedLogin(activity, ShowCommentPopAction(activity, pst))
    }

}

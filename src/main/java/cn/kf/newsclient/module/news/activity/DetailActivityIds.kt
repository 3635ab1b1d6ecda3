/*
 * Gives the article and audio detail helpers shared names for the content id. Setting id_2 or
 * contentId writes through to the same underlying field.
 */
package cn.kf.newsclient.module.news.activity

/**
 * 详情页辅助类读写的内容 id：即页面已有的 articleId（文章）和 id_2（音频）
 */
internal var ArticleDetailActivity.id_2: String
    get() = articleId
    set(value) {
        articleId = value
    }

internal val ArticleDetailActivity.id: String
    get() = articleId

/**
 * Reading or writing contentId goes through id_2, so the audio helpers see the same value that
 * id_2 holds.
 */
internal var AudioDetailActivity.contentId: String
    get() = id_2
    set(value) {
        id_2 = value
    }

/*
 * Discards a string result, for callbacks whose payload needs no handling.
 */
package cn.kf.newsclient.module.news.activity

/**
 * 不处理返回的字符串结果
 * */
internal object EmptyStringHandler : (String) -> Unit {
    override fun invoke(it: String) {

    }
}

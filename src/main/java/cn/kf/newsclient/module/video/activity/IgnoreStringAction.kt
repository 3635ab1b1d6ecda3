/*
 * Shared no-op callback that drops its string argument.
 */
package cn.kf.newsclient.module.video.activity

/**
 * 忽略
 */
object IgnoreStringAction : (String) -> Unit {
    override fun invoke(it: String) {
    }
}

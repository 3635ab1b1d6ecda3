/*
 * String callback that drops its argument where no handling is needed.
 */
package cn.kf.newsclient.module.news.activity

internal object IgnoreStringHandler: (String) -> Unit {
	override fun invoke(p1: String) {

	}
}

package cn.kf.newsclient.module.video.activity

/**
 * Discards the string it receives; the body is empty.
 */
internal object IgnoreStringHandler : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}

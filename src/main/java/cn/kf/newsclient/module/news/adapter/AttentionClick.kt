package cn.kf.newsclient.module.news.adapter

class AttentionClick(private val adapter: NewsAdapter,private val position:Int) : (Int) -> Unit {
    /**
     * Passes p1 along with the position captured when this was built.
     */
    override fun invoke(p1: Int) {
        if (adapter.mListener != null) {
            adapter.mListener!!.mAttentionClickAction?.invoke(position,p1)
        }
    }

}

package cn.kf.newsclient.module.news.adapter

class AttentionClick(private val adapter: NewsAdapter,private val position:Int) : (Int) -> Unit {
    /**
     * Passes parentPosition along with the position captured when this was built.
     */
    override fun invoke(parentPosition: Int) {
        if (adapter.mListener != null) {
            adapter.mListener!!.mAttentionClickAction?.invoke(position,parentPosition)
        }
    }

}

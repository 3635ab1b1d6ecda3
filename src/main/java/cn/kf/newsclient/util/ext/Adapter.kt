/*
 * A single-layout BaseQuickAdapter whose row binding comes from a lambda given at construction, so
 * callers need no subclass for each list.
 */
package cn.kf.newsclient.util.ext

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Adapter<ITEM>(
    private val layout: Int,
    private val converter: (BaseViewHolder, ITEM) -> Unit,
    val list: MutableList<ITEM>
) : BaseQuickAdapter<ITEM, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: ITEM) {
        converter.invoke(helper, item)
    }
}

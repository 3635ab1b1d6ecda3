/*
 * Turns a map from item type to a layout id and a bind function into a multi-type quick adapter.
 * Construction registers each layout and keeps each binder, and convert dispatches on the item's
 * type.
 */
package cn.kf.newsclient.util.ext

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.Pair

class MultiItemAdapter<ITEM : MultiItemEntity>(
    converters: Map<Int, Pair<Int, (BaseViewHolder, ITEM) -> Unit>>,
    list: MutableList<ITEM>,
) : BaseMultiItemQuickAdapter<ITEM, BaseViewHolder>(list) {
    private val map = mutableMapOf<Int, (BaseViewHolder, ITEM) -> Unit>()

    init {
        converters.forEach {
            addItemType(it.key, it.value.first, )
            map[it.key] = it.value.second
        }
    }

    override fun convert(
        helper: BaseViewHolder,
        item: ITEM,
    ) {
        // Items whose type has no converter are left unbound.
        map[item.itemType]?.invoke(helper, item,)
    }

}

/*
 * Binds LifeBean items into a sectioned list: header rows show the item name in tvTitle, and
 * normal rows show the name plus a logo loaded from logoFile.
 */
package cn.kf.newsclient.module.lifeservice.adapter

import android.widget.ImageView
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.LifeBean
import cn.kf.newsclient.util.ext.load

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LifeSectionAdapter() :
    BaseSectionQuickAdapter<LifeBean, BaseViewHolder>(R.layout.item_life_title) {

    init {
        // The header layout comes through the constructor, so only the normal row layout needs
        // registering here.
        addItemType(SectionEntity.NORMAL_TYPE, R.layout.item_lifeservice)
    }

    override fun convert(holder: BaseViewHolder, item: LifeBean) {
        holder.itemView.run {
            findViewById<TextView>(R.id.txtName).setText(item.name)
            findViewById<ImageView>(R.id.ivLogo).load(item.logoFile)
        };
    }

    override fun convertHeader(helper: BaseViewHolder, item: LifeBean) {
        helper.itemView.findViewById<TextView>(R.id.tvTitle).setText(item.name)
    }

}

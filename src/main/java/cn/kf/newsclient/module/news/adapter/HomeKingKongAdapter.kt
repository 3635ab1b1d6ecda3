/*
 * Shows groups of Diamond entries as rows, each row holding a nested four-column grid of
 * icon-and-title cells; a tap on a cell either opens the login screen or hands the cell's link to
 * NewsJumpUtil. convert runs for each row: it builds a fresh GridLayoutManager and a child adapter
 * from getAdapter over a copy of that row's list, then attaches both to the row's RecyclerView.
 */
package cn.kf.newsclient.module.news.adapter

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.Diamond
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.getAdapter
import cn.kf.newsclient.util.ext.load
import com.fenvoza.zvmodule.util.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import me.shouheng.utils.ktx.onDebouncedClick

class HomeKingKongAdapter(list: MutableList<List<Diamond>>) :  BaseQuickAdapter<List<Diamond>, BaseViewHolder>(R.layout.home_kingkong_tag,list){

    override fun convert(holder: BaseViewHolder, item: List<Diamond>) {
        val mRv = holder.getView<RecyclerView>(R.id.rv)
        val layoutManager = GridLayoutManager(context, 4)
        val tagListAdapter = getAdapter<Diamond>(R.layout.item_home_kingkong_tag_list,{
            holder,i->
            holder.getView<ImageView>(R.id.ivIcon).load(
                i.icon, R.drawable.picture_icon_placeholder
            )
            holder.setText(R.id.tvTitle,i.name)
            holder.itemView.onDebouncedClick {
                // Only links that contain the NEED_LOGIN marker are gated; when SPUtils reports no
                // login, the user is sent to LoginActivity and the jump is skipped.
                if (i.link.contains(NEED_LOGIN) && !SPUtils.isLogin()) {
                    context.startActivity(Intent(UIUtils.context, LoginActivity::class.java))
                } else {
                    NewsJumpUtil.jumpTo(context,i.type,i.link,i.link)
                }
            }
        },item.toMutableList())
        mRv.layoutManager = layoutManager
        mRv.adapter = tagListAdapter
    }

}

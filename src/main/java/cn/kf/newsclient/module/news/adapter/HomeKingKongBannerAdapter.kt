/*
 * Pages of Diamond groups for a Banner carousel, each page inflated from the same
 * home_kingkong_tag layout as HomeKingKongAdapter and filled with a nested four-column grid of
 * icon-and-title cells. onCreateHolder inflates a page, and its holder keeps the inner
 * RecyclerView; onBindView then builds a new GridLayoutManager and child adapter for that page's
 * list on every bind. Cell taps follow the same NEED_LOGIN gate as the list version, using the
 * RecyclerView's own context both to start the login screen and for NewsJumpUtil.
 */
package cn.kf.newsclient.module.news.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.youth.banner.adapter.BannerAdapter
import me.shouheng.utils.ktx.onDebouncedClick

class HomeKingKongBannerAdapter(data: MutableList<List<Diamond>>) : BannerAdapter<List<Diamond>, HomeKingKongBannerAdapter.HomeKingKongBannerAdapterHolder>(data){

    var data :MutableList<List<Diamond>> = data

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): HomeKingKongBannerAdapterHolder {
        return HomeKingKongBannerAdapterHolder(
            LayoutInflater.from(parent!!.context).inflate(R.layout.home_kingkong_tag,parent,false)
        )
    }

    override fun onBindView(
        holder: HomeKingKongBannerAdapterHolder,
        data: List<Diamond>,
        position: Int,
        size: Int
    ) {
        val mRv = holder.rv
        val layoutManager = GridLayoutManager(mRv.context, 4)
        val tagListAdapter = getAdapter<Diamond>(R.layout.item_home_kingkong_tag_list,{
                holder,i->
            holder.getView<ImageView>(R.id.ivIcon).load(
                i.icon, R.drawable.picture_image_placeholder
            )
            holder.setText(R.id.tvTitle,i.name)
            holder.itemView.onDebouncedClick {
                if (i.link.contains(NEED_LOGIN) && !SPUtils.isLogin()) {
                    mRv.context.startActivity(Intent(mRv.context, LoginActivity::class.java))
                } else {
                    NewsJumpUtil.jumpTo(mRv.context,i.type,i.link,i.link)
                }
            }
        },data.toMutableList())
        mRv.layoutManager = layoutManager
        mRv.adapter = tagListAdapter
    }

    class HomeKingKongBannerAdapterHolder(view: View) : RecyclerView.ViewHolder(view){
        var rv: RecyclerView = view.findViewById(R.id.rv)
    }

}

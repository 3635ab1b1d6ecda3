/*
 * Shows each LifeListBean as a titled category holding a four-column grid of its LifeBean
 * services. Every bind of a category row builds a new grid adapter through getAdapter, and each
 * grid cell's click goes to jump. jump either launches a WeChat mini program through the WeChat
 * Open SDK or opens NormalLinkActivity with the service's link and name.
 */
package cn.kf.newsclient.module.lifeservice.adapter

import android.content.Intent
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.LifeBean
import cn.kf.newsclient.entity.LifeListBean
import cn.kf.newsclient.module.stat.activity.NormalLinkActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.ext.getAdapter
import cn.kf.newsclient.util.ext.loadDefault

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils

class OneStepServiceHallAdapter() :
    BaseQuickAdapter<LifeListBean, BaseViewHolder>(R.layout.item_one_step_service) {
    override fun convert(holder: BaseViewHolder, item: LifeListBean) {
        holder.setText(R.id.sortTitle, item.catalogName)

        // A fresh grid layout manager and child adapter are set on each bind because a recycled
        // row may still hold another category's services.
        val layoutManager = GridLayoutManager(context, 4)
        val rv = holder.getView<RecyclerView>(R.id.rvItem)
        rv.layoutManager = layoutManager
        // When the category's data is null, the grid gets an empty list instead.
        rv.adapter= getAdapter<LifeBean>(R.layout.item_one_step_service_sub_item, { helper, it ->
            helper.setText(R.id.itemName, it.name)
            val itemIcon = helper.getView<ImageView>(R.id.itemIcon)
            // A null or empty logoFile falls back to the loading mipmap, so every cell shows some
            // image.
            itemIcon.loadDefault(if (it.logoFile.isNullOrEmpty()) R.mipmap.loading  else it.logoFile)
            helper.itemView.click { _ ->
                jump(it)
            }
        },item.data?.toMutableList()?:ArrayList())

    }

    /*根据类型跳转到不同页面*/
    fun jump(item:LifeBean) {
        item.isWXMiniProgram
        if (item.isWXMiniProgram) {
            goToMiniApp(item.WXMiniProgramId,item.WXMiniProgramPath)
        }else{
            // NormalLinkActivity receives the link under the key "link" and the item name under
            // "title".
            val pairs = arrayOf("link" to item.link, "title" to item.name)
            val intent = Intent(context, NormalLinkActivity::class.java)
            intent.putExtras(pairs.toBundle())
            context.startActivity(intent)
        }
    }
    private fun goToMiniApp(originalId: String, mPath: String = "") {
        LogUtils.e("${originalId}______${mPath}")
        val api: IWXAPI =
            WXAPIFactory.createWXAPI(context, Constant.WX_APPID)
        // Without WeChat installed the user sees a toast and no request is sent.
        if (!api.isWXAppInstalled) {
            context.resources.getString(R.string.login_uninstall_wx_client).toast()
            return
        }
        val launchMiniProgramReq: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
        launchMiniProgramReq.userName = originalId
        launchMiniProgramReq.path = mPath
        launchMiniProgramReq.miniprogramType = 0
        api.sendReq(launchMiniProgramReq) //拉起微信
    }
}

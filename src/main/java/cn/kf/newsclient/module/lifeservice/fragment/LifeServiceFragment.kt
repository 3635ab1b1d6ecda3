/*
 * Shows the life-service screen as a vertical list of service categories. initView styles the
 * status bar, asks the view model for the menus and then attaches OneStepServiceHallAdapter to the
 * recycle list. createObserver later pushes each successful menu result into that adapter.
 */
package cn.kf.newsclient.module.lifeservice.fragment

import android.view.View

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.LifeBean
import cn.kf.newsclient.entity.LifeListBean
import cn.kf.newsclient.module.lifeservice.adapter.LifeSectionAdapter
import cn.kf.newsclient.module.lifeservice.adapter.OneStepServiceHallAdapter
import cn.kf.newsclient.module.lifeservice.vmodel.LifeServiceVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.ext.onResult

import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.android.synthetic.main.fragment_life_service.*

/**
 * 生活服务
 */
class LifeServiceFragment : BaseVMFragment<LifeServiceVModel>() {
    private var lifeAdapter : LifeSectionAdapter? = null
    private val mLifes: ArrayList<LifeBean> = ArrayList()
    private val mLifesList: List<LifeListBean> = ArrayList()
    override fun initView() {
        ImmersionBar.with(this).statusBarView(view?.findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f).init()
        // This call only starts the request; the menus reach the adapter through the observer in
        // createObserver, not as a return value.
        getMViewModel().getLifeMenus()

        initRecycle()

    }

    // This is assigned only when the recycle view exists, so it must be set before the first menu
    // result is delivered, or reading it throws.
    lateinit var serviceAdapter : OneStepServiceHallAdapter
    private fun initRecycle(){
        recycle?.let {
            serviceAdapter = OneStepServiceHallAdapter()
            it.vertical(1).adapter = serviceAdapter
        }
    }

    private fun goToMiniApp(originalId: String, mPath: String = "") {
        LogUtils.e("${originalId}______${mPath}")
        val api: IWXAPI = WXAPIFactory.createWXAPI(requireContext(), Constant.WX_APPID)
        if (!api.isWXAppInstalled) {
            resources.getString(R.string.login_uninstall_wx_client).toast()
            return
        }
        val launchMiniProgramReq: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
        launchMiniProgramReq.userName = originalId
        launchMiniProgramReq.path = mPath
        launchMiniProgramReq.miniprogramType = 0
        api.sendReq(launchMiniProgramReq) //拉起微信
    }


    override fun createObserver() {
        getMViewModel().run {

            // Observing with the fragment as lifecycle owner stops delivery once the fragment is
            // destroyed.
            getMMenuResult().observe(this@LifeServiceFragment) {
                onResult(it) {
                    // Each success replaces the whole list with a mutable copy of the result
                    // rather than appending to it.
                    serviceAdapter.setNewInstance(it.toMutableList())
                }
            }

        }
    }

    override fun addListener() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_life_service
    }
}

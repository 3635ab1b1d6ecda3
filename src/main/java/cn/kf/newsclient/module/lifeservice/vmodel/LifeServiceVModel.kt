/*
 * Exposes the menu LiveData through a getter, and getLifeMenus runs the request against it.
 */
package cn.kf.newsclient.module.lifeservice.vmodel

import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.LifeListBean
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

/**
 * 生活服务：按栏目分组的服务菜单
 */
class LifeServiceVModel : ZViewModel() {

    private val mMenuResult = MutableLiveData<ViewState<List<LifeListBean>>>()

    fun getMMenuResult(): MutableLiveData<ViewState<List<LifeListBean>>> = mMenuResult

    fun getLifeMenus() {
        // The getLifeList call is handed to allFrom with mMenuResult as its target, so observers
        // of getMMenuResult see this request's states.
        allFrom(mMenuResult) { NetClient.api.getLifeList() }
    }
}

/*
 * Provides a base activity that builds its view model, binds it to the activity before the
 * superclass onCreate, then subscribes observers and prepares a loading popup. showLoading and
 * dismissLoading reuse that popup and create it if it is absent, and onDestroy dismisses it.
 * parseState maps a ViewState onto a load service supplied by the caller.
 */
package cn.kf.newsclient.page

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import cn.kf.newsclient.R
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.loading.ErrorCallback
import cn.kf.newsclient.widget.loading.LoadingCallback

import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz
import com.fenvoza.zvmodule.net.state.ViewState

abstract class BaseVMActivity<VM : ZViewModel> : BaseActivity() {

    /**
     * Without this name, the property getter and the explicit getMViewModel below would have the
     * same JVM signature and clash.
     */
    @get:JvmName("viewModel")
    lateinit var mViewModel: VM

    fun getMViewModel(): VM = mViewModel

    private var loadingPopup: LoadingPopupView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is assigned and bound before super.onCreate runs, so it is already
        // available during the base activity's creation.
        mViewModel = createViewModel()
        mViewModel.bindActivity(this)
        super.onCreate(savedInstanceState)
        createObserver()
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                    .asLoading("正在处理中...", R.layout.pop_normal_center_loading)
        }
    }


    //创建viewModel
    private fun createViewModel(): VM {
        // Calling the factory's create directly builds a new instance and does not go through a
        // ViewModelStore, so the view model is not kept across configuration changes.
        return ViewModelProvider.AndroidViewModelFactory(application).create(getVmClazz(this))
    }

    /**
     * 订阅各种UI改变
     */
    protected abstract fun createObserver()

    /**
     * 根据状态显示各种界面
     */
    protected fun parseState(viewState: ViewState<*>, loadService: LoadService<*>) {

        when (viewState) {
            is ViewState.Loading -> {
                loadService.showCallback(LoadingCallback::class.java)
            }
            is ViewState.Empty -> {
                loadService.showCallback(EmptyCallback::class.java)
            }
            is ViewState.Success -> {
                loadService.showCallback(SuccessCallback::class.java)
            }
            else -> {
                loadService.showCallback(ErrorCallback::class.java)
            }
        }
    }


    fun showLoading() {
        // onCreate normally creates the popup already; this check only covers calls made before
        // that.
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                    .asLoading("正在处理中...", R.layout.pop_normal_center_loading)
        }
        loadingPopup?.show()
    }

    fun dismissLoading() {
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                    .asLoading("正在处理中...", R.layout.pop_normal_center_loading)
        }
        loadingPopup?.dismiss()
    }


    /**
     * Dismisses the popup while the activity window still exists.
     */
    override fun onDestroy() {
        loadingPopup?.dismiss()
        super.onDestroy()
    }
}

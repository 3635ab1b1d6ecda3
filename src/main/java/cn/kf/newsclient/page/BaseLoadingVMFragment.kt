/*
 * Wraps the fragment's layout in a LoadSir load service, creates its view model, and holds back
 * initView and addListener until the view exists and the fragment is visible. onCreateView
 * inflates or reuses the root view and registers it. onViewCreated sets the view model and
 * observers. setUserVisibleHint and onHiddenChanged track visibility, and lazyLoad runs the
 * one-time setup when all three flags agree. parseState then changes which callback view the load
 * service shows.
 */
package cn.kf.newsclient.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.loading.ErrorCallback
import cn.kf.newsclient.widget.loading.LoadingCallback

import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils

abstract class BaseLoadingVMFragment<VM : ZViewModel> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var loadService: LoadService<*>
    /**
     * Kept across onCreateView calls, so a recreated view reuses this layout instead of inflating
     * it again.
     */
    private var rootView: View? = null
    private var isCreated = false
    private var hasLoaded = false
    private var isVisibleToUser = false

    /**
     * 获取资源id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化页面
     */
    abstract fun initView()

    /**
     * 实现各种监听事件
     */
    abstract fun addListener()

    /**
     * 订阅各种UI改变
     */
    protected abstract fun createObserver()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        // A reused view may still sit inside the previous LoadSir wrapper, and Android refuses to
        // add a child that already has a parent, so it is detached before registering again.
        rootView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // The reload listener forwards to the subclass's reload() when one of the load service's
        // callback views triggers a reload.
        loadService =
                LoadSir.getDefault().register(rootView, Callback.OnReloadListener { reload() })
        // The wrapper is returned instead of rootView, so LoadSir can swap callback views over the
        // content.
        return loadService.loadLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before lazyLoad so setup can run here if the fragment is already visible.
        isCreated = true
        mViewModel = createViewModel()
        LogUtils.e(javaClass.simpleName)
        // Observers are attached on every view creation, while initView and addListener run only
        // once per instance because hasLoaded is never reset.
        createObserver()
        lazyLoad()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun lazyLoad() {
        // Example: in a pager, setUserVisibleHint(true) arrives before the view exists, so nothing
        // runs because isCreated is false; onViewCreated then performs the setup. A fragment that
        // is never shown is never set up.
        if (isVisibleToUser && !hasLoaded && isCreated) {
            initView()
            addListener()
            hasLoaded = true
        }
    }

    //创建viewModel
    private fun createViewModel(): VM {
        return ViewModelProviders.of(this).get(getVmClazz(this))
    }

    /**
     * Visibility can change before or after onViewCreated, so calling lazyLoad here handles the
     * case where the view already exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    /**
     * For fragments toggled with show/hide, hidden=false counts as visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        //可见的标志
        isVisibleToUser = !hidden
        super.onHiddenChanged(hidden)
        lazyLoad()
    }

    abstract fun reload()


    /**
     * 根据状态显示各种界面
     */
    protected fun parseState(viewState: ViewState<*>) {
        // Every state other than Loading, Empty and Success falls through to the error callback.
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
}

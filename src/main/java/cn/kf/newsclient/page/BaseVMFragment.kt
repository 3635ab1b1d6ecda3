/*
 * Provides a base fragment that inflates getLayoutId directly. On every view creation it sets up
 * the view model, observers, view, listeners and a loading popup, in that order. It also offers
 * helpers: parseState maps a ViewState to a caller's load service, graySwitch desaturates the
 * whole activity window, and several methods inflate empty, loading and error views for the caller
 * to attach.
 */
package cn.kf.newsclient.page

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import cn.kf.newsclient.R
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.loading.ErrorCallback
import cn.kf.newsclient.widget.loading.LoadingCallback

import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils

abstract class BaseVMFragment<VM : ZViewModel> : Fragment() {
    /**
     * Renames the JVM getter so it does not clash with the explicit getMViewModel below.
     */
    @get:JvmName("viewModel")
    lateinit var mViewModel: VM

    fun getMViewModel(): VM = mViewModel

    /**
     * Assigned only in onViewCreated, so showLoading, dismissLoading and onDestroy need the view
     * to have been created first.
     */
    lateinit var loadingPopup: LoadingPopupView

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
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ViewModelProviders.of(this) scopes the instance to this fragment, so a recreated view
        // gets the same view model while the fragment lives.
        mViewModel = createViewModel()
        LogUtils.e(javaClass.simpleName)
        // Runs after mViewModel is set, so createObserver, initView and addListener can all use
        // it.
        createObserver()
        initView()
        addListener()
        // The popup is built from the host activity and is rebuilt on every view creation.
        loadingPopup = XPopup.Builder(activity).asLoading("正在处理中...", R.layout.pop_normal_center_loading)
        super.onViewCreated(view, savedInstanceState)
    }

    //创建viewModel
    private fun createViewModel(): VM {
        return ViewModelProviders.of(this).get(getVmClazz(this))
    }


    fun showLoading() {
        loadingPopup.show()
    }

    fun dismissLoading() {
        loadingPopup.dismiss()
    }


    override fun onDestroy() {
        loadingPopup.dismiss()
        super.onDestroy()
    }

    /**
     * Takes the load service first, unlike the activity version; unmatched states show the error
     * callback.
     */
    protected fun parseState(loadService: LoadService<*>, viewState: ViewState<*>) {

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

    /**
     * 灰度显示开关
     */
    fun graySwitch(isOpen: Boolean) {
        val mPaint = Paint()
        val cm = ColorMatrix()
        // Saturation 0 turns colours to grayscale and 1 keeps them. graySwitch(false) draws
        // through the unchanged matrix while leaving the hardware layer in place.
        cm.setSaturation(if (isOpen) 0f else 1f)
        mPaint.colorFilter = ColorMatrixColorFilter(cm)
        activity?.let {
            // Applied to the decor view, so every view in the activity window turns gray,
            // including views owned by other fragments.
            it.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
        }
    }

    fun getEmptyView(
            rootView: ViewGroup,
            emptyClick: () -> Unit = { LogUtils.e("空页面点击") }
    ): View {
        // Not attached: rootView only supplies layout params, and the caller must add the view.
        val view = layoutInflater.inflate(R.layout.pager_no_content, rootView, false)
        // The whole view calls emptyClick when clicked; by default it only logs.
        view.click {
            emptyClick()
        }
        return view
    }

    fun getEmptyView(
            rootView: ViewGroup,
            emptyClick: () -> Unit = { LogUtils.e("空页面点击") },
            layoutId: Int = R.layout.pager_no_content
    ): View {
        // Same as the overload above, except the layout can be chosen; it defaults to the same
        // empty layout.
        val view = layoutInflater.inflate(layoutId, rootView, false)
        view.click {
            emptyClick()
        }
        return view
    }

    fun getEmptyPlayCommentView(
            rootView: ViewGroup,
            emptyClick: () -> Unit = { LogUtils.e("空页面点击") }
    ): View {
        // Uses a separate empty layout, and clicks are handled as in getEmptyView.
        val view = layoutInflater.inflate(R.layout.pager_no_play_comment, rootView, false)
        view.click {
            emptyClick()
        }
        return view
    }

    fun getLoadView(
            rootView: ViewGroup
    ): View {
        val layoutInflater = layoutInflater
        // Inflated without attaching, so the caller places it; rootView only provides layout
        // params.
        val inflate = layoutInflater.inflate(R.layout.page_layout_loading, rootView, false)
        return inflate
    }

    fun getErrorView(
            rootView: ViewGroup
    ): View {
        val layoutInflater = layoutInflater
        // Also left unattached for the caller to add.
        val inflate = layoutInflater.inflate(R.layout.page_layout_error, rootView, false)
        return inflate
    }

}

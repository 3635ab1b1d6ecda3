/*
 * Base fragment that inflates getLayoutId and then calls initView and addListener once the view
 * exists, so both hooks can look up views.
 */
package cn.kf.newsclient.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * 无 ViewModel 的 Fragment 基类：加载布局后依次调用 initView、addListener
 */
abstract class BaseFragment : Fragment() {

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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        addListener()
    }
}

package cn.kf.newsclient.widget.loading

import cn.kf.newsclient.R

import com.kingja.loadsir.callback.Callback

/**
 * LoadSir state whose view is inflated from page_layout_loading.
 */
class LoadingCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.page_layout_loading
    }
}

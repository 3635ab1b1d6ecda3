/*
 * Gives LoadSir the empty-attention layout resource to inflate as a page state.
 */
package cn.kf.newsclient.widget.loading

import cn.kf.newsclient.R

import com.kingja.loadsir.callback.Callback

class EmptyAttentionCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.load_layout_empty_attention
    }
}

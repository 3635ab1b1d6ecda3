/*
 * Shows a description string supplied at creation, or a no-content layout when that string is
 * empty. newInstance puts the text into the arguments, and initView reads it back and toggles
 * visibility between lContainer and lNoContent.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseFragment
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

class PlayingDesFragment : BaseFragment() {

    private var des: String = ""

    companion object {
        const val DES = "des"
        fun newInstance(des: String): PlayingDesFragment {
            val fragment = PlayingDesFragment()

            val bundle = Bundle()
            // The String is stored with putSerializable, yet getString still returns it because
            // the Bundle keeps the same object under this key.
            bundle.putSerializable(DES, des)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_playing_des
    }

    override fun initView() {
        arguments?.getString(DES)?.let {
            des = it
        }
        // des starts as "", so a missing argument and an empty string both lead to the no-content
        // layout.
        if (des.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.lContainer).gone()
            requireView().findViewById<View>(R.id.lNoContent).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.lContainer).visible()
            requireView().findViewById<View>(R.id.lNoContent).gone()
            requireView().findViewById<TextView>(R.id.txtDes).text = des
        }
    }

    override fun addListener() {

    }
}

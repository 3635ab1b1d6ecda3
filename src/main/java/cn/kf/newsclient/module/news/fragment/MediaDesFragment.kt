/*
 * Shows a description string from the fragment's arguments in txtDes, and falls back to "暂无" when
 * the string is empty or absent.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseFragment

class MediaDesFragment : BaseFragment() {
    private var des = ""

    override fun initView() {
        arguments?.let {
            // A null bundle or a missing key leaves des empty, so the fallback text is shown.
            des = it.getString(DES) ?: ""
        }
        view?.findViewById<TextView>(R.id.txtDes)?.text = if (des.isEmpty()) "暂无" else des
    }

    override fun addListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_media_des
    }

    companion object {
        fun newInstance(des: String): MediaDesFragment =
            MediaDesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(DES, des)

                }
            }

        const val DES = "des"

    }
}

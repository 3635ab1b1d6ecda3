/*
 * Shows one page of a four-page guide, with the page picked by the index passed through
 * `newInstance`. `initView` reads that index from the arguments and uses it to choose the title,
 * the subtitle and the background image. It also pushes the text block down by a top margin scaled
 * to the screen height.
 */
package cn.kf.newsclient.module.stat.fragment

import android.os.Bundle

import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseFragment

import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.fragment_guide.view.*

class GuideFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_guide
    }

    companion object {
        const val INDEX = "INDEX"

        /**
         * The index travels in the arguments bundle, so a fragment built without this factory
         * leaves `pIndex` at 0.
         */
        fun newInstance(index: Int) = GuideFragment().apply {
            arguments = Bundle().apply {
                putInt(INDEX, index)
            }
        }
    }

    private var pIndex = 0
    private var gTitle = arrayListOf("新闻资讯","本地号","问政","爆料")
    private var gSTitle = arrayListOf("权威主流   掌阅开封","聚合平台   欢迎入驻","倾听民生  解决诉求 ","有料你就来")
    override fun initView() {
        val screenHeight = UIUtils.getScreenHeight()
        // Scales 72 against a 667 reference height with integer division; a 1334 px screen gives
        // 1334*72/667 = 144 px.
        val bodyHeight=screenHeight*72/667
        LogUtils.e(bodyHeight.toString())
        val llWord=view!!.llWord
        llWord.margin(0, bodyHeight, 0, 0)
        arguments?.let {
            pIndex = it.getInt(INDEX)
        }
        // Both title lists hold four entries, so the index must be 0 to 3 or this lookup throws.
        view!!.txtMTitle.text=gTitle[pIndex]
        view!!.txtSTitle.text=gSTitle[pIndex]
        // Index 3 and any other value fall through to the first image.
        when(pIndex){
            0-> view!!.ivAll.setImageResource(R.mipmap.guide1)
            1-> view!!.ivAll.setImageResource(R.mipmap.guide2)
            2-> view!!.ivAll.setImageResource(R.mipmap.guide3)
            else->view!!.ivAll.setImageResource(R.mipmap.guide1)
        }
    }

    override fun addListener() {

    }
}

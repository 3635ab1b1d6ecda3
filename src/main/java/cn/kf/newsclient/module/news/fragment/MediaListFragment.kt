/*
 * Lists the audio items passed in the arguments and opens AudioDetailActivity when an item's
 * download icon is tapped. Callers put a serializable list under MEDIA_LIST and a string link
 * under MEDIA_LINK. initView builds the adapter, then fills it from that list, or shows the empty
 * layout when the list is empty. The link is kept in audioGroupJson and sent along with the tapped
 * item.
 */
package cn.kf.newsclient.module.news.fragment

import android.content.Intent
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleAudioBean
import cn.kf.newsclient.module.news.activity.AudioDetailActivity
import cn.kf.newsclient.module.news.adapter.AudioDetailAdapter
import cn.kf.newsclient.page.BaseFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.vertical

class MediaListFragment : BaseFragment() {
    private lateinit var audioAdapter: AudioDetailAdapter
    private var audioGroupJson = ""


    override fun initView() {
        // Must run before the arguments are read, because audioAdapter is lateinit and is used
        // just below.
        initRecycle()
        // With no arguments at all, the adapter gets neither data nor an empty view.
        arguments?.let {
            // A missing or null list becomes an empty ArrayList, which leads to the empty view.
            val resultList = it.getSerializable(MEDIA_LIST) as MutableList<SimpleAudioBean>? ?: arrayListOf()
            audioGroupJson = it.getString(MEDIA_LINK) ?: ""
            if (resultList.isNotEmpty()) {
                audioAdapter.setList(resultList)

            } else {
                audioAdapter.setEmptyView(R.layout.load_layout_empty)
            }
        }
    }

    private fun initRecycle() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            audioAdapter = AudioDetailAdapter().apply {
                // Registering imgDownload is what makes the child click listener fire for that
                // view.
                addChildClickViewIds(R.id.imgDownload)
                setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.imgDownload -> {
                            activity?.startActivity(
                                Intent(
                                    activity,
                                    AudioDetailActivity::class.java
                                ).apply {
                                    // Sends the group link under "jsonLink" and the tapped item
                                    // under "singleAudio"; position indexes the adapter's current
                                    // data.
                                    putExtras(
                                        arrayOf(
                                            "jsonLink" to audioGroupJson,
                                            "singleAudio" to audioAdapter.data[position]
                                        ).toBundle()
                                    )
                                })
                        }
                    }
                }
            }
            vertical().adapter = audioAdapter
        }
    }

    override fun addListener() {


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_media_detail_list
    }

    companion object {
        const val MEDIA_LIST = "MEDIA_LIST"
        const val MEDIA_LINK = "MEDIA_LINK"

    }
}

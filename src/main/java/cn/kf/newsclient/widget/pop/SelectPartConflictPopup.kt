/*
 * Shows a bottom sheet with a title, a close button, a confirm button and a vertical list of
 * branches, and hands the branch the user tapped to a confirm callback. Callers pass data through
 * setList before the popup is created and register the callback through listener. onCreate then
 * binds the views, builds the list adapter, shows the given list with its preselected index and
 * observes the activity-scoped PolicyVModel branch result, which replaces the list when it
 * arrives.
 */
package cn.kf.newsclient.widget.pop

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.module.policy.adapter.WordOnlineAreaAdapter
import cn.kf.newsclient.module.policy.adapter.WordOnlineDetailAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.util.ext.onResult
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.vertical

class SelectPartConflictPopup(activity: AppCompatActivity, title: String) : BottomPopupView(activity) {
    var activity: AppCompatActivity = activity
    var title: String = title
    var list: List<BranchBean>? = null
    var nowBranch: BranchBean? = null
    private var branchSelectIndex=0
    private var branchChildSelectIndex=0
    /**
     * Taken from the activity's ViewModelProvider, so the popup shares the activity's PolicyVModel
     * instance; it is created on first use in createObserver.
     */
    private val policyVM: PolicyVModel by lazy {
        ViewModelProvider(this.activity)[PolicyVModel::class.java]
    }
    private var mListener: ListenerBuilder? = null

    /**
     * Builds a fresh ListenerBuilder, runs the caller's block on it and keeps it, so a later call
     * replaces the earlier callbacks.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val lis = ListenerBuilder()
        listenerBuilder(lis)
        mListener = lis
    }

    override fun onCreate() {
        super.onCreate()
        //设置title
        findViewById<TextView>(R.id.tv_pop_title).text = this@SelectPartConflictPopup.title
        //点击关闭按钮
        findViewById<ImageView>(R.id.iv_pop_close).click {
            dismiss()
        }
        //点击确定
        findViewById<TextView>(R.id.tv_pop_confirm).click {
            // With no listener registered, the confirm button does nothing and the popup stays
            // open; with one, the callback runs only if a branch was tapped, and the popup closes
            // either way.
            mListener?.also { listener ->
                nowBranch?.also {
                    listener.confirm?.invoke(it)
                }
                dismiss()
            }
        }
        initRecyclerView()
    }

    lateinit var wordAdapter: WordOnlineAreaAdapter
    lateinit var detailAdapter: WordOnlineDetailAdapter
    private fun createObserver() {
        // The observer is tied to the activity's lifecycle rather than the popup's. On a
        // successful result it replaces the left list and marks the first entry as clicked.
        policyVM.mBranchsResult.observe(activity) {
            policyVM.onResult(it) {
                wordAdapter.setList(it)
                if (!it.isNullOrEmpty()) {
                    wordAdapter.setClick(0)
                    if (!it.isNullOrEmpty()) {
                        // The isInitialized check keeps the lateinit detailAdapter from throwing
                        // when it has not been assigned, and the first branch's children are shown
                        // only when it has some.
                        if (::detailAdapter.isInitialized && !it[0].children.isNullOrEmpty()) {
                            detailAdapter.setList(it[0].children)
                        }
                    }
                }

            }
        }
    }

    /**
     * Only stores the data; it reaches the adapter through showList during onCreate, so this must
     * be called before the popup is created.
     */
    fun setList(list: List<BranchBean>,branchSelectIndex:Int =0) {
        this.list = list
        this.branchSelectIndex = branchSelectIndex
    }

    /**
     * Needs wordAdapter to be assigned first, which initRecyclerView does just before calling it.
     * An empty list gets no row marked.
     */
    fun showList() {
        list?.also {
            wordAdapter.setList(it)
            if (!it.isNullOrEmpty()) {
                wordAdapter.setClick(branchSelectIndex)
            }
        }
    }

    private fun initRecyclerView() {
        val rvLeft = findViewById<RecyclerView>(R.id.recycleLeft)
        rvLeft?.let {
            val adapter = WordOnlineAreaAdapter().apply {
                listener {
                    // Takes the tapped branch from list rather than from the adapter, so it relies
                    // on the adapter rows matching the list given to setList.
                    onItemClick { position ->
                        nowBranch = list!![position]
                    }
                }
            }
            wordAdapter = adapter
            it.vertical().adapter = wordAdapter
        }
        // showList runs before createObserver so the caller's list and index appear at once; a
        // later branch result replaces them.
        showList()
        createObserver()
    }

    override fun getImplLayoutId(): Int = R.layout.pop_select_conflict_part

    /**
     * Holds the callbacks set in the listener block; confirm receives the chosen branch when the
     * confirm button is pressed.
     */
    inner class ListenerBuilder {
        internal var confirm: ((BranchBean) -> Unit)? = null
        fun confirm(action: (BranchBean) -> Unit) {
            confirm = action
        }

    }
}

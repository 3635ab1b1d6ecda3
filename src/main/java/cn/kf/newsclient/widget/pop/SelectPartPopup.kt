/*
 * A bottom popup for picking a branch from two linked lists: parent branches on the left and the
 * children of the clicked parent on the right. Clicking a child stores it in nowBranch, and the
 * confirm button hands it to the callback registered through listener. A keyword typed in the
 * search box asks the shared view model for a new branch list, and the observed result refills
 * both lists. A caller may preload a list and selected indices with setList; it is shown once the
 * views exist.
 */
package cn.kf.newsclient.widget.pop

import android.text.Selection
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.module.policy.adapter.WordOnlineAreaAdapter
import cn.kf.newsclient.module.policy.adapter.WordOnlineDetailAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.util.ext.onResult
import com.fenvoza.zvmodule.util.UIUtils
import cn.kf.newsclient.widget.XEditText
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.ext.vertical

class SelectPartPopup(
    var activity: AppCompatActivity,
    var title: String,
) : BottomPopupView(activity) {
    /**
     * Scoped to the activity, so the popup uses the activity's PolicyVModel and observes its
     * branch result.
     */
    private val policyVM: PolicyVModel by lazy {
        ViewModelProvider(activity).get(
            PolicyVModel::class.java
        )
    }
    private var mListener:ListenerBuilder? = null
    /**
     * Builds a new ListenerBuilder and runs the caller's block on it; a second call replaces the
     * first.
     */
    fun listener(listenerBuilder: ListenerBuilder.()->Unit){
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
    var keyWord = ""
    lateinit var wordAdapter: WordOnlineAreaAdapter
    lateinit var detailAdapter: WordOnlineDetailAdapter
    /**
     * Stored by setList and read only by showList.
     */
    private var list:List<BranchBean>?=null
    private var branchSelectIndex=0
    private var branchChildSelectIndex=0
    /**
     * The child chosen on the right. It is cleared whenever a parent is clicked, so confirm
     * forwards nothing until a child is picked again.
     */
    var nowBranch:BranchBean?=null
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_pop_title).text = title
        findViewById<ImageView>(R.id.iv_pop_close).click {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_pop_confirm).click {
            // With no listener, the confirm button does nothing. With a listener but no chosen
            // child, it closes the popup without calling back.
            if (mListener != null) {
                nowBranch?.let { it1 -> mListener?.confirm?.invoke(it1) }
                dismiss()
            }
        }
        initEdit()
        initRecyclerView()
    }

    private fun createObserver() {
        // The activity is the lifecycle owner, so updates stop when the activity is destroyed.
        // Each result replaces the left list and highlights its first item; the right list is only
        // replaced when that first item has children.
        policyVM.mBranchsResult.observe(activity) { state ->
            activity.onResult(state) {
                wordAdapter.setList(it)
                if (it.isNotEmpty()) {
                    wordAdapter.setClick(0)
                }
                if (it.isNotEmpty() && !it[0].children.isNullOrEmpty()) {
                    detailAdapter.setList(it[0].children)
                }
            }
        }
    }

    /**
     * Only stores values; call before the popup is created so that showList in initRecyclerView
     * sees them.
     */
    fun setList(list: List<BranchBean>?, branchSelectIndex: Int=0, branchChildSelectIndex: Int=0){
        this.list = list
        this.branchSelectIndex=branchSelectIndex
        this.branchChildSelectIndex=branchChildSelectIndex
    }
    /**
     * Needs both adapters, which are lateinit and set in initRecyclerView; calling earlier throws.
     * An out-of-range child index falls back to 0, so index 5 with 3 children highlights child 0.
     */
    fun showList(){
        if(list != null){
            wordAdapter.setList(list)
            if (list!!.isNotEmpty()) {
                wordAdapter.setClick(branchSelectIndex)
            }
            if (list!!.isNotEmpty() && !list!![branchSelectIndex].children.isNullOrEmpty()) {
                detailAdapter.setList(list!![branchSelectIndex].children)
                detailAdapter.setClick(if(branchChildSelectIndex<list!![branchSelectIndex].children.size) branchChildSelectIndex else 0)
            }
        }
    }
    private fun initData(name: String = "") {
        policyVM.getBranchList(name)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycleLeft)?.apply {
            wordAdapter = WordOnlineAreaAdapter().apply {
                listener {
                    onItemClick {
                        // Clicking a parent closes the keyboard and hides the search cursor before
                        // switching the right list.
                        UIUtils.hideInput(activity.window.decorView)
                        this@SelectPartPopup.findViewById<XEditText>(R.id.etKey).setCursorVisible(false)
                        if (!wordAdapter.data.isNullOrEmpty()) {
                            nowBranch = null
                            // A parent without children shows the empty view in place of the right
                            // list.
                            if (wordAdapter.data[it].children.isNullOrEmpty()) {
                                this@SelectPartPopup.findViewById<View>(R.id.lEmpty).visible()
                                this@SelectPartPopup.findViewById<RecyclerView>(R.id.recycleRight).gone()

                            } else {
                                this@SelectPartPopup.findViewById<View>(R.id.lEmpty).gone()
                                this@SelectPartPopup.findViewById<RecyclerView>(R.id.recycleRight).visible()
                                detailAdapter.setList(wordAdapter.data[it].children)
                                // Passes -1 instead of a child position after loading the new
                                // children.
                                detailAdapter.setClick(-1)
                            }
                        }
                    }
                }
            }
            vertical().adapter = wordAdapter
        }
        findViewById<RecyclerView>(R.id.recycleRight)?.apply {
            detailAdapter = WordOnlineDetailAdapter().apply {
                listener {
                    onItemClick {
                        // Positions of -1 are skipped, so nowBranch keeps its value.
                        if (-1!= it) {
                            this@SelectPartPopup.findViewById<XEditText>(R.id.etKey).setCursorVisible(false);
                            nowBranch = detailAdapter.data[it]
                        }
                    }
                }
            }
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SelectPartPopup.context, LinearLayoutManager.VERTICAL, false);
            adapter = detailAdapter

        }
        // The preloaded list appears first; any later view-model result overwrites it.
        showList()
        createObserver()

    }

    private fun initEdit() {
        findViewById<XEditText>(R.id.etKey).apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Returns false, so the editor action is not consumed. A search runs only when keyWord
            // is not empty.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtils.hideInput(activity.window.decorView)
                    findViewById<XEditText>(R.id.etKey).setCursorVisible(false)
                    if (keyWord.length > 0) {
                        initData(keyWord)
                    }
                }
                false
            }
            setOnXTextChangeListener {
                onAfter {
                    // keyWord is cut to the search limit even if the text box still holds more.
                    // Clearing the box reloads branches with the default name.
                    keyWord = it
                    if (keyWord.length > SearchResultActivity.LIMIT_SEARCH_NUMBER)
                        keyWord = keyWord.substring(0, SearchResultActivity.LIMIT_SEARCH_NUMBER)
                    if (keyWord.length == 0) {
                        initData()
                        setCursorVisible(false)
                    }
                }
                // Cut input beyond the search limit and keep the cursor within the new text
                onChange { s, start, before, count ->
                    if ((text?.length ?: 0) > SearchResultActivity.LIMIT_SEARCH_NUMBER) {
                        toast(UIUtils.getString(R.string.notice_limit_search_max))
                        // The cursor end is read before setText, which resets the selection. It is
                        // then clamped to the shorter text: say the limit is 10, 12 characters are
                        // typed and the cursor is at 12; the text becomes 10 characters and the
                        // cursor 10.
                        var selEndIndex: Int = Selection.getSelectionEnd(text)
                        val s = text.toString().substring(0, SearchResultActivity.LIMIT_SEARCH_NUMBER)
                        setText(s)
                        var editable = text
                        val newLen = editable?.length ?: 0
                        if (selEndIndex > newLen) {
                            selEndIndex = newLen
                        }
                        // The cast succeeds because an EditText's text is an Editable, which is
                        // Spannable.
                        val spanText = editable as Spannable
                        Selection.setSelection(spanText, selEndIndex)
                    }
                }
            }
            // A touch-down shows the cursor again, and returning false lets the text box handle
            // the touch as usual.
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    setCursorVisible(true)
                }
                false
            }
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_select_part
    }

    /**
     * Holds the confirm callback filled in by the block passed to listener.
     */
    inner class ListenerBuilder{
        internal var confirm:((BranchBean)->Unit)? = null
        fun confirm(action:(BranchBean)->Unit){
            confirm = action
        }
    }
}

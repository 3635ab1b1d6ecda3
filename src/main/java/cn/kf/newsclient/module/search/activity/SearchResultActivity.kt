/*
 * A search entry screen: the FROM extra picks a mode ("policy", "studio" or general), and that
 * mode decides which SPUtils history store is read and written and which result screen opens. In
 * general mode hot words are requested from SearchVModel, and createObserver receives them, works
 * out the page count and draws a page with refreshHot. Recent searches are reloaded in onResume.
 * History and hot words both use chips from createNewFlexItemTextView, and tapping a chip searches
 * and adds its word to history. The edit box keeps searchDesc in sync with its text, capped at
 * LIMIT_SEARCH_NUMBER characters.
 */
package cn.kf.newsclient.module.search.activity

import android.content.Intent
import android.text.Selection
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.view.ViewCompat

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.HotWordBean
import cn.kf.newsclient.module.search.vmodel.SearchVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult

import com.google.android.flexbox.FlexboxLayout
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseVMActivity<SearchVModel>() {

    // The current query. It starts as the "word" extra, then follows the edit box through onAfter,
    // capped at LIMIT_SEARCH_NUMBER characters.
    var searchDesc = ""
    // Recent searches, newest first, reloaded from the store for the current mode in loadHistory.
    private var historyList = mutableListOf<String>()
    private var hotWordList = mutableListOf<HotWordBean>()
    // One-based number of the hot word page on screen; ivChange advances it and wraps back to 1.
    private var nowHotWordPage = 1
    // Number of pages in hotWordList, -1 until hot words arrive.
    private var maxHotPage = -1
    var LIMIT_HOT_NUMBER = 10
    // The mode from the FROM extra: "policy" and "studio" each use their own history store and
    // result screen, and any other value uses the general ones.
    private var mFrom = ""

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        // The passed word becomes both the hint and the starting query, so searching without
        // typing uses it.
        if (!intent?.getStringExtra("word").isNullOrEmpty()) {
            etHotSearch.hint = intent?.getStringExtra("word")
            searchDesc = intent?.getStringExtra("word") ?: ""
        }
        mFrom = intent.getStringExtra(FROM) ?: ""
        // Hot words are fetched only in general mode, when there is no FROM extra.
        if (mFrom.isEmpty()) {
            requestHot()
        }
        initEdit()
    }

    private fun initEdit() {
        txtSearch.setOnClickListener {
            UIUtils.hideInput(window.decorView)
            requestSearch(searchDesc)
        }
        etHotSearch.isFocusableInTouchMode = true
        etHotSearch.requestFocus()
        etHotSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
        etHotSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideInput(window.decorView)
                //完成输入做的动作
                if (searchDesc.isNotEmpty()) {
                    // The query goes to the front of history only if it is not already there, and
                    // then the whole list is saved to the store for this mode. The shown chips
                    // refresh on the next onResume.
                    var contain = 0
                    for (s in historyList) {
                        if (searchDesc == s) {
                            contain++
                        }
                    }
                    if (contain == 0) {
                        historyList.add(0, searchDesc)
                        if (mFrom == "policy") {
                            SPUtils.setPolicyHistoryList(historyList)
                        } else if (mFrom == "studio") {
                            SPUtils.setStudioHistoryList(historyList)
                        } else {
                            SPUtils.setSearchHistoryList(historyList)
                        }
                    }
                    requestSearch(searchDesc)
                }
            }
            // Returning false reports the editor action as not consumed.
            false
        }
        etHotSearch.setOnXTextChangeListener {
            // Text longer than LIMIT_SEARCH_NUMBER is cut back and the cursor is clamped: a 16th
            // character typed with the cursor at 16 leaves 15 characters with the cursor at 15.
            // setText fires this listener again, but the length is then 15, so this branch does
            // not repeat.
            onChange { s, start, before, count ->
                val editable = etHotSearch.text
                val len = editable?.length ?: 0
                //监听限制字数
                if (len > LIMIT_SEARCH_NUMBER) {
                    toast(UIUtils.getString(R.string.notice_limit_search_max))
                    val selEndIndex = Selection.getSelectionEnd(editable)
                    val str = editable.toString()
                    //截取新字符串
                    val newStr = str.substring(0, LIMIT_SEARCH_NUMBER)
                    etHotSearch.setText(newStr)
                    val newEditable = etHotSearch.text
                    //获取光标所在位置
                    var newLen = selEndIndex
                    //超过最大字数讲光标设置为最大长度
                    if (selEndIndex > (newEditable?.length ?: 0)) {
                        newLen = newEditable?.length ?: 0
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(newEditable, newLen)
                }
            }
            onAfter {
                // searchDesc never holds more than LIMIT_SEARCH_NUMBER characters, whatever the
                // edit box holds at this moment.
                searchDesc = it
                if (it.length > LIMIT_SEARCH_NUMBER) {
                    searchDesc = it.substring(0, LIMIT_SEARCH_NUMBER)
                }
            }
        }
    }

    // Opens the result screen for the current mode with the key under "keyWord". Only the general
    // screen also receives FROM.
    private fun requestSearch(key: String) {
        if (mFrom == "policy") {
            val intent = Intent(this, SearchPolicyListActivity::class.java)
            intent.putExtras(
                arrayOf(
                    "keyWord" to key,
                ).toBundle()
            )
            startActivity(intent)
        } else if (mFrom == "studio") {
            val intent = Intent(this, SearchStudioListActivity::class.java)
            intent.putExtras(
                arrayOf(
                    "keyWord" to key,
                ).toBundle()
            )
            startActivity(intent)
        } else {
            val intent = Intent(this, SearchListActivity::class.java)
            intent.putExtras(
                arrayOf(
                    "keyWord" to key,
                    FROM to mFrom
                ).toBundle()
            )
            startActivity(intent)
        }
    }

    // Reads the history for the current mode and rebuilds the recent chips. The section is hidden
    // when the list is empty, and at most LIMIT_HISTORY_NUMBER chips are shown: 14 stored entries
    // give 10 chips, while 6 give 6.
    private fun loadHistory() {
        historyList.clear()
        historyList = when (mFrom) {
            "policy" -> {
                SPUtils.getPolicyHistoryList()
            }
            "studio" -> {
                SPUtils.getStudioHistoryList()
            }
            else -> {
                SPUtils.getSearchHistoryList()
            }
        }
        flexboxRecent.removeAllViews()
        if (historyList.isEmpty()) {
            rlRecent.gone()
        } else {
            rlRecent.visible()
            if (historyList.size > LIMIT_HISTORY_NUMBER) {
                for (i in 0 until LIMIT_HISTORY_NUMBER) {
                    flexboxRecent.addView(createNewFlexItemTextView(i, historyList[i]))
                }
            } else {
                for (i in historyList.indices) {
                    flexboxRecent.addView(createNewFlexItemTextView(i, historyList[i]))
                }
            }
        }
    }

    private fun requestHot() {
        mViewModel.hotWord()
    }

    // Reloading here updates the recent chips on return from a result screen, after taps or typed
    // searches have added entries to history.
    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    // Builds one chip for either the history row or the hot word row, with the tag holding its
    // index. A tap starts the search first and then adds the keyword to history if it is missing.
    // This also applies to hot word chips, so a tapped hot word joins the history.
    private fun createNewFlexItemTextView(i: Int, keyword: String): TextView {
        LogUtils.e(keyword)
        val textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.text = keyword
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.tag = i
        textView.setTextColor(textView.resources.getColor(R.color.color_333333))
        textView.setBackgroundResource(R.drawable.corner_search_history)
        textView.setOnClickListener {
            UIUtils.hideInput(window.decorView)
            requestSearch(keyword)
            if (keyword.isNotEmpty()) {
                var contain = 0
                for (s in historyList) {
                    if (keyword == s) {
                        contain++
                    }
                }
                if (contain == 0) {
                    historyList.add(0, keyword)
                    if (mFrom == "policy") {
                        SPUtils.setPolicyHistoryList(historyList)
                    } else if (mFrom == "studio") {
                        SPUtils.setStudioHistoryList(historyList)
                    } else {
                        SPUtils.setSearchHistoryList(historyList)
                    }
                }
            }
        }
        ViewCompat.setPaddingRelative(
            textView,
            UIUtils.dp2px(23),
            UIUtils.dp2px(8),
            UIUtils.dp2px(23),
            UIUtils.dp2px(8)
        )
        val params = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(8, UIUtils.dp2px(8), 8, 0)
        textView.layoutParams = params
        return textView
    }

    override fun createObserver() {
        mViewModel.mHotWordResult.observe(this) {
            onResult(
                it,
                {
                    if (it.total > 0) {
                        rlHot.visible()
                        hotWordList.clear()
                        hotWordList.addAll(it.data)
                        // Rounds size / LIMIT_HOT_NUMBER up: 20 words give 2 pages, and 23 give 3.
                        maxHotPage = if (hotWordList.size % LIMIT_HOT_NUMBER == 0) {
                            hotWordList.size / LIMIT_HOT_NUMBER
                        } else {
                            hotWordList.size / LIMIT_HOT_NUMBER + 1
                        }
                        // Draws whatever page nowHotWordPage already holds, which is 1 on first
                        // load.
                        refreshHot(nowHotWordPage)
                    } else {
                        rlHot.gone()
                    }
                }, {
                    rlHot.gone()
                }
            )
        }
    }

    // Each page before the last shows exactly LIMIT_HOT_NUMBER words, starting at (page - 1) *
    // LIMIT_HOT_NUMBER. The last page shows whatever remains: with 23 words, page 3 shows indices
    // 20 to 22.
    fun refreshHot(page: Int) {
        if (page < maxHotPage) {
            flexboxHot.removeAllViews()
            val start = (page - 1) * LIMIT_HOT_NUMBER
            val end = (page - 1) * LIMIT_HOT_NUMBER + LIMIT_HOT_NUMBER
            for (i in start until end) {
                flexboxHot.addView(createNewFlexItemTextView(i, hotWordList[i].word))
            }
        } else {
            flexboxHot.removeAllViews()
            for (i in (page - 1) * LIMIT_HOT_NUMBER until hotWordList.size) {
                flexboxHot.addView(createNewFlexItemTextView(i, hotWordList[i].word))
            }
        }
    }

    override fun addListener() {
        onClick(txtCancel, ivChange, ivDel) {
            when (it) {
                R.id.txtCancel -> finish()
                R.id.ivChange -> {
                    // The page is incremented and then wrapped, so with 3 pages, page 3 goes back
                    // to 1. Before any hot words load, maxHotPage is -1, so a click resets to 1
                    // and refreshHot draws nothing from the empty list.
                    nowHotWordPage++
                    if (nowHotWordPage <= maxHotPage) {
                        refreshHot(nowHotWordPage)
                    } else {
                        nowHotWordPage = 1
                        refreshHot(nowHotWordPage)
                    }
                }
                R.id.ivDel -> {
                    XPopup.Builder(this)
                        .asConfirm(
                            "提示",
                            "确认清空搜索历史？",
                            "取消",
                            "确定",
                            {
                                // Empties the store for the current mode. loadHistory then rereads
                                // it, finds it empty and hides the recent section.
                                if (mFrom == "policy") {
                                    SPUtils.setPolicyHistoryList(mutableListOf())
                                } else if (mFrom == "studio") {
                                    SPUtils.setStudioHistoryList(mutableListOf())
                                } else {
                                    SPUtils.setSearchHistoryList(mutableListOf())
                                }
                                loadHistory()
                            },
                            null,
                            false,
                            R.layout.pop_normal_center_confirm
                        )
                        .show()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    companion object {
        /**
         * FROM is the intent extra key for the mode, LIMIT_SEARCH_NUMBER caps the query length,
         * and LIMIT_HISTORY_NUMBER caps how many history chips are shown.
         */
        val FROM = "FROM"
        val LIMIT_SEARCH_NUMBER = 15
        val LIMIT_HISTORY_NUMBER = 10
    }
}

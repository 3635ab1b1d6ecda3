/*
 * Lets the user pick a department to send an online message to, optionally filtered by a keyword
 * of at most 15 characters. Each search asks the view model's getBranchList for branch groups, and
 * the result observer fills the left list with them. Tapping a group fills the right, wrapping
 * list with its children, and tapping a child stores it in nowBranch and enables the next button.
 * The next button opens ReplyOnlineInfoActivity with that branch. EventBus is registered in
 * initView and unregistered in onDestroy, and a POLICY_SUBMIT_SUCCESS event closes the screen.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.text.Selection
import android.text.Spannable
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.policy.adapter.WordOnlineAreaAdapter
import cn.kf.newsclient.module.policy.adapter.WordOnlineDetailAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_word_online.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReplyOnlineActivity : BaseVMActivity<PolicyVModel>() {
    private lateinit var detailAdapter: WordOnlineDetailAdapter
    private lateinit var wordAdapter: WordOnlineAreaAdapter

    //关键词
    private var keyWord = ""

    //搜索字数限制
    private var LIMIT_SEARCH_NUMBER = 15

    //当前部门
    private var nowBranch: BranchBean? = null

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(statusBar)
            .statusBarDarkFont(true, 0.2f)
            .init()
        //标题
        tvTitle.text = "在线留言"
        txtRight.visible()
        txtRight.text = "下一步"
        txtRight.size(R.dimen.txt_12)
        // The next button starts disabled and becomes clickable only after a department chip is
        // tapped, so nowBranch is set before it can be pressed.
        nextAllow(false)
        //初始化部门RecycleView
        initRecycle()
        //初始化部门数据
        reload()
        //初始化编辑框
        initEdit()
        //隐藏键盘
        UIUtils.hideInput(window!!.decorView)
        //初始化EventBus
        registerEBus()
    }

    /**
     * 初始化编辑内容
     */
    private fun initEdit() {
        etKey.imeOptions = EditorInfo.IME_ACTION_SEARCH
        etKey.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏键盘
                UIUtils.hideInput(window!!.decorView)
                //隐藏光标
                etKey.isCursorVisible = false
                // keyWord is the trimmed text kept by onAfter. An empty keyword needs no search
                // here, because clearing the field already reloads the full list.
                if (keyWord.isNotEmpty()) {
                    //搜索关键词
                    reload(keyWord)
                }
            }
            // Returning false leaves the default editor-action handling in place after this
            // listener runs.
            return@setOnEditorActionListener false
        }
        //文本变化监听
        etKey.setOnXTextChangeListener {
            onAfter {
                keyWord = it
                // The keyword never exceeds the limit, so typing 18 characters keeps only the
                // first 15 as keyWord.
                if (it.length > LIMIT_SEARCH_NUMBER) {
                    keyWord = it.substring(0, LIMIT_SEARCH_NUMBER)
                }
                // Emptying the field restores the unfiltered list at once, without pressing
                // search.
                if (keyWord.isEmpty()) {
                    reload()
                    etKey.isCursorVisible = false
                }
            }
            onChange { _, _, _, _ ->
                val editable = etKey.text
                val len = editable?.length ?: 0
                // Over-long input, usually pasted, is cut back to the limit. The cursor is clamped
                // to the new length: with 20 characters and the cursor at 20, the text becomes 15
                // characters with the cursor at 15, while a cursor at 5 stays at 5. The setText
                // call fires this listener again, but the length is then exactly 15, so this
                // branch does not repeat.
                if (len > LIMIT_SEARCH_NUMBER) {
                    UIUtils.getString(R.string.notice_limit_search_max).toast()
                    val selEndIndex = Selection.getSelectionEnd(editable)
                    val newStr = editable.toString().substring(0, LIMIT_SEARCH_NUMBER)
                    etKey.setText(newStr)
                    val newEditable = etKey.text
                    val newLen = newEditable?.length ?: 0
                    //光标不超过新文本长度
                    val selEnd = if (selEndIndex > newLen) newLen else selEndIndex
                    Selection.setSelection(newEditable as Spannable, selEnd)
                }
            }
        }
        //显示光标
        etKey.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                etKey.isCursorVisible = true
            }
            // Returning false lets the EditText still handle the touch itself, so focus and cursor
            // placement work as usual.
            return@setOnTouchListener false
        }
    }

    /**
     * An empty key asks for the unfiltered list. Results arrive asynchronously through
     * mBranchsResult, which is observed in createObserver.
     */
    private fun reload(key: String = "") {
        getMViewModel().getBranchList(key)
    }

    /**
     * 下一步状态
     */
    fun nextAllow(allow: Boolean) {
        // The colour change and the clickable flag together show and enforce whether a department
        // has been chosen.
        if (allow) {
            txtRight.textColor(R.color.color_4288e8)
            txtRight.isClickable = true
        } else {
            txtRight.textColor(R.color.color_94959a)
            txtRight.isClickable = false
        }
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycle() {
        recycleLeft?.let { left ->
            wordAdapter = WordOnlineAreaAdapter().apply {
                listener {
                    onItemClick { position ->
                        //隐藏键盘
                        UIUtils.hideInput(window.decorView)
                        //隐藏光标
                        etKey.isCursorVisible = false
                        //置灰下一步
                        nextAllow(false)
                        // position indexes wordAdapter.data. A group whose children are null or
                        // empty shows the empty view in place of the department list.
                        if (wordAdapter.data.isNotEmpty()) {
                            val child = wordAdapter.data[position].children
                            if (child.isNullOrEmpty()) {
                                //展示空数据
                                lEmpty.visible()
                                recycleRight.gone()
                            } else {
                                //隐藏空数据
                                lEmpty.gone()
                                recycleRight.visible()
                                //初始化部门数据
                                detailAdapter.setList(wordAdapter.data[position].children)
                                // Switching groups drops the visible choice. Next is disabled and
                                // setClick(-1) clears the highlighted chip, so a department from
                                // the new group must be tapped.
                                nextAllow(false)
                                //部门选中重置
                                detailAdapter.setClick(-1)
                            }
                        }
                    }
                }
            }
            //绑定数据
            left.vertical().adapter = wordAdapter
        }

        recycleRight?.let { right ->
            detailAdapter = WordOnlineDetailAdapter().apply {
                listener {
                    onItemClick { position ->
                        if (-1 != position) {
                            //隐藏键盘
                            UIUtils.hideInput(window.decorView)
                            //隐藏光标
                            etKey.isCursorVisible = false
                            //部门
                            nowBranch = detailAdapter.data[position]
                            //下一步状态
                            nextAllow(true)
                        }
                    }
                }
            }
            // The department chips flow left to right and wrap onto new rows, starting at the left
            // edge.
            right.setHasFixedSize(true)
            //自定义流式布局
            val layoutManager = FlexboxLayoutManager(this).apply {
                flexDirection = FlexDirection.ROW
                flexWrap = FlexWrap.WRAP
                justifyContent = JustifyContent.FLEX_START
            }
            right.layoutManager = layoutManager
            right.adapter = detailAdapter
        }

    }

    override fun createObserver() {
        getMViewModel().run {
            // Each result replaces the group list and highlights the first group. The department
            // list is filled from that group's children only when it has some.
            mBranchsResult.observe(this@ReplyOnlineActivity) {
                onResult(it) { data ->
                    //初始化部门数据
                    wordAdapter.setList(data)
                    if (data.isNotEmpty()) {
                        //部门选中重置
                        wordAdapter.setClick(0)
                    }
                    if (data.isNotEmpty()) {
                        if (!data[0].children.isNullOrEmpty()) {
                            //初始化部门数据
                            detailAdapter.setList(data[0].children)
                        }
                    }
                }
            }
        }
    }

    override fun addListener() {
        //返回键监听
        llLeftBack.click { finish() }
        //下一步监听
        txtRight.click {
            //关闭键盘
            UIUtils.hideInput(window.decorView)
            //隐藏光标
            etKey.isCursorVisible = false
            val intent = Intent(this@ReplyOnlineActivity, ReplyOnlineInfoActivity::class.java)
            // The chosen branch is passed in the extras under the key "bean".
            intent.putExtras(arrayOf("bean" to nowBranch).toBundle())
            this@ReplyOnlineActivity.startActivity(intent)
        }
    }

    /**
     * The handler runs on the main thread, so finish() may be called directly. A successful
     * submission closes this screen, so going back does not return to the department picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            //关闭页面
            EventCode.POLICY_SUBMIT_SUCCESS -> finish()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity.
        unRegisterEBus()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_word_online
    }


}

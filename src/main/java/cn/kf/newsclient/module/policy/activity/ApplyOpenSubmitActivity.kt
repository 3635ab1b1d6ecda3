/*
 * Runs the screen where a citizen or a corporation fills in and submits an open-information
 * application. initView reads the branch list from the intent, builds two radio lists, and asks
 * the view model for setup data and a captcha image. createObserver then fills the radio lists,
 * keeps the setup bean and stores the captcha cookie. The submit click checks the required fields
 * for the current nowType and sends them, with picCookie, through pushPub. On success it posts an
 * event and closes. The chosen branch, ID type, applicant type and cookie are held in mutable
 * fields shared by the listeners and observers.
 */
package cn.kf.newsclient.module.policy.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.OpenInitBean
import cn.kf.newsclient.entity.TypeBean
import cn.kf.newsclient.module.policy.adapter.ItemRadioListAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.pop.BottomMenuListPop

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadWithoutCache
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_policy_open_person.*

import org.greenrobot.eventbus.EventBus

class ApplyOpenSubmitActivity : BaseVMActivity<PolicyVModel>() {

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()

        // The extra must be present and hold an ArrayList of BranchBean, because a missing extra
        // makes this unchecked cast throw.
        branchs = intent.getSerializableExtra("branch") as ArrayList<BranchBean>
        tvTitle.text = "我要申请"
        initRecycle()

        // These two requests do not return values here: the setup data arrives through mInitResult
        // and the captcha through mAuthInfo, both handled in createObserver.
        mViewModel.openInit()
        checkPermission {
            mViewModel.getAuthPicCookie("https://www.portal.example/front/front/authCode.png")
        }
    }

    /**
     * Supplies the value sent as "access" on submit, read from whichever option is currently
     * selected.
     */
    lateinit var beeAdapter: ItemRadioListAdapter

    /**
     * Supplies the value sent as "provide" on submit.
     */
    lateinit var typeAdapter: ItemRadioListAdapter

    /**
     * Both lists use a wrapping row flexbox, so short radio options flow left to right onto extra
     * lines. The lateinit adapters are assigned only inside these safe-call blocks, so if a view
     * were null, a later use of its adapter would throw.
     */
    private fun initRecycle() {
        recycleBee?.apply {
            beeAdapter = ItemRadioListAdapter()
            setHasFixedSize(true)
            val layoutManager = FlexboxLayoutManager(this@ApplyOpenSubmitActivity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.FLEX_START
            setLayoutManager(layoutManager)
            adapter = beeAdapter
        }

        recycleType?.apply {
            typeAdapter = ItemRadioListAdapter()
            setHasFixedSize(true)
            val layoutManager = FlexboxLayoutManager(this@ApplyOpenSubmitActivity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.justifyContent = JustifyContent.FLEX_START
            setLayoutManager(layoutManager)
            adapter = typeAdapter
        }

    }

    override fun addListener() {
        btnEnter.click {
            // With nowType 0 the personal fields are checked, and otherwise the organisation
            // fields. The checks run in order, and the first empty field shows a toast and ends
            // the click without a request. The address, title, reference number, content, use and
            // captcha fields are required in both cases.
            if (nowType == 0) {
                if (etPName.content().isEmpty()) {
                    toast("姓名不能为空!")
                    return@click
                }

                if (etPCompanyName.content().isEmpty()) {
                    toast("工作单位不能为空!")
                    return@click
                }

                if (etPId.content().isEmpty()) {
                    toast("证件号码不能为空!")
                    return@click
                }

                if (etPPhone.content().isEmpty()) {
                    toast("联系电话不能为空!")
                    return@click
                }

                if (etAdress.content().isEmpty()) {
                    toast("联系地址不能为空!")
                    return@click
                }

                if (etInfoTitle.content().isEmpty()) {
                    toast("标题不能为空!")
                    return@click
                }

                if (etInfoNumber.content().isEmpty()) {
                    toast("发文文号不能为空!")
                    return@click
                }


                if (etInfoContent.content().isEmpty()) {
                    toast("内容描述不能为空!")
                    return@click
                }


                if (etInfoUse.content().isEmpty()) {
                    toast("信息用途不能为空!")
                    return@click
                }

                if (etAuth.content().isEmpty()) {
                    toast("验证码不能为空!")
                    return@click
                }

                // The cookie received with the last captcha is passed along with the typed code.
                // branchInnerCode falls back to an empty string when no branch was picked, and
                // cardType is built by string interpolation of the chosen ID type.
                mViewModel.pushPub(
                    picCookie,
                    mapOf(
                        "siteID" to SPUtils.getSiteId(),
                        "access" to beeAdapter.getNowSelect().type,
                        "address" to etAdress.content(),
                        "branchInnerCode" to (nowBranchBean?.branchInnerCode ?: ""),
                        "cardNumber" to etPId.content(),
                        "cardType" to "${nowPidBean?.type}",
                        "content" to etInfoContent.content(),
                        "identity" to "citizen",
                        "phone" to etPPhone.content(),
                        "postalCode" to etPostCode.content(),
                        "provide" to typeAdapter.getNowSelect().type,
                        "title" to etInfoTitle.content(),
                        "userName" to etPName.content(),
                        "uses" to etInfoUse.content(),
                        "workUnit" to etPCompanyName.content(),
                        "authCode" to etAuth.content(),
                        "referenceNumber" to etInfoNumber.content()
                    )
                )
            } else {
                if (etOName.content().isEmpty()) {
                    toast("组织名称不能为空!")
                    return@click
                }

                if (etOcode.content().isEmpty()) {
                    toast("机构编码不能为空!")
                    return@click
                }

                if (etOperson.content().isEmpty()) {
                    toast("法定代表人姓名不能为空!")
                    return@click
                }

                if (etOPersonName.content().isEmpty()) {
                    toast("联系人姓名不能为空!")
                    return@click
                }

                if (etOPersonPhone.content().isEmpty()) {
                    toast("联系人电话不能为空!")
                    return@click
                }

                if (etAdress.content().isEmpty()) {
                    toast("联系地址不能为空!")
                    return@click
                }

                if (etInfoTitle.content().isEmpty()) {
                    toast("标题不能为空!")
                    return@click
                }

                if (etInfoNumber.content().isEmpty()) {
                    toast("发文文号不能为空!")
                    return@click
                }

                if (etInfoContent.content().isEmpty()) {
                    toast("内容描述不能为空!")
                    return@click
                }

                if (etInfoUse.content().isEmpty()) {
                    toast("信息用途不能为空!")
                    return@click
                }

                if (etAuth.content().isEmpty()) {
                    toast("验证码不能为空!")
                    return@click
                }

                // The corporation map sends the contact name as both contractPerson and userName,
                // and the contact phone as phone. It adds the legal person and the organisation
                // name and code, with identity set to "corporation".
                mViewModel.pushPub(
                    picCookie,
                    mapOf(
                        "siteID" to SPUtils.getSiteId(),
                        "access" to beeAdapter.getNowSelect().type,
                        "address" to etAdress.content(),
                        "branchInnerCode" to (nowBranchBean?.branchInnerCode ?: ""),
                        "cardNumber" to etPId.content(),
                        "cardType" to "${nowPidBean?.type}",
                        "content" to etInfoContent.content(),
                        "identity" to "corporation",
                        "postalCode" to etPostCode.content(),
                        "provide" to typeAdapter.getNowSelect().type,
                        "title" to etInfoTitle.content(),
                        "legalPerson" to etOperson.content(),
                        "organizationCode" to etOcode.content(),
                        "organizationName" to etOName.content(),
                        "contractPerson" to etOPersonName.content(),
                        "userName" to etOPersonName.content(),
                        "phone" to etOPersonPhone.content(),
                        "uses" to etInfoUse.content(),
                        "workUnit" to etPCompanyName.content(),
                        "authCode" to etAuth.content(),
                        "referenceNumber" to etInfoNumber.content()
                    )
                )
            }
        }
        llLeftBack.click {
            finish()
        }
        // Switches to the citizen form. It highlights this option, shows the person and post
        // sections, hides the organisation section and sets nowType to 0. Text typed into hidden
        // sections is kept.
        rbCivilY.click {
            rbCivilN.setTextColor(UIUtils.getColor(R.color.color_a7a7a7))
            rbCivilY.setTextColor(UIUtils.getColor(R.color.color_4288e8))
            lPerson.visible()
            lPost.visible()
            lOrg.gone()
            nowType = 0
        }

        // Mirror of the citizen switch: it shows only the organisation section and sets nowType to
        // 1, so submit runs the corporation checks.
        rbCivilN.click {
            rbCivilN.setTextColor(UIUtils.getColor(R.color.color_4288e8))
            rbCivilY.setTextColor(UIUtils.getColor(R.color.color_a7a7a7))
            lOrg.visible()
            lPost.gone()
            lPerson.gone()
            nowType = 1
        }

        lBranch.click {
            if (branchs.isNullOrEmpty()) {
                toast("获取受理机构失败")
                return@click
            }

            // Names are added in the same order as branchs, so the position returned by the picker
            // indexes straight back into branchs for nowBranchBean.
            val branchList = arrayListOf<String>()
            for (i in 0 until branchs.size) {
                branchList.add(branchs[i].name)
            }

            val popViewNew = XPopup.Builder(this)
            val policyNewPop = BottomMenuListPop(this, "请选择受理机构", branchList)
            policyNewPop.listener {
                onChoose { position, item ->
                    txtBranch.text = item
                    nowBranchBean = branchs[position]
                }
            }
            popViewNew.asCustom(policyNewPop).show()
        }
        // If initBean is still null because the setup data has not arrived, the apply block is
        // skipped and the tap does nothing, with no toast.
        lIdenitfer.click {
            initBean?.apply {
                if (cardtype.isNullOrEmpty()) {
                    toast("获取证件名称失败")
                    return@click
                }

                val typeNames = arrayListOf<String>()

                // As with branches, the display list keeps the order of cardtype, so the chosen
                // position maps back to the matching TypeBean.
                for (index in 0 until cardtype.size) {
                    typeNames.add(cardtype[index].value)
                }

                val popViewNew = XPopup.Builder(this@ApplyOpenSubmitActivity)
                val policyNewPop =
                    BottomMenuListPop(this@ApplyOpenSubmitActivity, "请选择证件名称", typeNames)
                policyNewPop.listener {
                    onChoose { position, item ->
                        txtPIdenitferName.text = item
                        nowPidBean = cardtype[position]
                    }
                }
                popViewNew.asCustom(policyNewPop).show()
            }

        }

        // Tapping the captcha image requests a new one through the same call used at startup, and
        // the result again arrives through mAuthInfo.
        ivAuth.click {
            checkPermission{
                mViewModel.getAuthPicCookie("https://www.portal.example/front/front/authCode.png")
            }
        }

    }

    /**
     * Set only by the mInitResult observer, and read by the ID-type picker.
     */
    var initBean:OpenInitBean?=null

    /**
     * Replaced in initView with the list from the intent, and used by the branch picker.
     */
    var branchs = arrayListOf<BranchBean>()

    // 0: citizen applicant, 1: corporation applicant
    var nowType = 0

    /**
     * Stays null until a branch is chosen in the picker.
     */
    var nowBranchBean: BranchBean? = null

    /**
     * Stays null until an ID type is chosen, and its type is interpolated into cardType on submit.
     */
    var nowPidBean: TypeBean? = null

    override fun createObserver() {
        mViewModel.apply {
            // Each adapter list is replaced only when the matching setup list is non-empty. An
            // empty or null list leaves that adapter as it was.
            mInitResult.observe(this@ApplyOpenSubmitActivity) {
                onResult(it) { bean: OpenInitBean ->
                    initBean = bean
                    if (!bean.providetype.isNullOrEmpty()) {
                        typeAdapter.setList(bean.providetype!!)
                    }

                    if (!bean.accesstype.isNullOrEmpty()) {
                        beeAdapter.setList(bean.accesstype!!)
                    }
                }
            }

            // A successful submit posts PUB_PUBLISH on the default EventBus so subscribers can
            // react, then closes this screen.
            mPushPubResult.observe(this@ApplyOpenSubmitActivity) {
                onResult(it) { _: Any ->
                    EventBus.getDefault().post(BaseEvent(EventCode.PUB_PUBLISH))
                    finish()
                }
            }

            // The emitted value becomes picCookie for the next submit. The image is read from one
            // fixed path for every captcha, and loading without cache keeps a previously shown
            // image from being reused.
            mAuthInfo.observe(this@ApplyOpenSubmitActivity) {
                picCookie = it
                ivAuth.loadWithoutCache(File("${Constant.APP_DATA_PATH}/${Constant.AUTH_PIC_NAME}"))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_policy_open_person
    }

    /**
     * Empty until the first mAuthInfo value arrives, and replaced each time a new captcha is
     * requested.
     */
    var picCookie: String = ""
}

/*
 * Shows and edits the signed-in member's profile: avatar, nickname, gender, birthday, and a mobile
 * number and e-mail that can only be set while empty. UserInfoVModel does the network work.
 * initView asks it for member info, and createObserver pushes each LiveData result (info, update,
 * avatar) back into the views. Clicks route through one id-based handler, which opens the photo
 * popup, a sub-screen or the date picker, or sends the whole form to updateMemberInfo. Results
 * from the picture selector and the edit screens come back through onActivityResult. Success
 * broadcasts USERINFO_UPDATE over EventBus so other screens can refresh.
 */
package cn.kf.newsclient.module.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.vmodel.UserInfoVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.GlideEngine
import cn.kf.newsclient.util.PicSelectorUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCircleNoCache
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.datepicker.DateFormatUtils
import cn.kf.newsclient.widget.pop.ChoosePhotoPop
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils
import java.io.File
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseVMActivity<UserInfoVModel>() {
    /**
     * These request codes tell the edit-screen results apart in onActivityResult; the avatar
     * picker uses PictureConfig.CHOOSE_REQUEST instead.
     */
    val REQUEST_UPDATE_NICK = 1001
    val REQUEST_UPDATE_EMAIL = 1002
    val REQUEST_UPDATE_MOBILE = 1003
    /**
     * Holds the radio-group label, not the wire code; it is empty until the group fires or member
     * info loads, and the save at 155 turns any value other than "男", including empty, into "F".
     */
    var nowGender: String = ""

    override fun getLayoutId(): Int = R.layout.activity_mine_user_info

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.white).init()
        findViewById<TextView>(R.id.txtRight).visible()
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.user_info_txt)
        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_7d7d7d)
        // The reply arrives asynchronously through mUserInfoResult, so the fields stay at their
        // layout defaults until the observer in createObserver fills them.
        mViewModel.getMemberInfo()
    }

    override fun addListener() {
        // This also fires when the info observer sets isChecked, which keeps nowGender in step
        // whether the user or loaded data changed the selection.
        findViewById<RadioGroup>(R.id.rgSex).setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                R.id.rbF -> nowGender = "女"
                R.id.rbM -> nowGender = "男"
            }
        }

        // One handler serves all six views, and `it` is compared against view ids, so any view
        // added here needs a matching branch below.
        onClick(
            findViewById<TextView>(R.id.tvMobile),
            findViewById<TextView>(R.id.tvEmail),
            findViewById<ImageView>(R.id.ivAvatar),
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.txtRight),
            findViewById<LinearLayout>(R.id.rlBirthday)
        ) {
            when (it) {
                R.id.ivAvatar -> {
                    // Both popup choices launch PictureSelector with CHOOSE_REQUEST, a single pick
                    // and a 1:1 crop in a circular overlay, so camera and album results share one
                    // branch in onActivityResult.
                    XPopup.Builder(this)
                        .asCustom(ChoosePhotoPop(this).apply {
                            listener {
                                capture {
                                    // The camera path asks for CAMERA explicitly, while the album
                                    // path at 119 calls checkPermission with no permission list
                                    // and relies on its default.
                                    checkPermission(arrayOf(Manifest.permission.CAMERA)) {
                                        PictureSelector.create(this@UserInfoActivity)
                                            .openCamera(PictureMimeType.ofImage())
                                            .setPictureWindowAnimationStyle(
                                                PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                                                    R.anim.picture_anim_up_in,
                                                    R.anim.picture_anim_down_out
                                                )
                                            )
                                            .maxSelectNum(1)// 最大图片选择数量
                                            .minSelectNum(1)// 最小选择数量
                                            .selectionMode(
                                                PictureConfig.SINGLE
                                            )
                                            .isCamera(true)// 是否显示拍照按钮
                                            .isEnableCrop(true)// 是否裁剪
                                            .isCompress(true)// 是否压缩
                                            .withAspectRatio(1, 1)
                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                            .circleDimmedLayer(true)
                                            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                            .isPreviewEggs(false)// 预览图片时是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                                            .forResult(PictureConfig.CHOOSE_REQUEST)
                                    }

                                }

                                ablum {
                                    checkPermission {
                                        PictureSelector.create(this@UserInfoActivity)
                                            .openGallery(PictureMimeType.ofImage())
                                            .setPictureWindowAnimationStyle(
                                                PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                                                    R.anim.picture_anim_up_in,
                                                    R.anim.picture_anim_down_out
                                                )
                                            )
                                            .imageEngine(GlideEngine.createGlideEngine())
                                            .maxSelectNum(1)// 最大图片选择数量
                                            .minSelectNum(1)// 最小选择数量
                                            .imageSpanCount(3)// 每行显示个数
                                            .selectionMode(PictureConfig.SINGLE)
                                            .isCamera(false)// 是否显示拍照按钮
                                            .isEnableCrop(true)// 是否裁剪
                                            .isCompress(true)// 是否压缩
                                            .withAspectRatio(1, 1)
                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                            .circleDimmedLayer(true)
                                            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                            .isPreviewEggs(false)// 预览图片时是否增强左右滑动图片体验
                                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                                            .forResult(PictureConfig.CHOOSE_REQUEST)
                                    }
                                }
                            }
                        })
                        .show()
                }
                // Sends the form exactly as displayed: birthday is the raw txtBirthday text, which
                // may be the placeholder set at 256 or the layout default if no date was ever
                // chosen. The nickname is trimmed, and gender maps the rbM label to "M" and
                // everything else to "F".
                R.id.txtRight -> {
                    mViewModel.updateMemberInfo(
                        mapOf(
                            "birthday" to (findViewById<TextView>(R.id.txtBirthday).text.toString()),
                            "nickName" to findViewById<EditText>(R.id.tvNick).text.toString().trim(),
                            "gender" to if (nowGender == "男") "M" else "F"
                        )
                    )
                }
                R.id.tvMobile -> {
                    // only editable while no mobile number is bound
                    if (findViewById<TextView>(R.id.tvMobile).text.isNullOrEmpty()) {
                        // Always starts with empty content, since this branch is only reachable
                        // while no number is shown; the entered value comes back at 191.
                        val intent = Intent(this, EditUserInfoActivity::class.java)
                        intent.putExtras(arrayOf<Pair<String, Any?>>("type" to "mobile", "content" to "").toBundle())
                        startActivityForResult(intent, REQUEST_UPDATE_MOBILE)
                    }
                }
                R.id.tvEmail -> {
                    // only editable while no e-mail is bound
                    if (findViewById<TextView>(R.id.tvEmail).text.isNullOrEmpty()) {
                        val intent = Intent(this, EditUserInfoActivity::class.java)
                        intent.putExtras(arrayOf<Pair<String, Any?>>("type" to "email", "content" to "").toBundle())
                        startActivityForResult(intent, REQUEST_UPDATE_EMAIL)
                    }
                }
                // The picker writes its result straight into txtBirthday, and that text is what
                // the save at 153 reads.
                R.id.rlBirthday -> showPicker(findViewById<TextView>(R.id.txtBirthday))
                R.id.llLeftBack -> finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed sub-screens change nothing, because only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val mSelectList = PictureSelector.obtainMultipleResult(data)
                    // Uploads every returned item, one uploadAvatar call each; with
                    // maxSelectNum(1) this is normally one call, and each call separately triggers
                    // the mAvatarResult observer.
                    for (i in mSelectList.indices) {
                        mViewModel.uploadAvatar(File(PicSelectorUtil.getValidPath(mSelectList[i])))
                    }
                }
                REQUEST_UPDATE_MOBILE -> {
                    // If the edit screen returned no data, the text becomes empty and the field
                    // stays tappable for another attempt.
                    findViewById<TextView>(R.id.tvMobile).text =
                        data?.getStringExtra("content")
                }
                REQUEST_UPDATE_EMAIL -> {
                    findViewById<TextView>(R.id.tvEmail).text =
                        data?.getStringExtra("content")
                }
            }

        }
    }

    override fun createObserver() {
        // The server message is toasted in every case, but only status "1" broadcasts the change
        // and closes the screen; any other status keeps the user on the form with their edits.
        mViewModel.mUpdateInfoResult.observe(this, Observer { state ->
            mViewModel.onResult(state) {
                toast(it.message)
                if ("1" == it.status) {
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    finish()
                }
            }
        })

        // Avatar changes are saved by their own request, so success refreshes the image and
        // notifies listeners without finishing the activity.
        mViewModel.mAvatarResult.observe(this, Observer { state ->
            onResult(state, {
                toast("更换头像成功!")
                // An empty logoFile falls back to the bundled default; otherwise the path is
                // prefixed with hostPre. The same rule is used at 230 for the initial load.
                findViewById<ImageView>(R.id.ivAvatar).loadCircleNoCache(
                    if (it.logoFile.isNullOrEmpty()) R.mipmap.default_avatar else it.logoFile.hostPre(),
                    R.mipmap.default_avatar
                )
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
            }, {
                toast(it.message)
            })
        })

        mViewModel.mUserInfoResult.observe(this, Observer { state ->
            onResult(state, {
                findViewById<ImageView>(R.id.ivAvatar).loadCircleNoCache(
                    if (it.logoFile.isNullOrEmpty()) R.mipmap.default_avatar else it.logoFile.hostPre(),
                    R.mipmap.default_avatar
                )
                // Prefers userName, then memberUserName, then empty, so a null from the server
                // never reaches the view.
                findViewById<TextView>(R.id.txtUserName).text = it.userName
                    ?: it.memberUserName ?: ""
                findViewById<EditText>(R.id.tvNick).setText(it.nickName ?: "")
                // Places the cursor after the loaded nickname; the length uses the same null
                // fallback as the text so the index stays in range.
                findViewById<EditText>(R.id.tvNick).setSelection((it.nickName ?: "").length)
                findViewById<TextView>(R.id.tvMobile).text = it.mobile ?: ""
                findViewById<TextView>(R.id.tvEmail).text = it.email ?: ""

                // Any gender other than exactly "M", including null or empty, selects rbF.
                if ((it.gender ?: "") == "M") {
                    findViewById<RadioButton>(R.id.rbM).isChecked = true
                    findViewById<RadioButton>(R.id.rbF).isChecked = false
                    nowGender = "男"
                } else {
                    findViewById<RadioButton>(R.id.rbM).isChecked = false
                    findViewById<RadioButton>(R.id.rbF).isChecked = true
                    nowGender = "女"
                }

                // An empty birthday leaves the layout's default text. A value that TimeUtils
                // cannot convert shows the placeholder, which the save at 153 would then send as
                // is.
                if (!(it.birthday.isNullOrEmpty())) {
                    try {
                        findViewById<TextView>(R.id.txtBirthday).text =
                            TimeUtils.LongStrToShortStr(it.birthday)
                    } catch (e: Exception) {
                        findViewById<TextView>(R.id.txtBirthday).text = "请选择"
                    }
                }
            }, {
                // A failed info load clears the stored userInfo and posts both refresh events, yet
                // the activity stays open showing default fields.
                toast(it.message)
                SPUtils.userInfo = ""
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
            })
        })
    }

    private fun showPicker(textView: TextView) {
        // The picker opens on the current moment, and endDate is also now, so no future birthday
        // can be chosen.
        val selectedDate = Calendar.getInstance()//系统当前时间

        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        //设置起始时间
        val yearStart = DateFormatUtils.long2Str(System.currentTimeMillis(), true)
        // Indexed assignment calls Calendar.set(year, month, day): the year is taken from the
        // first four characters of the formatted current time minus 100, the month index is 1
        // (February, since Calendar months start at 0) and the day is 1. If the current year is Y,
        // the range starts at 1 February of Y−100. The time of day keeps its current value, and
        // toInt throws if those four characters are not digits.
        startDate[yearStart.substring(0, 4).toInt() - 100, 1] = 1


        //时间选择器
        val pvTime = TimePickerBuilder(
            this
        ) { date: Date, _: View? ->

            textView.text = DateFormatUtils.long2Str(
                date.time,
                false
            )
        }.setTitleText("")
            .setTitleColor(UIUtils.getColor(R.color.color_d7000f))
            .setTextColorCenter(UIUtils.getColor(R.color.color_d7000f))
            .setTextColorOut(UIUtils.getColor(R.color.color_333333))
            .setBgColor(UIUtils.getColor(R.color.white))
            .setOutSideCancelable(false)
            .setSubmitColor(UIUtils.getColor(R.color.color_d7000f))
            .setCancelColor(UIUtils.getColor(R.color.color_cccccc))
            .isCyclic(true)
            .setRangDate(startDate, endDate)
            .setDate(selectedDate)
            .setItemVisibleCount(6)
            .setLineSpacingMultiplier(1.5f)
            .isAlphaGradient(true)
            .isCenterLabel(true).isDialog(true)
            .build()

        // A dialog exists only in dialog mode (isDialog(true) above). This block turns it into a
        // full-width bottom sheet with a slide animation and a 0.3 dim; without it the picker
        // would show with the library's default dialog placement.
        pvTime.dialog?.let { dialog ->
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            dialog.window?.let { window ->
                window.setWindowAnimations(R.style.picker_view_slide_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setDimAmount(0.3f)
            }
        }
        pvTime?.show()
    }
}

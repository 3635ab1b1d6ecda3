/*
 * Edits one text value, a nickname, mobile number or email, which is chosen by the "type" extra
 * and pre-filled from the "content" extra. It checks the value on save and returns it to the
 * caller as RESULT_OK with a "content" extra. initView reads the extras and sets the labels, and
 * addListener runs the check that matches the type. With an unknown or missing type the layout's
 * default labels remain, and save does nothing.
 */
package cn.kf.newsclient.module.mine.activity

import android.app.Activity
import android.content.Intent

import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseActivity

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.activity_mine_userinfo_edit.*

class EditUserInfoActivity : BaseActivity() {
    // The value may be null when the extra is absent; setText(null) then leaves the field empty.
    private var content: String?=null
    private var type=""
    override fun getLayoutId(): Int {
       return R.layout.activity_mine_userinfo_edit
    }

    override fun initView() {
        content = intent.getStringExtra("content")
        // A missing type becomes "", which matches no branch below.
        type = intent.getStringExtra("type")?: ""
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true,0.2f)
            .statusBarColor(R.color.white)
            .init()
        txtRight.visible()
        etNick.setText(content)
        txtRight.text="保存"
        // Only the nickname case sets the tip text; the other types keep whatever the layout
        // defines.
        when(type){
            "nick"->{
                tvEditTip.text="4-20个字符"
                tvTitle.text="修改昵称"
                etNick.hint="请输入昵称"
            }
            "mobile"->{
                tvTitle.text="编辑手机号码"
                etNick.hint="请输入手机号码"
            }
            "email"->{
                tvTitle.text="编辑邮箱"
                etNick.hint="请输入邮箱"
                txtRight.text="完成"
            }
        }

    }

    override fun addListener() {
        onClick(llLeftBack,txtRight) {
            when(it){
                R.id.llLeftBack->{
                    finish()
                }
                R.id.txtRight->{
                    // This local value shadows the content field, so the incoming value is not
                    // overwritten.
                    var content=etNick.content()
                    // A type other than these three leaves the screen open with no result.
                    when(type){
                        "nick"->{
                            if(content.isNullOrEmpty()){
                                toast("昵称不能为空")
                            }else if(content.length in 4..20){
                                val intent = Intent()
                                intent.putExtra("content",content)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }else {
                                toast("请按照规则填写昵称")
                            }
                        }
                        "email"->{
                            if (!content.isEmail()) {
                                toast("请输入正确的邮箱")
                            } else {
                                val intent = Intent()
                                intent.putExtra("content",content)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                        "mobile"->{
                            if (!content.isPhone()) {
                                toast("请输入正确的手机号码")
                            } else {
                                val intent = Intent()
                                intent.putExtra("content",content)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }
}

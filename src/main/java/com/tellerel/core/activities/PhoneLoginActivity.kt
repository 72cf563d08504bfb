/*
 * Implements a phone-number login screen where the user picks a country dialing code, requests an
 * SMS code, then signs in, or signs in through a social platform via UMShareAPI. setupViews wires
 * every control: tvGetCode calls sendSmsCode, whose result starts startCountdown and fills
 * isRegister and sessionId, and btLogin later passes those fields to loginWithPhone. The countdown
 * runs in a coroutine that posts one message per second to the handler, which updates tvGetCode
 * and locks or unlocks the phone field. A successful login stores the returned token in MMKVConsts
 * and closes the activity.
 */
package com.tellerel.core.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView

import androidx.core.content.ContextCompat

import com.gushenge.atools.util.getStatusBarHeight
import com.gushenge.atools.util.setMargins
import com.gushenge.core.beans.Code
import com.gushenge.core.beans.PhoneCodeBean
import com.gushenge.core.beans.SmsResult
import com.gushenge.core.consts.GlobalConsts
import com.gushenge.core.consts.IntentConsts
import com.gushenge.core.consts.MMKVConsts
import com.gushenge.core.impls.CommonImpl
import com.gushenge.core.requests.LoginApi
import com.tellerel.core.R
import com.tellerel.core.adapters.PhoneCodeAdapter
import com.tellerel.core.utils.disableEdit
import com.tellerel.core.utils.dp2px
import com.tellerel.core.utils.enableEdit
import com.tellerel.core.utils.isStatusBarHidden
import com.tellerel.core.utils.openActivity
import com.tellerel.core.utils.showIf
import com.tellerel.core.utils.toast
import com.rxlife.coroutine.RxLifeScope
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.github.armcha.autolink.MODE_URL

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_phonelogin.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

class PhoneLoginActivity : BaseActivity() {

    /**
     * The running countdown coroutine, kept so a new countdown or onDestroy can cancel it.
     */
    private var job: Job? = null
    /**
     * Set from the SMS response: true when reg is 0. It decides whether loginWithPhone enforces
     * the password length check.
     */
    private var isRegister = false

    private lateinit var beans: ArrayList<PhoneCodeBean>
    /**
     * Session id returned with the SMS code. Stays blank until a code request succeeds, which
     * loginWithPhone treats as "no code requested yet".
     */
    private var sessionId = ""
    /**
     * Dialing code sent with both requests. It holds "+86" until the user selects a spinner entry.
     */
    private var phoneCode = "+86"

    /**
     * Receives the result of getPlatformInfo. Only onComplete and onCancel act on it.
     */
    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
            // SHARE_MEDIA.QQ sends the "accessToken" entry with type "1". Any other platform sends
            // the "uid" entry with type "2". A missing key is sent as an empty string rather than
            // failing here.
            if (platform == SHARE_MEDIA.QQ) {
                LoginApi.thirdLogin(data["accessToken"] ?: "", "1") {
                    if (it) {
                finish()
                    }
                }
            }else {
                LoginApi.thirdLogin(data["uid"] ?: "", "2") {
                    if (it) {
                finish()
                    }
                }
            }
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            toast(getString(R.string.cancelLogin))
        }
    }

    /**
     * Runs on the main thread, so startCountdown's background coroutine changes views only through
     * messages posted here. Only what == 0 is handled.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // An arg1 of 0 is the last tick, so the button becomes clickable again and the
                    // phone field is editable again.
                    if (msg.arg1 == 0) {
                        tvGetCode.text = getString(R.string.getVerifyCode)
                        tvGetCode.setTextColor(ContextCompat.getColor(this@PhoneLoginActivity, R.color.colorPrimary))
                        tvGetCode.isClickable = true
                        etPhone.enableEdit()
                        ivDel.visibility = View.VISIBLE

                    } else {
                        // While counting, the button shows the remaining seconds, for example
                        // "42S". The phone field and its delete icon are disabled so the number
                        // cannot change mid-countdown.
                        tvGetCode.text = "${msg.arg1}S"
                        tvGetCode.setTextColor(Color.parseColor("#cccccc"))
                        tvGetCode.isClickable = false
                        etPhone.disableEdit()
                        ivDel.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun setupViews() {

        // The callback's receiver is the loaded country list, so "this" inside the lambda is that
        // list, not the activity.
        CommonImpl.loadCountryCode {
            beans = this

            val phoneCodeAdapter = PhoneCodeAdapter(this@PhoneLoginActivity, R.layout.item_spinner_code, this)
            spPhoneCode.setPopupBackgroundDrawable(ContextCompat.getDrawable(this@PhoneLoginActivity, R.drawable.bg_6dp_white))
            spPhoneCode.adapter = phoneCodeAdapter
            spPhoneCode.dropDownWidth = dp2px(300)

            spPhoneCode.onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Maps the selected spinner row back to the same list the adapter was built
                    // from, so position indexes it directly.
                    phoneCode = this@loadCountryCode[position].code
                }

            }
        }

        showIf(tvQQLogin, MMKVConsts.qqLogin)
        showIf(tvWxLogin, MMKVConsts.wxLogin)

        // The logo's top margin is 58dp when the status bar is hidden. Otherwise it is 88dp plus
        // the status bar height so the logo clears the bar.
        ivLogo.setMargins(
            0,
            if (isStatusBarHidden(this)) dp2px(58) else dp2px(88) + getStatusBarHeight(),
            0,
            0
        )

        btLogin.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val pass = etPassword.text.toString().trim()
            val code = etCode.text.toString().trim()
            val invite = etShare.text.toString().trim()
            loginWithPhone(
                phone,
                phoneCode,
                isRegister,
                pass,
                sessionId,
                code,
                invite
            ) {
                finish()
            }

        }

        tvPact.addAutoLinkMode(
            MODE_URL
        )

        // Shows each agreement URL as its localized title wrapped in curly quotes instead of the
        // raw address.
        tvPact.addUrlTransformations(
            GlobalConsts.registerAgreementUrl to "“${getString(R.string.registerAgreement)}”",
            GlobalConsts.privacyPolicyUrl to "“${getString(R.string.privacyPolicy)}”"
        )
        tvPact.urlModeColor = ContextCompat.getColor(this, R.color.colorPrimary)
        tvPact.text = String.format(getString(
            R.string.loginPrivacy
        ), GlobalConsts.registerAgreementUrl, GlobalConsts.privacyPolicyUrl)

        tvPact.onAutoLinkClick {
            openActivity(
                BrowserActivity::class.java,
                    IntentConsts.title to it.transformedText.substring(1, it.transformedText.length - 1),
                    IntentConsts.url to it.originalText
                )
        }

        tvRegister.setOnClickListener {
            openActivity(
                RegisterActivity::class.java,
            )
            finish()
        }

        tvAccountLogin.setOnClickListener {
            openActivity(
                LoginActivity::class.java,
            )
            finish()
        }

        ivShowpass.setOnClickListener {
            togglePasswordVisibility()
        }

        ivDel.setOnClickListener {
            etPhone.setText("")
        }

        tvQQLogin.setOnClickListener {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
        }

        tvWxLogin.setOnClickListener {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
        }

        // The keyboard is hidden before the request so the countdown and any toast are visible.
        tvGetCode.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(tvGetCode.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // The listener runs only when the request succeeds, with SmsResult as the receiver, so
            // reg and sessionid below are that result's fields.
            sendSmsCode(etPhone.text.toString(), phoneCode) {
                startCountdown()
                isRegister = reg == 0
                group.visibility = if (!isRegister) View.GONE else View.VISIBLE
                sessionId = sessionid
            }
        }

    }

    /**
     * Forwards activity results to UMShareAPI; without this the social-login flow never reaches
     * authListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phonelogin)
        setupViews()
    }

    /**
     * Always toasts the server message. The listener runs only when code is 1 and data is
     * non-null, so a failed request leaves isRegister and sessionId unchanged.
     */
    fun sendSmsCode(phone: String, phoneCode: String, listener: SmsResult.() -> Unit) {
        RxLifeScope().launch {
            val result = RxHttp
                .get(GlobalConsts.smsCodeUrl)
                .add("phone", phone)
                .add("phoneCode", phoneCode)
                .add("member_id", MMKVConsts.memberId)
                .add("language", MMKVConsts.language)
                .toClass<Code<SmsResult>>()
                .await()
            toast(result.message)
            if (result.code == 1)
                result.data?.let(listener)
        }
    }

    /**
     * Checks run in order and stop at the first failure. The password length is checked only in
     * register mode, then a missing session id, then an empty code. Only then is the request sent.
     */
    fun loginWithPhone(
        phone: String,
        phoneCode: String,
        isRegister: Boolean,
        password: String,
        sessionid: String,
        code: String,
        share: String,
        listener: () -> Unit
    ) {
        when {
            isRegister && password.length < 6 -> toast("密码不能小于六位")
            sessionid.isBlank() -> toast("请获取验证码")
            code.isBlank() -> toast("请输入验证码")
            else -> {
                RxLifeScope().launch {
                    val result = RxHttp.get(GlobalConsts.phoneLoginUrl)
                        .add("phone", phone)
                        .add("phoneCode", phoneCode)
                        .add("passwd", password)
                        .add("sessionid", sessionid)
                        .add("code", code)
                        .add("invite", share)
                        .add("member_id", MMKVConsts.memberId)
                        .add("language", MMKVConsts.language)
                        .toClass<Code<String>>()
                        .await()
                    // On success, the token is saved when present, and the listener runs even if
                    // data is null. On failure, only the server message is shown.
                    if (result.code == 1) {
                        result.data?.let {
                            MMKVConsts.token = it
                        }
                        listener()
                    }else {
                        toast(result.message)
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier countdown first so repeated requests cannot interleave two tick
     * sequences. Sixty ticks are posted one second apart with arg1 from 59 down to 0. For example,
     * i = 0 posts 59, and i = 59 posts 0, which resets the button.
     */
    fun startCountdown() {
        job?.cancel()
        job = GlobalScope.launch {
            for (i in 0 until 60) {
                val msg = Message()
                msg.what = 0
                msg.arg1 = 59 - i
                handler.sendMessage(msg)
                delay(1000)
            }
            cancel()
        }
    }

    private fun togglePasswordVisibility() {
            // Compares against the shared singleton, so any other transformation, including the
            // initial password mask, counts as hidden and switches to visible.
            if (etPassword.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance() //显示密码
                ivShowpass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_login_showpassword))
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance() //隐藏密码
                ivShowpass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_login_hidepassword))
            }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no further messages reach the handler after the activity is gone.
        job?.cancel()
    }

}

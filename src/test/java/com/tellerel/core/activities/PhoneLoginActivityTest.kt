/*
 * Robolectric tests that drive PhoneLoginActivity against a local AppServer and check its requests
 * through the server's sms and users maps, and its results through MMKVConsts, toasts and started
 * intents. Each test opens the screen with open(), which blocks until the country list has loaded,
 * and then acts through click and getCode. Replies arrive asynchronously, so every check that
 * follows an action polls through waitUntil. MMKVConsts is shared across tests, so a test that
 * changes it sets it back.
 */
package com.tellerel.core.activities

import android.text.Spanned
import android.text.method.*
import android.text.style.ClickableSpan
import android.view.*
import android.webkit.WebView
import appserver.AppServer
import com.gushenge.core.consts.*
import com.tellerel.core.R
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_phonelogin.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server with empty
     * maps; the default base gives port 8360.
     */
    private val server = AppServer(URI(GlobalConsts.server).port).start()

    @After
    fun stopServer() = server.stop()

    private fun waitUntil(condition: () -> Boolean) {
        // Up to 1000 polls with a 10 ms sleep each, so a condition has about ten seconds before
        // fail() ends the test.
        repeat(1000) {
            if (condition()) return
            Thread.sleep(10)
            // Running queued main-looper work lets results posted back to the main thread land
            // between checks.
            ShadowLooper.idleMainLooper()
        }
        fail()
    }

    private fun open() = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        .also { waitUntil { it.spPhoneCode.count > 0 } }

    private fun PhoneLoginActivity.click(id: Int, toast: String? = null) {
        findViewById<View>(id)!!.performClick()
        // With no toast text, the click is expected to close the screen; otherwise it waits until
        // the latest toast has exactly that text.
        waitUntil { if (toast == null) isFinishing else ShadowToast.getTextOfLatestToast() == toast }
    }

    /**
     * The default is the server's success message for /sms, so a plain call passes only once a
     * code has been sent.
     */
    private fun PhoneLoginActivity.getCode(phone: String, toast: String = "The code has been sent") {
        etPhone.setText(phone)
        click(R.id.tvGetCode, toast)
    }

    @Test
    fun opensWithTheServersCountries() = with(open()) {
        // Index 1 is the server's second country, +852, so phone 1 must be sent as the key +8521.
        spPhoneCode.setSelection(1)
        getCode("1")
        assertTrue(server.sms.containsKey("+8521"))
        assertTrue((ivLogo.layoutParams as ViewGroup.MarginLayoutParams).topMargin > 88)
        // A screen opened while qqLogin is false is expected to hide tvQQLogin; the flag is
        // restored for later tests.
        MMKVConsts.qqLogin = false
        assertFalse(open().tvQQLogin.isShown)
        MMKVConsts.qqLogin = true
    }

    @Test
    fun getCodeCountsDownAndAsksANewNumberForAPassword() = with(open()) {
        getCode("", "Please enter the phone number")
        getCode("2")
        // The countdown text should reach 59S, with the code button and the phone field both
        // locked.
        waitUntil { tvGetCode.text == "59S" }
        assertFalse(tvGetCode.isClickable || etPhone.isEnabled)
        assertTrue(group.isShown)
    }

    @Test
    fun loginChecksThenKeepsTheServersToken() = with(open()) {
        getCode("3")
        etPassword.setText("secret")
        // Server codes run from 100000 to 999999, six digits, so a leading 1 makes a seven-digit
        // value that can never match.
        etCode.setText("1" + server.sms["+863"])
        click(R.id.btLogin, "Wrong verification code")
        etCode.setText(server.sms["+863"])
        // Success is judged by the screen finishing, after which the saved token must equal the
        // new user's token.
        click(R.id.btLogin)
        assertEquals(server.users["+863"]!!.token, MMKVConsts.token)
    }

    @Test
    fun qqAndWeChatSignInKeepTheServersToken() {
        // The server keys these users as type:openid, so QQ must send type 1 and WeChat type 2;
        // both get the same account from UMShareAPI, so only the prefix tells them apart, and
        // single() checks that.
        for ((id, type) in listOf(R.id.tvQQLogin to "1:", R.id.tvWxLogin to "2:")) with(open()) {
            click(id)
            assertEquals(server.users.filterKeys { it.startsWith(type) }.values.single().token, MMKVConsts.token)
        }
        // The sign-in call used here never cancels, so the listener is invoked directly to reach
        // the cancel toast.
        open().authListener.onCancel(SHARE_MEDIA.QQ, 0)
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementOpensInTheBrowser() = with(open()) {
        val text = tvPact.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(tvPact)
        // Clicking the agreement's first span should start BrowserActivity, which is then built
        // from that captured intent.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
        assertEquals("User Agreement", browser.title)
        // setContentView makes the WebView the only child of the content frame.
        val webView = browser.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(GlobalConsts.registerAgreementUrl, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun registerAndAccountLoginOpenTheirScreens() {
        // click without a toast waits for finishing, so each button must also close the login
        // screen.
        for ((id, screen) in listOf(R.id.tvRegister to RegisterActivity::class, R.id.tvAccountLogin to LoginActivity::class)) with(open()) {
            click(id)
            assertEquals(screen.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun eyeShowsAndHidesThePassword() = with(open()) {
        ivShowpass.performClick()
        assertEquals(HideReturnsTransformationMethod.getInstance(), etPassword.transformationMethod)
        assertEquals(R.drawable.ic_login_showpassword, shadowOf(ivShowpass.drawable).createdFromResId)
        ivShowpass.performClick()
        // A second click must bring the masking back.
        assertEquals(PasswordTransformationMethod.getInstance(), etPassword.transformationMethod)
    }

    @Test
    fun crossClearsThePhone() = with(open()) {
        etPhone.setText("6")
        ivDel.performClick()
        assertEquals("", "${etPhone.text}")
    }
}

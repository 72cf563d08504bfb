// Stand-in for Umeng's sign-in SDK: hands over one made-up signed-in account.
package com.umeng.socialize

import android.app.Activity
import android.content.*
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.UUID

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

object UMShareAPI {

    private val account = mutableMapOf("uid" to UUID.randomUUID().toString(), "accessToken" to UUID.randomUUID().toString())

    fun get(context: Context) = this

    /**
     * Answers at once with a fixed account; Umeng waits for the QQ or WeChat app.
     */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onComplete(platform, 0, account)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

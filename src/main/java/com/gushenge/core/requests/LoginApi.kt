/*
 * Signs in with a third-party openid and type through a GET to the third-login URL, and on success
 * stores the string payload as the global token before telling the listener whether the code was
 * 1.
 */
package com.gushenge.core.requests

import com.gushenge.core.beans.Code
import com.gushenge.core.consts.*
import com.rxlife.coroutine.RxLifeScope
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

object LoginApi {

    fun thirdLogin(openid: String, type: String, listener: (Boolean) -> Unit) {
        RxLifeScope().launch {
            val result = RxHttp.get(GlobalConsts.thirdLoginUrl)
                .add("openid", openid)
                .add("type", type)
                .toClass<Code<String>>()
                .await()
            // The token is saved before the listener runs, so the listener already sees the new
            // MMKVConsts.token; a code of 1 with null data still reports true but keeps the old
            // token.
            if (result.code == 1)
                result.data?.let { MMKVConsts.token = it }
            listener(result.code == 1)
        }
    }
}

/*
 * Fetches the country dial-code list in a coroutine and hands it to the caller's listener, with
 * the list as the listener's receiver.
 */
package com.gushenge.core.impls

import com.gushenge.core.beans.*
import com.gushenge.core.consts.GlobalConsts
import com.rxlife.coroutine.RxLifeScope
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

object CommonImpl {

    fun loadCountryCode(listener: ArrayList<PhoneCodeBean>.() -> Unit) {
        RxLifeScope().launch {
            val result = RxHttp.get(GlobalConsts.countryCodeUrl).toClass<Code<ArrayList<PhoneCodeBean>>>().await()
            // Only a reply with code 1 and non-null data reaches the listener; any other reply
            // ends without a call.
            if (result.code == 1)
                result.data?.let(listener)
        }
    }
}

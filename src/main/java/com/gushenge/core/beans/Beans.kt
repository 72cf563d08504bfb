package com.gushenge.core.beans

data class Code<T>(val code: Int, val message: String, val data: T?)

data class SmsResult(val reg: Int, val sessionid: String)

data class PhoneCodeBean(val code: String, val name: String) {
    override fun toString() = "$name $code"
}

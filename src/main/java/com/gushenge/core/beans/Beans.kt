/*
 * Plain data holders for server replies; Code pairs any payload with a status code and a message.
 */
package com.gushenge.core.beans

class Code<T>(val code: Int, val message: String, val data: T?)

class SmsResult(val reg: Int, val sessionid: String)

class PhoneCodeBean(val code: String, val name: String) {
    /**
     * ArrayAdapter shows toString wherever a row is not overridden, so a bean with code +86 and
     * name China reads "China +86".
     */
    override fun toString() = "$name $code"
}

/*
 * Process-wide settings kept only in these mutable fields; LoginApi writes token and the tests
 * toggle qqLogin.
 */
package com.gushenge.core.consts

object MMKVConsts {
    var qqLogin = true
    var wxLogin = true
    var memberId = ""
    var language = "en"
    var token = ""
}

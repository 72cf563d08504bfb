/*
 * Builds every server address from one base URL, taken from the system property tellerel.server or
 * a local default.
 */
package com.gushenge.core.consts

object GlobalConsts {
    /**
     * The base is read once, when the object is first used, so setting the property afterwards
     * changes none of these URLs.
     */
    val server = System.getProperty("tellerel.server", "http://127.0.0.1:8360")
    val countryCodeUrl = "$server/country"
    val smsCodeUrl = "$server/sms"
    val phoneLoginUrl = "$server/login"
    val thirdLoginUrl = "$server/thirdLogin"
    val registerAgreementUrl = "$server/register.html"
    val privacyPolicyUrl = "$server/privacy.html"
}

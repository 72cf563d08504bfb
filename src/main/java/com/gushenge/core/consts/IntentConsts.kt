/*
 * Extra keys shared by callers that start BrowserActivity and by BrowserActivity, which reads its
 * title and url from them.
 */
package com.gushenge.core.consts

object IntentConsts {
    const val title = "title"
    const val url = "url"
}

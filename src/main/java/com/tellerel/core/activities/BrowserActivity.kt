/*
 * Shows one web page in a WebView that fills the screen, with the window title and the address
 * taken from the starting intent's extras.
 */
package com.tellerel.core.activities

import android.os.Bundle
import android.webkit.WebView
import com.gushenge.core.consts.IntentConsts

class BrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(IntentConsts.title)
        // The url extra must be present, or the !! throws NullPointerException and onCreate fails.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(IntentConsts.url)!!) })
    }
}

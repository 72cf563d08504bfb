// Stand-in for AutoLinkTextView (not served here): URL mode only.
package io.github.armcha.autolink

import android.content.Context
import android.text.*
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.TextView

object MODE_URL

class AutoLinkItem(val originalText: String, val transformedText: String)

class AutoLinkTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var urlMode = false
    private val transformations = HashMap<String, String>()
    private var listener: (AutoLinkItem) -> Unit = {}
    var urlModeColor = 0

    /**
     * Only MODE_URL takes effect here, and each call replaces the previous choice, unlike the
     * library, which also links hashtags, mentions, phones and emails and adds modes across calls.
     */
    fun addAutoLinkMode(vararg modes: Any) {
        movementMethod = LinkMovementMethod.getInstance()
        urlMode = MODE_URL in modes
    }

    fun addUrlTransformations(vararg pairs: Pair<String, String>) = transformations.putAll(pairs)

    fun onAutoLinkClick(listener: (AutoLinkItem) -> Unit) {
        this.listener = listener
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!urlMode) return super.setText(text, type)
        val shown = SpannableStringBuilder(text)
        val urls = Patterns.WEB_URL.matcher(text!!)
        while (urls.find()) {
            val item = AutoLinkItem(urls.group(), transformations[urls.group()] ?: urls.group())
            val start = shown.length - text.length + urls.start()
            shown.replace(start, start + item.originalText.length, item.transformedText).setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = listener(item)

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = urlModeColor
                }
            }, start, start + item.transformedText.length, 0)
        }
        super.setText(shown, type)
    }
}

// Stand-in for RxHttp (not served here): a GET with query parameters.
package rxhttp.wrapper.param

import java.net.URLEncoder

class RxHttp(var url: String) {

    fun add(key: String, value: Any?) = apply { url += (if ('?' in url) "&" else "?") + key + "=" + URLEncoder.encode("$value", "UTF-8") }

    companion object {
        fun get(url: String) = RxHttp(url)
    }
}

// Stand-in for RxHttp's toClass: the GET off the main thread, its JSON read by Gson.
package rxhttp

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.*
import rxhttp.wrapper.param.RxHttp
import java.net.URL

inline fun <reified T> RxHttp.toClass() =
    GlobalScope.async(Dispatchers.IO) { Gson().fromJson<T>(URL(url).readText(), object : TypeToken<T>() {}.type) }

// Stand-in for RxLife (not served here): runs a block on the main thread, catching its errors.
package com.rxlife.coroutine

import kotlinx.coroutines.*

class RxLifeScope {

    fun launch(block: suspend CoroutineScope.() -> Unit) =
        GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e -> e.printStackTrace() }, block = block)
}

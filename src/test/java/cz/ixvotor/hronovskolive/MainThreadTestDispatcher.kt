@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cz.ixvotor.hronovskolive

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher

/**
 * The Compose test rule's dispatcher for the app's composition coroutines. Compose's default one
 * resumes a coroutine on whatever thread resumes it, e.g. the thread of an API call, where the app
 * (on its main dispatcher) is back on the main thread. This one does what the app's dispatcher
 * does: a coroutine resumed on another thread continues on the main thread. Delays and frames
 * and yields still run on the rule's virtual clock.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val main = Handler(Looper.getMainLooper())

    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (isDispatchNeeded(context)) main.post(block)
        else scheduler.registerEvent(this, 0, block, context) { false } // a yield on the main thread
    }
}

/*
 * Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10.x, not served by the registry):
 * only doAsync, which the app calls. It runs the task on a background executor; an exception goes
 * to the handler when one is given.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The receiver of a doAsync task: a weak reference to the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            if (exceptionHandler != null) exceptionHandler(thr) else throw thr
        }
    }
}

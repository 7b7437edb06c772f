package com.melriro.telematics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineAsync<Params, Progress, Result> {
    private var isCancelled = false
    abstract fun doInBackground(vararg params: Params): Result
    open fun onPostExecute(result: Result) {}
    open fun onPreExecute() {}

    private var job: Job? = null
    open fun cancel() {
        job?.let { it.cancel() };
    }

    fun execute(vararg params: Params) {
        // onPreExecute runs on Main before doInBackground starts, as with AsyncTask.
        // withContext checks cancellation on entry, so a cancelled job skips onPostExecute.
        job = GlobalScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) { this@CoroutineAsync.onPreExecute() }
            val result = doInBackground(*params)

            withContext(Dispatchers.Main) {
                onPostExecute(result)
            }
        }
    }
}

/*
 * Deletes a TGT on a server through an HTTP request, either directly or as a background job that
 * is retried. TicketDeleter sends the request and treats any status outside 2xx as a failure. When
 * called with schedule true, it hands a failure to Scheduler, which queues this service with the
 * tgt and url as extras. When the job runs, onStartJob reads those extras and retries the deletion
 * without scheduling again. It reports the outcome through jobFinished, so a failure is
 * rescheduled under the linear retry policy.
 */
package com.melriro.telematics.authentication

import android.content.Context
import android.os.Bundle
import android.util.Pair
import app.text.log.Logger
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.RetryStrategy
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.melriro.telematics.network.NetworkUtils
import org.jetbrains.anko.doAsync
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class LogoutJob : JobService() {

    /**
     * The background block sets this and onStopJob reads it; a false value when the job is stopped
     * asks the dispatcher to reschedule.
     */
    var completed: Boolean = false
    private var worker: Thread? = null

    override fun onStartJob(job: JobParameters): Boolean {
        // With no extras there is nothing to act on, so the job returns false, meaning no work is
        // pending.
        job.extras?.run {
            this@LogoutJob.doAsync {
                val tgt: String? = getString("tgt", null)
                val url: String? = getString("url", null)

                // A missing tgt or url counts as done, since a retry could never succeed without
                // them.
                if (tgt != null && url != null) {

                    val params = Pair("ticketGrantingTicketId", tgt)

                    try {
                        TicketDeleter(applicationContext).deleteTicket(false, tgt, url)
                        completed = true
                    } catch (e: Exception) {
                        completed = false
                    }
                } else completed = true
                
                // Passing !completed asks for a reschedule only when deleteTicket threw.
                jobFinished(job, !completed)
            }

            // True tells the dispatcher the work goes on in the doAsync block until jobFinished is
            // called.
            return true
        }

        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        worker?.interrupt()
        return !completed
    }

    class TicketDeleter(private val context:Context) {

        fun requestTicketDeletion(tgt: String, url: String) = deleteTicket(true, tgt, url);

        fun deleteTicket(schedule: Boolean, tgt: String, url: String) {
            var connection: HttpURLConnection? = null
            try {
                val params = Pair("ticketGrantingTicketId", tgt)
                connection =  FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
                NetworkUtils.prepareConnection(connection, null, context);
                val status = connection?.responseCode
                Logger.debug("LogoutJob", "Response code $status for request ${connection.url}")
                Logger.info("LogoutJob", "TGT deletion request status $status")
                // A null status or anything outside 200..299, such as 404, becomes an IOException,
                // so the catch treats it like a network failure.
                if (status == null || status !in 200..299) throw IOException("TGT deletion answered $status")
            } catch(e:Exception) {
                // Only the direct request path, where schedule is true, falls back to a background
                // retry; the job's own attempt hands the failure on so the job is retried.
                if(schedule) Scheduler.scheduleTicketDeletion(context, tgt, url) else throw e
            } finally {
                connection?.disconnect()
            }
        }
    }

    companion object Scheduler {
        private val JOB_TAG = "logout_job"

        fun getTag() = JOB_TAG

        fun scheduleTicketDeletion(context: Context, tgt: String,
                                   url: String) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            val params = Bundle()
            params.putString("tgt", tgt)
            params.putString("url", url)
            // The retry backoff values are in seconds: 12*60*60 = 43200 (12 hours) initial and
            // 24*60*60 = 86400 (24 hours) maximum.
            val job: Job = dispatcher.newJobBuilder()
                .setConstraints(2)
                .setLifetime(1)
                .setRetryStrategy(dispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, 12*60*60, 24*60*60))
                .setService(LogoutJob::class.java)
                .setTag(getTag())
                .setExtras(params)
                .build()
            val result = dispatcher.schedule(job)
            Logger.debug("TAG", "JOB Schedule Result :" + result);
            // A failed schedule is only logged, and the caller is not told.
            if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Logger.debug("TAG", "Error while creating JOB ")
            }
        }
    }
}

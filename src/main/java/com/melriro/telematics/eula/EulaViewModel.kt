/*
 * View model for a terms screen that loads terms-and-conditions HTML and reports EULA acceptance.
 * loadTerms starts a background fetch of a JSON response from the given URL, takes its
 * "resolvedMessage" and wraps it in a styled page unless it already has a style tag. It posts the
 * result to a LiveData that it returns at once. accepted posts Loading, submits acceptance in the
 * background, then posts Success or Error. Both LiveData objects are created lazily and reused, so
 * repeated calls deliver into the same observable.
 */
package com.melriro.telematics.eula

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.melriro.telematics.data.Resource
import com.melriro.telematics.network.NetworkUtils

import kotlinx.coroutines.launch

import org.apache.commons.io.IOUtils
import org.jetbrains.anko.doAsync

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.net.URL
import java.net.URLConnection

class EulaViewModel() : ViewModel() {

    private val tag: String = "EulaViewModel"

    /**
     * The lazy delegate creates this on first use; every loadTerms call returns this same
     * instance.
     */
    private val htmlLiveData : MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    private val acceptanceLiveData : MutableLiveData<Resource<String>> by lazy {
        MutableLiveData<Resource<String>>()
    }

    /**
     * Errors are only logged, so on failure htmlLiveData gets no new value.
     */
    private fun fetchTerms(context: Context, url: String) {
        doAsync {
            try {
                val endpoint : URL = URL(url)
                val connection = FirebasePerfUrlConnection.instrument(endpoint.openConnection()) as URLConnection

                // Headers must be applied before getInputStream, which opens the connection.
                NetworkUtils.getInstance().applyHeaders(connection, context)

                val message: String = IOUtils.toString(connection.getInputStream())
                val responseJson = JSONObject(message)
                var resolvedMessage = extractResolvedMessage(responseJson)

                // Content that already contains a "<style>" block is posted unchanged.
                htmlLiveData.postValue(if (!resolvedMessage.contains("<style>"))
                    applyStylesheet(resolvedMessage, context) else resolvedMessage)

            } catch (e: IOException) {
                Log.e(tag, String.format("couldn't fetch Terms & Conditions from [%s]", url), e)
            } catch (e: JSONException) {
                Log.e(tag, "couldn't parse JSON response", e)
            } catch (e: Exception) {
                // This catch-all comes last so that IO and JSON errors keep their own log
                // messages.
                Log.e(tag, "error", e)
            }
        }
    }


    /**
     * Returns the LiveData at once; observers see Loading first and then the result. Only status
     * 200 counts as success, so for example 204 gives an ErrorResource.
     */
    fun accepted(context: Context) : LiveData<Resource<String>> {
        viewModelScope.launch {
            acceptanceLiveData.postValue(Resource.LoadingResource(null))
            doAsync {
                    val code = NetworkUtils.submitEulaAcceptance(context, true)
                    if (code == 200) {
                        acceptanceLiveData.postValue(Resource.SuccessResource(null))
                    } else
                        acceptanceLiveData.postValue(
                                Resource.ErrorResource<String>("Failed to update the EULA/TC"))
            }
        }
        return acceptanceLiveData
    }

    // wraps the content in an HTML page styled with the bundled stylesheet, if it can be loaded
    protected fun applyStylesheet(content: String, context: Context): String {
        try {
            val stylesheetPath = "mobile-app-faq.css"
            var stylesheet = IOUtils.toString(context.getResources().getAssets().open(stylesheetPath), "UTF-8")
            if (stylesheet != null) {
                // getIdentifier returns 0 when the app has no such string; otherwise the
                // stylesheet is used as a format string with the typeface name as its argument.
                val typefaceResourceId = context.getResources().getIdentifier("config_customTypeface", "string", context.getPackageName())
                if (typefaceResourceId != 0) {
                    val typeFace = context.getString(typefaceResourceId)
                    stylesheet = String.format(stylesheet, typeFace)
                }
            }

            if (stylesheet != null)
                // The stylesheet goes in the head and the content in the body.
                return String.format("<html>\n<head>\n<style type=\"text/css\">\n%s</style></head>\n<body>%s</body></html>", stylesheet, content)
        } catch (e: IOException) {
            Log.e(tag, "couldn't open stylesheet", e)
        }
        // Reached when the stylesheet asset can't be opened, so the unstyled content is returned.
        return content
    }


    fun loadTerms(applicationContext: Context, url: String): LiveData<String> {
        fetchTerms(applicationContext, url)
        return htmlLiveData
    }

    @Throws(JSONException::class)
    protected fun extractResolvedMessage(json: JSONObject): String {
        // getString throws JSONException when the key is missing, which fetchTerms catches and
        // logs.
        return json.getString("resolvedMessage")
    }

}

/*
 * Background job that decides whether the device named in its input is the user's primary device
 * and records the answer. The companion functions enqueue one network-constrained request tagged
 * "primarydevice", cancelling earlier ones first. doWork checks the device's association, fetches
 * the user's devices and, when this device is not primary and the config allows it, activates it
 * for data collection. It then stores the flag in SessionManager, applies it on the main thread
 * and may schedule push registration. A ServiceException or JSONException ends the job in failure.
 */
package com.melriro.telematics.devices

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melriro.telematics.AppConfig
import com.melriro.telematics.data.activation.SessionManager
import com.melriro.telematics.data.devices.Device
import com.melriro.telematics.data.devices.DeviceRequest
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob
import com.melriro.telematics.utils.Logger
import com.melriro.telematics.utils.ServiceException

import org.json.JSONException

import java.util.concurrent.TimeUnit

class PrimaryDeviceWork(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    companion object {
        @JvmStatic
        fun schedule(appContext: Context, deviceId : String) = scheduleWithDelay(appContext, deviceId,  5, TimeUnit.SECONDS )

        /**
         * The work starts only after the delay has passed and a network connection is available.
         */
        fun scheduleWithDelay(appContext: Context, deviceId : String, time: Long, unit: TimeUnit) {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val inputData = Data.Builder().put("device_id", deviceId).build()
            // The tag is what lets the cancel call below find earlier requests, so it must match
            // the string passed there.
            val work = OneTimeWorkRequest.Builder(PrimaryDeviceWork::class.java).setConstraints(constraints).setInputData(inputData).setInitialDelay(time, unit).addTag("primarydevice").build()
            // replace any pending request before enqueuing the new one
            WorkManager.getInstance(appContext).cancelAllWorkByTag("primarydevice")
            WorkManager.getInstance(appContext).enqueue(work)
        }
    }

    /**
     * Only ServiceException and JSONException are turned into Result.failure(); other exceptions
     * are not caught here.
     */
    override fun doWork(): Result {
        Logger.getInstance(applicationContext).logWithTag("primarydevice", "Starting primary device work request")
        // The id is null when the input has no "device_id" entry, and isPrimaryDevice then returns
        // false.
        val deviceId = inputData.getString("device_id")
        try {
            val userId : String? = SessionManager.getUserId(applicationContext)
            Logger.getInstance(applicationContext).logWithTag("primarydevice", "Line 57, UserID is " + userId)
            var deviceDataCollectionStatusRequest =  DeviceRequest.ActivationRequest().apply {
                setUserId(userId)
                setDeviceId(deviceId)
            }.build(applicationContext)
            // ask the server whether this device is associated with the user
            deviceDataCollectionStatusRequest.submit(applicationContext, DeviceRequest.ActivationType.CHECK_FOR_ASSOCIATION)

            // This second request carries only the user id and is used to list all of the user's
            // devices.
            deviceDataCollectionStatusRequest =  DeviceRequest.ActivationRequest().apply {
                setUserId(userId)
            }.build(applicationContext)
            // Check if we have data collection for this device
            val devices = (deviceDataCollectionStatusRequest as DeviceRequest).fetchDevices(applicationContext)
            Logger.getInstance(applicationContext).logWithTag("primarydevice", "Line 70, Devices are " + devices)
            // This is a var because a successful activation below flips it to true without
            // fetching the list again.
            var isPrimaryDevice = isPrimaryDevice(devices, deviceId)
            Logger.getInstance(applicationContext).logWithTag("primarydevice", "Line 72, Is Primary device " + isPrimaryDevice)
            if (! isPrimaryDevice) {
                val data = AppConfig.getInstance(applicationContext)
                if (data.shouldActivateForDataCollection()) {
                    Logger.getInstance(applicationContext).logWithTag("primarydevice", "Setting primary device")
                    deviceDataCollectionStatusRequest =  DeviceRequest.ActivationRequest().apply {
                        setUserId(userId)
                        setDeviceId(deviceId)
                    }.build(applicationContext)
                    // tell the server this device is eligible for data collection
                    deviceDataCollectionStatusRequest.submit(applicationContext, DeviceRequest.ActivationType.ACTIVATE_FOR_DATA_COLLECTION)
                    // This line runs only if submit returned rather than threw, so the device is
                    // treated as primary straight after activation.
                    isPrimaryDevice = true
                }
            }
            // The flag is saved before it is applied, so the stored value is already set when the
            // main-thread task runs.
            SessionManager.setPrimaryDevice(applicationContext, isPrimaryDevice)
            // trip detection's detectors post to the thread they start on: start them on the main thread
            val primary = isPrimaryDevice
            Handler(Looper.getMainLooper()).post { SessionManager.applyPrimaryDevice(applicationContext, primary) }

            // Push registration is scheduled whether or not this device turned out to be primary.
            val data = AppConfig.getInstance(applicationContext)
            if (data.shouldRegisterPush())
                PushNotificationRegistrationJob.scheduleRegistration(applicationContext)
        } catch (e: ServiceException) {
            return Result.failure()
        } catch (e: JSONException) {
            return Result.failure()
        }
        return Result.success()
    }

    /**
     * Returns true only when some entry is marked primary and has the same id. For example, with A
     * primary, B not, and deviceId "B", it returns false; an empty array or a null id also gives
     * false.
     */
    protected fun isPrimaryDevice(devices: Array<Device>, deviceId: String?) : Boolean {
        if (deviceId == null)
            return false
        for (device in devices) {
            if (device.isPrimary!! && device.getDeviceId() == deviceId)
                return true
        }
        return false
    }
}

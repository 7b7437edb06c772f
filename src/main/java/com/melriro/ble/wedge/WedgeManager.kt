/*
 * Manages a BLE link to a wedge device: it reads device information when the link is ready and
 * starts a Nordic DFU firmware update when the stored target version differs. The manager creates
 * one GATT callback in createCallback. When the device is ready, that callback finds the wedge and
 * Device Information services, reads firmware version, serial and battery level, and writes them
 * into the manager and the device's data. startDfuIfNeeded compares the firmware version read from
 * the device with the version kept in shared preferences, then launches WedgeDfuService with a zip
 * from the app's files directory. DFU events reach a listener kept in the companion, which callers
 * register with DfuServiceListenerHelper.
 */
package com.melriro.ble.wedge

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.os.Build
import app.logging.LogUtil
import android.util.Log as DfuLog
import com.norsatia.mobile.devices.DeviceManager
import com.melriro.ble.BleDeviceManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import java.io.FileNotFoundException
import java.util.UUID

class WedgeManager(context: Context, val wedgeDevice: WedgeDevice) :
    BleDeviceManager(context, wedgeDevice) {

    /**
     * Set only from the firmware read in onDeviceReady; until that read succeeds it stays null,
     * and startDfuIfNeeded then does not skip the update.
     */
    var firmwareVersion: String? = null
    /**
     * Created lazily by createCallback; fetchInfo and subscribe do nothing while it is still null.
     */
    private var gattCallback: WedgeGattCallback? = null

    init {
        // The companion holds a single listener, so each new WedgeManager replaces it with one
        // bound to its own wedgeDevice and context.
        progressListener = createProgressListener()
    }

    private fun createProgressListener(): DfuProgressListener {
        return object : DfuProgressListenerAdapter() {
            override fun onDeviceConnecting(deviceAddress: String) {
                LogUtil.logD(
                    this,
                    "dfuProgressListener: onDeviceConnecting: device=$deviceAddress"
                )
            }

            override fun onDeviceDisconnecting(deviceAddress: String) {
                LogUtil.logD(
                    this,
                    "dfuProgressListener: onDeviceDisconnecting: device=$deviceAddress"
                )
            }

            override fun onDfuAborted(deviceAddress: String) {
                DfuLog.i(javaClass.simpleName, "dfuProgressListener: onDfuAborted: device=$deviceAddress")
            }

            /**
             * Records the target version from preferences on the saved device record, not a
             * version read back from the device; the missing-key default is a single space.
             */
            override fun onDfuCompleted(deviceAddress: String) {
                DfuLog.i(javaClass.simpleName, "dfuProgressListener: onDfuCompleted: device=$deviceAddress")
                var devices = DeviceManager.getInstance().loadDevices(context)
                // Both checks must pass, so a device that was never saved, or one whose lookup
                // returns null, leaves the saved list untouched.
                if (devices.containsAddress(wedgeDevice.address)
                    && devices.getByAddress(wedgeDevice.address) != null
                ) {
                    val device = devices.getByAddress(wedgeDevice.address)
                    val sharedPref =
                        context.getSharedPreferences("com.telematics.device_settings", Context.MODE_PRIVATE)
                    val wedgeFirmwareVersion =
                        sharedPref.getString("wedgeFirmwareVersion", " ")
                    device?.setFirmwareVersion(wedgeFirmwareVersion)
                    DeviceManager.getInstance().saveDevices(context, devices)
                }
            }

            override fun onDfuProcessStarting(deviceAddress: String) {
                DfuLog.i(javaClass.simpleName, "dfuProgressListener: onDfuProcessStarting: device=$deviceAddress")
            }

            override fun onEnablingDfuMode(deviceAddress: String) {
                LogUtil.logD(this, "dfuProgressListener: onEnablingDfuMode: device=$deviceAddress")
            }

            override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
                DfuLog.i(javaClass.simpleName, "dfuProgressListener: onError: device=$deviceAddress error=$error errorType=$errorType message=$message")
            }

            override fun onFirmwareValidating(deviceAddress: String) {
                LogUtil.logD(this, "dfuProgressListener: onFirmwareValidating: device=$deviceAddress")
            }

            override fun onProgressChanged(
                deviceAddress: String,
                percent: Int,
                speed: Float,
                avgSpeed: Float,
                currentPart: Int,
                partsTotal: Int
            ) {
                LogUtil.logD(
                    this,
                    "dfuProgressListener: onProgressChanged: device=" + deviceAddress + " percent=" + percent + " speed=" + speed + " avgSpeed=" + avgSpeed + " currentPart=" + currentPart + " partsTotal=" + partsTotal
                )
            }
        }
    }

    /**
     * Only the battery level is applied; deviceIdentifier is not used here.
     */
    private fun reportBatteryLevel(deviceIdentifier: String?, batteryLevel: Int?){
        val address = bluetoothDevice?.address
        wedgeDevice.data.setBatteryLevel(batteryLevel)
    }

    fun resetState() {
        // disconnect() builds a request and enqueue() puts it on the BleManager queue, so the link
        // closes after any earlier queued operations.
        disconnect().enqueue()
    }

    override fun fetchInfo(onComplete: (success: Boolean, batteryLevel: Int?) -> Unit) {
        gattCallback?.readBatteryLevel(this, onComplete)
    }

    /**
     * characteristicId must be a UUID string, or UUID.fromString throws IllegalArgumentException.
     * Notifications that carry no value are dropped before reaching packetListener.
     */
    fun subscribe(characteristicId: String, packetListener: PacketEvents.DataListener) {

        gattCallback?.subscribe(characteristicId) { _, data ->
            data.value?.let { packetListener.onData(characteristicId, it) }
        }
    }

    fun setDeviceIdentifier(value: String?) {
        // No-op.
    }

    /**
     * Example: with "1.2.0" stored and "1.2.0" read from the device, it returns at once. With
     * "1.1.0" read, or no version read yet, it goes on to look for the zip file.
     */
    fun startDfuIfNeeded() {
        val sharedPref = context.getSharedPreferences("com.telematics.device_settings", Context.MODE_PRIVATE)
        val filename = sharedPref.getString("wedgeFirmwareFilename", " ")
        val targetFirmwareVersion = sharedPref.getString("wedgeFirmwareVersion", " ")
        val currentFirmwareVersion = firmwareVersion
        if (targetFirmwareVersion != null && currentFirmwareVersion != null &&
            targetFirmwareVersion.contentEquals(currentFirmwareVersion)
        ) {
            LogUtil.logD(this, "firmwareVersion: $targetFirmwareVersion equals wedgeFirmwareVersion: $firmwareVersion")
            return
        }

        LogUtil.logD(this, "path of file: ${context.filesDir.path}/$filename")
        LogUtil.logD(this, "wedge name: ${wedgeDevice.name}")

        // A missing filename key yields a single space, which isNullOrBlank rejects. The file must
        // also be listed by fileList, which covers only the app's private files directory.
        if (filename.isNullOrBlank() || !context.filesDir.isDirectory || !context.fileList()
                .contains(filename)
        ) {
            LogUtil.logE(this, "File not found")
            return
        }

        LogUtil.logD(this, "$filename found in ${context.filesDir.path}")
        LogUtil.logD(this, "Start DFU service.")
        try {
            // setKeepBond(false) lets the DFU library drop the bond, and setNumberOfRetries(3)
            // allows up to three further attempts after a failed upload.
            val starter: DfuServiceInitiator = DfuServiceInitiator(wedgeDevice.address)
                .setKeepBond(false)
                .setNumberOfRetries(3)
                .setZip("${context.filesDir.path}/$filename")
            // Notifications are turned off and the service is not run in the foreground, so
            // progress is seen only through the registered listener.
            starter.setDisableNotification(true)
            starter.setForeground(false)
            starter.start(context, WedgeDfuService::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the same callback instance on every call, so notifications and reads set up through
     * it stay tied to one object.
     */
    override fun createCallback(): BleManager.BleManagerGattCallback {
        if (gattCallback == null) {
            gattCallback = WedgeGattCallback(this)
        }
        return gattCallback!!
    }

    /**
     * Holds the services found in onDeviceReady; every read or subscribe through it is a silent
     * no-op, or only logs, while its service is null.
     */
    private class WedgeGattCallback(val manager: WedgeManager) : BleDeviceManager.DeviceOperations() {
        private var infoService: BluetoothGattService? = null
        private var wedgeService: BluetoothGattService? = null
        private val callback: WedgeCompanion.Instance = WedgeCompanion.DEFAULT
        /**
         * Only a flag: updateCrashDetection sets it from whether the wedge service was found, and
         * the chain in onDeviceReady calls it at most once per ready event.
         */
        private var crashDetectionEnabled: Boolean = false

        private fun updateCrashDetection() {
            if (wedgeService != null) {
                LogUtil.logI(this@WedgeGattCallback, "Enabling Crash Detection")
                crashDetectionEnabled = true
            } else {
                LogUtil.logE(this@WedgeGattCallback, "Wedge GATT  not initialized")
                crashDetectionEnabled = false
            }
        }

        override fun onConnectionLost() {
            manager.handleConnectionLost()
        }

        override fun onGattConnected(mGatt: BluetoothGatt): Boolean {
            // The stored gatt is what onDeviceReady uses to look up services.
            gatt = mGatt
            return true
        }

        fun subscribe(characteristicId: String, notificationCallback: (BluetoothDevice, Data) -> Unit) {
            wedgeService?.apply {
                val characteristicUUID = UUID.fromString(characteristicId)
                enableNotifications(
                    manager,
                    this,
                    characteristicUUID,
                    notificationCallback
                )
            }
        }

        /**
         * Reads the standard Serial Number String characteristic (0x2A25) of the Device
         * Information service. A successful read with no string still reports success with a null
         * identifier.
         */
        fun fetchSerialNumber(onComplete: (success: Boolean, deviceIdentifier: String?) -> Unit) {
            infoService?.apply {
                LogUtil.logI(this@WedgeGattCallback, "Fetching Device Identifier")
                val characteristicUUID =
                    UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb")
                readCharacteristic(manager, this, characteristicUUID) { success, data ->
                    if (success) {
                        // getStringValue(0) decodes the whole value from byte offset 0 as a
                        // string.
                        val deviceIdentifier = data?.getStringValue(0)
                        if (deviceIdentifier != null) {
                            LogUtil.logI(this@WedgeGattCallback, "Device Identifier = $deviceIdentifier")
                            onComplete.invoke(true, deviceIdentifier)
                        } else {
                            LogUtil.logE(this@WedgeGattCallback, "Null Device Identifier Received")
                            onComplete.invoke(true, null)
                        }
                    } else {
                        onComplete.invoke(false, null)
                        LogUtil.logE(this@WedgeGattCallback, "Failed to retrieve Device Identifier")
                    }
                }
            } ?: LogUtil.logE(this@WedgeGattCallback, "Info GATT not initialized")
        }

        /**
         * Same pattern as fetchSerialNumber, but for the standard Firmware Revision String
         * characteristic (0x2A26).
         */
        fun fetchFirmwareVersion(onComplete: (success: Boolean, firmwareVersion: String?) -> Unit) {
            infoService?.apply {
                LogUtil.logI(this@WedgeGattCallback, "Fetching Firmware Version")
                val characteristicUUID =
                    UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb")
                readCharacteristic(manager, this, characteristicUUID) { success, data ->
                    if (success) {
                        val firmwareVersion = data?.getStringValue(0)
                        if (firmwareVersion != null) {
                            LogUtil.logD(this@WedgeGattCallback, "Firmware version: $firmwareVersion")
                            onComplete.invoke(true, firmwareVersion)
                        } else {
                            LogUtil.logE(this@WedgeGattCallback, "Null Firmware Version Received")
                            onComplete.invoke(true, null)
                        }
                    } else {
                        onComplete.invoke(false, null)
                        LogUtil.logE(this@WedgeGattCallback, "Failed to retrieve Firmware Version")
                    }
                }
            } ?: LogUtil.logE(this@WedgeGattCallback, "Info GATT not initialized")
        }

        override fun onDeviceReady() {
            super.onDeviceReady()
            LogUtil.logE(this, "Device Initialized")
            var global = GlobalScope
            // The Wedge service is looked up first, so the packet types subscribed when the device
            // is ready reach it.
            gatt?.getService(UUID.fromString("54571400-7C00-11E9-8F9E-2A86E4085A59"))?.let { service ->
                wedgeService = service
            }
            gatt?.apply {
                // 0x180A is the standard Device Information service. If it is absent, none of the
                // reads below run and crash detection is never updated.
                getService(UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"))?.let {
                    infoService = it
                    // Firmware and serial reads are both queued here without waiting on each
                    // other. The battery read is chained inside the serial callback, so it always
                    // follows the serial result.
                    fetchFirmwareVersion { success, firmwareVersion ->
                        if (success) {
                            // A successful read with a null string still overwrites
                            // firmwareVersion with null.
                            manager.firmwareVersion = firmwareVersion
                            manager.wedgeDevice.data.setFirmwareVersion(firmwareVersion)
                            LogUtil.logI(this@WedgeGattCallback, "Firmware version = $firmwareVersion")
                        } else {
                            LogUtil.logE(this@WedgeGattCallback, "FAILED TO GET FIRMWARE VERSION")
                        }
                    }
                    fetchSerialNumber{ success, deviceIdentifier ->
                        if (success) {
                            // The identifier is passed on even when it is null after a successful
                            // read.
                            manager.setDeviceIdentifier(deviceIdentifier)
                            manager.wedgeDevice.data.setSerial(deviceIdentifier)
                            LogUtil.logI(this@WedgeGattCallback, "Device Identifier = $deviceIdentifier")
                        } else {
                            LogUtil.logE(this@WedgeGattCallback, "FAILED TO GET Device Identifier")
                        }
                        readBatteryLevel(manager){ success, batteryLevel ->
                            if (success) {
                                LogUtil.logI(this@WedgeGattCallback, "battery level = $batteryLevel")
                                manager.wedgeDevice.data.setBatteryLevel(batteryLevel)
                            } else {
                                LogUtil.logE(this@WedgeGattCallback, "FAILED TO GET battery level")
                            }
                            // Runs whether or not the battery read succeeded. On failure
                            // batteryLevel may be null, and reportBatteryLevel passes that on to
                            // the device data.
                            global.launch {
                                manager.reportBatteryLevel(deviceIdentifier, batteryLevel)
                                if (!crashDetectionEnabled) {
                                    updateCrashDetection()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and set in each constructor, so it is null until the first
         * WedgeManager exists, and register or unregister calls before then do nothing.
         */
        private var progressListener: DfuProgressListener? = null

        @JvmStatic
        fun registerProgressListener(context: Context) {
            // Must be paired with unregisterProgressListener on the same context. If a newer
            // manager has since replaced the listener, unregister receives a different object.
            progressListener?.let { DfuServiceListenerHelper.registerProgressListener(context, it) }
        }

        @JvmStatic
        fun unregisterProgressListener(context: Context) {
            progressListener?.let { DfuServiceListenerHelper.unregisterProgressListener(context, it) }
        }
    }
}

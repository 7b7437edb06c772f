/*
 * Runs background BLE scans for single MAC addresses through PendingIntents and reacts when the
 * scanner broadcasts matching results. enableBackgroundMonitor stores a PendingIntent per address
 * in the companion map and starts the scan. Results arrive in onReceive, which hands them to
 * processScanResults on a coroutine. For each result, processScanResults notifies the callback,
 * stops that address's scan through the same stored PendingIntent, waits, then connects through
 * ImsBleManager.
 */
package com.melriro.ble

import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.logging.LogUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class BleBroadcastManager : BroadcastReceiver() {
    interface DeviceCallback {
        fun onDeviceDetected(context: Context, device: BluetoothDevice)
    }

    /**
     * Handles results one after another and ends with pendingResult.finish(), which releases the
     * broadcast that onReceive kept alive with goAsync.
     */
    suspend fun processScanResults(
        context: Context,
        scanResults: ArrayList<ScanResult?>,
        pendingResult: PendingResult
    ) {
        scanResults.forEach {
            if (it != null) {
                deviceCallback?.onDeviceDetected(context, it.device)
                LogUtil.logI(this, "onReceive: Attempting to stop scanning for device: $it")
                stopScanning(context, it.device.address)
                // The loop is sequential, so the broadcast stays pending for at least two seconds
                // per result; three results hold it for more than six seconds.
                delay(2000)

                LogUtil.logV(this, "onReceive: Connect to device: $it")
                // If ImsBleManager has no cached match, the connect step is skipped for this
                // result.
                val cachedDevice = ImsBleManager.findDevice(it.device)
                cachedDevice?.let {
                    ImsBleManager.connectToDevice(context.applicationContext, it)
                }
            }
        }
        pendingResult.finish()
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.e("BleBroadcastManager", "onReceive")
        var errorCode: Any? = null
        // Any intent with another action, or a null intent, is ignored.
        if (intent != null && intent.action == ACTION_BLE_DEVICE_FOUND) {
            errorCode = intent.extras?.get(BluetoothLeScanner.EXTRA_ERROR_CODE)
            val scanResults: ArrayList<ScanResult?>? =
                intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
            if (errorCode != null) {
                LogUtil.logE(this, "onReceive: errorCode $errorCode")
            }
            // goAsync is called only when there are results to process, so an empty or missing
            // list returns synchronously after logging.
            if (scanResults != null && scanResults.isNotEmpty()) {

                val pendingResult = goAsync()
                GlobalScope.launch {
                    processScanResults(context, scanResults, pendingResult)
                }

            } else {
                LogUtil.logV(this, "onReceive: No devices found")
            }
        }
    }

    companion object {
        private const val ACTION_BLE_DEVICE_FOUND =
            "com.norsatia.mobile.devices.ACTION_BLE_DEVICE_FOUND"
        /**
         * Holds one PendingIntent per address, so stopScanning can cancel exactly the scan it
         * started. Calling enableBackgroundMonitor again for the same address overwrites the
         * stored entry.
         */
        private val pendingIntents = mutableMapOf<String, PendingIntent>()
        private var deviceCallback: DeviceCallback? = null
        private fun createPendingIntent(context: Context, macAddress: String): PendingIntent {
            val intent = Intent(context, BleBroadcastManager::class.java).apply {
                action = ACTION_BLE_DEVICE_FOUND
            }
            return PendingIntent.getBroadcast(
                context.applicationContext,
                macAddress.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }

        fun enableBackgroundMonitor(context: Context, macAddress: String) {
            LogUtil.logI(this, "enableBackgroundMonitor -> $macAddress")
            val scanFilter = ScanFilter.Builder().setDeviceAddress(macAddress).build()
            val filters = listOf<ScanFilter>(scanFilter)
            val settings = ScanSettings.Builder().apply {
                setScanMode(0)
                setMatchMode(2)
                setNumOfMatches(3)
            }.build()

            // The intent is stored before startScan so that the later stop call uses the same
            // instance.
            pendingIntents[macAddress] = createPendingIntent(context.applicationContext, macAddress)

            BluetoothLeScannerCompat.getScanner().startScan(
                filters, settings, context.applicationContext, pendingIntents[macAddress]!!
            )
        }

        fun stopScanning(context: Context, macAddress: String) {
            val scanner = BluetoothLeScannerCompat.getScanner()
            val intent = pendingIntents[macAddress]
            // Without an earlier enableBackgroundMonitor call for this address, nothing is stopped
            // and only an error is logged.
            if (intent != null) {
                scanner.stopScan(context.applicationContext, intent)
            } else {
                Log.e(
                    "BleBroadcastManager", "Intent not found for scan :$macAddress"
                )
            }
        }
    }
}

package com.melriro.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.logging.LogUtil
import com.melriro.ble.wedge.PacketEvents
import com.melriro.ble.wedge.WedgeDevice
import com.melriro.ble.wedge.WedgeManager
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.callback.SuccessCallback
import no.nordicsemi.android.ble.observer.ConnectionObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Manages Bluetooth Low Energy (BLE) operations.
 *
 * This object provides functionalities for:
 * *   Keeping track of known BLE devices.
 * *   Connecting to BLE devices.
 * *   Starting BLE broadcasts.
 * *   Dispatching data packets from connected BLE devices to the registered listeners.
 * *   Exposing device information through an observable holder.
 *
 * It interacts with `BleScannerManager` for device scanning and `BleBroadcastManager` for
 * broadcasting. It utilizes `WedgeManager` to handle specific "Wedge" BLE devices.
 */
object ImsBleManager {

    /**
     * Observable holder of the list of currently known BLE devices.
     * This is updated whenever a device's state is updated.
     */
    val devicesLiveData = MutableLiveData<List<BleDeviceInfo>>()

    /**
     * Map of known BLE devices, keyed by their Bluetooth address.
     * Stores [BleDeviceInfo] objects.
     */
    private val devices: MutableMap<String, BleDeviceInfo> = mutableMapOf()

    /**
     * Map of raw Bluetooth devices, keyed by their Bluetooth address.
     * Used to retrieve the [BluetoothDevice] object for connection attempts.
     */
    private val discoveredDevices: MutableMap<String, BluetoothDevice> = mutableMapOf()

    /**
     * Map of BLE device connections, keyed by Bluetooth address.
     * Stores [WedgeManager] instances, which manage communication with connected "Wedge" devices.
     */
    private val connections: MutableMap<String, BleDeviceManager> = mutableMapOf()

    /**
     * List of Bluetooth addresses for devices currently in the process of connecting.
     * Used to prevent duplicate connection attempts to the same device.
     */
    private val connectingAddresses: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Map of packet listeners, keyed by packet type.
     * Each value is a HashSet of [PacketEvents.DataListener] instances that are interested in that packet type.
     */
    private val packetListeners: MutableMap<String, HashSet<PacketEvents.DataListener>> = mutableMapOf()

    /**
     * Callback function invoked when a device's state is updated.
     * Defaults to a callback which does nothing.
     */
    private var deviceCallback: (BleDeviceInfo) -> Unit = {}

    /**
     * Singleton [PacketEvents.DataListener] that dispatches incoming BLE data packets
     * to the appropriate listeners registered in the [packetListeners] map.
     */
    private val packetDispatcher: PacketEvents.DataListener = object : PacketEvents.DataListener {
        /**
         * Called when a data packet is received from a connected BLE device.
         * Iterates through listeners registered for the given `packetType` and notifies them.
         *
         * @param packetType The type of the data packet.
         * @param data The raw byte data of the packet.
         */
        override fun onData(packetType: String, data: ByteArray?) {
            // A packet type with no registered listeners is dropped silently. Null data is passed
            // through unchanged.
            packetListeners[packetType]?.forEach {
                it.onData(packetType, data)
            }
        }
    }

    /**
     * Initiates a connection to a specified BLE device.
     * If already connecting or connected to the device, it avoids redundant connection attempts.
     * Enables Bluetooth if it's not already enabled.
     * Stops ongoing scans before attempting to connect.
     * For "Wedge" devices, it uses the [WedgeManager] to handle the connection.
     * Sets up a [ConnectionObserver] to handle connection state changes (connected, disconnected, ready, etc.).
     * Fetches battery level upon successful connection.
     *
     * @param applicationContext The application context.
     * @param device The [BleDeviceInfo] object representing the device to connect to.
     */
    fun connectToDevice(applicationContext: Context, device: BleDeviceInfo) {
        // This runs on a Default worker, so the wait in enableBluetooth does not block the caller.
        CoroutineScope(Dispatchers.Default).launch {
            enableBluetooth()
            // Every return below this point must remove the address from connectingAddresses. If
            // one is missed, all later connect calls for that device are refused as "already in
            // progress".
            synchronized(connectingAddresses) {
            if (connectingAddresses.contains(device.address)) {
                LogUtil.logE(this, "Connection already in progress")
                return@launch // Connection already in progress
            }
            // The check above and this add together form the duplicate-attempt guard. The address
            // stays listed until a connected, disconnected, failed, error or early-exit path
            // removes it.
            connectingAddresses.add(device.address)
            }
            // If connection is active, ignore the request
            if (connections[device.address]?.isConnected == true) {
                connectingAddresses.remove(device.address)
                return@launch
            }

            // If a connection exists but is not active, drop it
            if (connections[device.address]?.isConnected == false) {
                // A stale manager is closed before it is removed, so a fresh WedgeManager is built
                // below.
                connections[device.address]?.close()
                connections.remove(device.address)
            }

            // Make sure we have the device
            val bleDevice = devices[device.address] ?: updateDevice(device, false)
            // The device must be in both devices and discoveredDevices. A miss in either one
            // aborts with the same message.
            if (bleDevice == null) {
                connectingAddresses.remove(device.address)
                LogUtil.logE(this, "Device has not been discovered yet!")
                return@launch
            }
            val btDevice = discoveredDevices[device.address]
            if (btDevice == null) {
                connectingAddresses.remove(device.address)
                LogUtil.logE(this, "Device has not been discovered yet!")
                // Scan for it in the background; when found, BleBroadcastManager connects it.
                startBroadcast(applicationContext, device.address)
                return@launch
            }
            // Stop scanning before connecting.
            when (bleDevice.type) {
                is WedgeDevice.WedgeDeviceConfig -> {
                    // Scanning is stopped only for Wedge devices, just before their connection is
                    // built.
                    BleScannerManager.INSTANCE.stopScanning()
                    LogUtil.logE(this, "Connecting Wedge: ${device.name}")
                    val bleDeviceManager =
                        WedgeManager(applicationContext, bleDevice as WedgeDevice)
                    // Observe the connection state; subscribe to the packet types once the device is ready.
                    bleDeviceManager.setConnectionObserver(object : ConnectionObserver {
                        // Device ready
                        override fun onDeviceReady(device: BluetoothDevice) {
                            Log.e("ImsBleManager", "onDeviceReady ${device.name}")
                            // Only packet types that already have listeners when the device
                            // becomes ready are subscribed. Types registered later are not
                            // subscribed on this connection.
                            packetListeners.forEach { (type) ->
                                // Subscribe to the packet types.
                                bleDeviceManager.subscribe(type, packetDispatcher)
                            }
                        }

                        // Device connecting
                        override fun onDeviceConnecting(device: BluetoothDevice) {
                            Log.e("ImsBleManager", "onDeviceConnecting ${device.name}")
                        }

                        // Device disconnecting
                        override fun onDeviceDisconnecting(device: BluetoothDevice) {
                            Log.e("ImsBleManager", "onDeviceDisconnecting $device")
                        }

                        // Device disconnected
                        override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                            Log.e("ImsBleManager", "onDeviceDisconnected ${device.name} reason: $reason")
                            // Before restarting the broadcast, this releases the guard, publishes
                            // the device as disabled, closes the manager and drops it from
                            // connections.
                            connectingAddresses.remove(device.address)
                            deviceCallback(updateAndNotify(bleDevice, false))
                            bleDeviceManager.close()
                            connections.remove(device.address)
                            // Broadcasting to the same address again after 12 s, without blocking
                            // the callback's (main) thread meanwhile.
                            Handler(Looper.getMainLooper()).postDelayed({ // Wait before broadcasting again
                                startBroadcast(applicationContext, device.address) }, 12000)
                        }

                        // Device failed to connect
                        override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
                            Log.e("ImsBleManager", "onDeviceFailedToConnect ${device.name} reason: $reason")
                            connectingAddresses.remove(device.address)
                            deviceCallback(updateAndNotify(bleDevice, false))
                            bleDeviceManager.close()

                            // Like the disconnected path, this waits 12 s before rebroadcasting.
                            // Unlike that path, it does not remove the entry from connections.
                            Handler(Looper.getMainLooper()).postDelayed({ // Wait before broadcasting again
                                startBroadcast(applicationContext, device.address) }, 12000)
                        }

                        // Device connected
                        override fun onDeviceConnected(device: BluetoothDevice) {
                            Log.e("ImsBleManager", "onDeviceConnected ${device.name}")
                            // The guard is released here, so a later connect call is decided by
                            // the isConnected check on the stored manager.
                            connectingAddresses.remove(device.address)
                            deviceCallback(updateAndNotify(bleDevice, true))
                        }
                    })
                    // Configure the connection request, register its callbacks and start it.
                    val request = bleDeviceManager.connect(btDevice)
                    request.timeout(100000L)
                    request.retry(3, 100)
                    request.done(object : SuccessCallback {
                        override fun onRequestCompleted(bluetoothDevice: BluetoothDevice) {
                            LogUtil.logI(request, "$device Connected!")
                            // The battery level is stored on the device data only when fetchInfo
                            // reports success. On failure the previous value is kept.
                            bleDeviceManager.fetchInfo { success, batteryLevel ->
                                if (success) {
                                    LogUtil.logE(
                                        request,
                                        "battery level = $batteryLevel"
                                    )
                                    bleDeviceManager.wedgeDevice.data.setBatteryLevel(batteryLevel)
                                } else {
                                    LogUtil.logE(request, "FAILED TO GET battery level")
                                }
                            }

                        }


                    })
                    request.fail(object : FailCallback {
                        override fun onRequestFailed(device: BluetoothDevice, error: Int) {
                            LogUtil.logE(
                                request,
                                "Ble Connection Error: $error device: $device",
                            )
                            // This mirrors the failure cleanup but does not restart the broadcast.
                            connectingAddresses.remove(device.address)
                            deviceCallback(updateAndNotify(bleDevice, false))
                            bleDeviceManager.close()
                        }

                    })
                    request.enqueue()
                    // The manager is stored after the request is started. A stale entry is closed
                    // with close() and replaced on the next connect call.
                    connections[device.address] = bleDeviceManager
                }
                else -> {
                    // Unsupported device types release the guard and log without attempting a
                    // connection.
                    connectingAddresses.remove(device.address)
                    LogUtil.logE(this, "connectToDevice: Unknown device type")
                }
            }
        }
    }

    /**
     * Starts broadcasting.
     * Enables Bluetooth if necessary.
     * Delegates to [BleBroadcastManager.startBroadcast].
     *
     * @param context The application context.
     * @param macAddress The MAC address passed on to the broadcast.
     */
    fun startBroadcast(context: Context, macAddress: String) {
        // This may wait up to 2 s if Bluetooth has to be switched on first.
        enableBluetooth()
        BleBroadcastManager.enableBackgroundMonitor(context, macAddress)
    }

    /**
     * Finds a [BleDeviceInfo] object in the internal `devices` map based on a raw [BluetoothDevice].
     *
     * @param device The raw [BluetoothDevice] to find.
     * @return The corresponding [BleDeviceInfo] if found, otherwise null.
     */
    fun findDevice(device: BluetoothDevice): BleDeviceInfo? {
        // Matching uses only the address. Devices that were never added through updateDevice
        // return null.
        discoveredDevices[device.address] = device
        return devices[device.address]
    }

    /**
     * Registers a listener for a packet type (the UUID string of a Wedge characteristic). The
     * type is subscribed on each connection that becomes ready afterwards.
     */
    fun registerPacketListener(packetType: String, listener: PacketEvents.DataListener) {
        packetListeners.getOrPut(packetType) { HashSet() }.add(listener)
    }

    /**
     * Ensures that Bluetooth is enabled on the device.
     * If Bluetooth is disabled, it attempts to enable it and waits until the adapter is on.
     */
    fun enableBluetooth() {
        // Enable Bluetooth if it's not already enabled
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Assumes a Bluetooth adapter exists, because getDefaultAdapter returns null when there is
        // none.
        if (!bluetoothAdapter.isEnabled) {
            bluetoothAdapter.enable()
            // Wait (at most 2 s) for the adapter to report that it is on.
            val end = System.currentTimeMillis() + 2000
            while (bluetoothAdapter.state != BluetoothAdapter.STATE_ON && System.currentTimeMillis() < end) {
                Thread.sleep(50)
            }
        }
    }

    /**
     * Adds a device to the internal `devices` map or updates its status if already present.
     *
     * @param device The [BleDeviceInfo] to add or update.
     * @param enabled True if the device should be marked as enabled, false otherwise.
     * @return The [BleDeviceInfo] that was added or updated.
     */
    private fun updateDevice(device: BleDeviceInfo, enabled: Boolean): BleDeviceInfo {
        val existingDevice = devices[device.address]

        // An existing entry wins, and only its enabled flag changes. Other fields of the passed
        // device are ignored, and the stored instance is returned.
        if (existingDevice != null) {
            existingDevice.setEnabled(enabled)
            devices[existingDevice.address] = existingDevice
            return existingDevice
        }

        // Update the device info
        device.setEnabled(enabled)
        // Add the device to the list
        devices[device.address] = device
        return device
    }
    /**
     * Adds or updates a device in the `devices` map and then notifies observers via `devicesLiveData`.
     *
     * @param device The [BleDeviceInfo] to add or update.
     * @param enabled True if the device should be marked as enabled, false otherwise.
     * @return The [BleDeviceInfo] that was added or updated.
     */
    private fun updateAndNotify(device: BleDeviceInfo, enabled: Boolean): BleDeviceInfo {
        val result = updateDevice(device, enabled)

        // ArrayList copies the values at this moment, so observers get a snapshot rather than a
        // live view of the map.
        devicesLiveData.postValue(ArrayList(devices.values))

        return result
    }

}

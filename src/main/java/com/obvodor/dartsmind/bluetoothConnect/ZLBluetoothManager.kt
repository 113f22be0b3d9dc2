/*
 * Runs both sides of a Bluetooth LE handshake that gathers players for a game, with the local
 * player always first in the player list. In the create (central) role it scans for the shared
 * service UUID, connects to each new device, and discovers services. It then requests an MTU,
 * reads the peer's pipe-separated profile, records the player, writes its own id and name back,
 * and closes the link. In the join (peripheral) role it hosts a GATT server built in init,
 * advertises the same service, serves the profile on reads, and accepts exactly one central's
 * write before it stops advertising and refuses further requests. Both roles share the
 * open-connection set, the player list and the connected flag, which resetSomeData restores before
 * each task, and every result reaches the delegate on the main looper.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.toIntlString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The constructor list must already hold the local player at index 0; it is captured as
 * selfPlayerInfo, so an empty list throws on construction, and every reset rebuilds the list
 * around that same entry.
 */
@SuppressLint("MissingPermission")
class ZLBluetoothManager(private val context: Context, var discoveredPlayerInfoArray: MutableList<PlayerInfo>) {
    private val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Cap on list entries including the local player, so at most five remote players can be added.
     */
    val maxP = 6
    private val selfPlayerInfo = discoveredPlayerInfoArray[0]
    /**
     * Built once in init from the AppVars and X01AvgManager values of that moment and served
     * unchanged to every central that reads.
     */
    private var bleString = ""

    /**
     * These three strings are compared with uppercased UUID strings in the GATT callbacks, so they
     * must stay uppercase or nothing will match.
     */
    private val sUUID = "F8D2EBAA-F8C8-44EF-B95C-BD4F16A41998"
    private val cUUID_R = "9BC3926A-FC97-4B60-B933-2EA1173B0EFF"
    private val cUUID_RW = "4432327E-688A-4C57-8BE9-C2549AE9E765"

    private val bluetoothAdapter: BluetoothAdapter by lazy{ bluetoothManager.adapter }

    private val bleScanner: BluetoothLeScanner? by lazy{ bluetoothAdapter.bluetoothLeScanner }
    /**
     * Only advertisements carrying sUUID pass, which is exactly what advertiseData below emits, so
     * two instances in opposite roles find each other.
     */
    private val scanFilter: ScanFilter = ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(sUUID)).build()
    /**
     * ALL_MATCHES reports the same device repeatedly, so onScanResult deduplicates by MAC address.
     */
    private val scanSettings: ScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build()

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            zlPrint("BLE scan failed: $errorCode")
        }

        // A device is skipped only while its connection is in discoveredPeripherals; once
        // closeGattAndRemoveReference drops it, a later scan result connects to it again.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            zlPrint("Found BLE device! Mac address: ${result.device.address}")
            val discoveredPeripheralsMacAddr = discoveredPeripherals.map { it.device.address }
            if(!discoveredPeripheralsMacAddr.contains(result.device.address)){
                val gatt = result.device.connectGatt(context, false, gattCallback)
                discoveredPeripherals.add(gatt!!)
            }else{
                zlPrint("已经连接过了")
            }
        }
    }

    private val bleAdvertiser: BluetoothLeAdvertiser? by lazy{ bluetoothAdapter.bluetoothLeAdvertiser }
    /**
     * The advertisement must be connectable, or centrals could not open the GATT connection that
     * the server callbacks answer.
     */
    private val advertiseSettings: AdvertiseSettings = AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM).setConnectable(true).build()
    private val service = BluetoothGattService(UUID.fromString(sUUID), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    /**
     * Only the service UUID is carried, which keeps the payload small and is what scanFilter
     * matches on.
     */
    private val advertiseData: AdvertiseData = AdvertiseData.Builder().setIncludeDeviceName(false).addServiceUuid(ParcelUuid(UUID.fromString(sUUID))).build()
    private val advertiseCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            super.onStartFailure(errorCode)
            zlPrint("advertise 失败，errorCode: $errorCode")
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            super.onStartSuccess(settingsInEffect)
            zlPrint("advertise 成功开启")
        }
    }


    /**
     * Holds one BluetoothGatt per connection still in progress; copy-on-write lets resetSomeData
     * and onScanResult iterate a snapshot while callbacks add or remove entries.
     */
    var discoveredPeripherals : MutableSet<BluetoothGatt> = CopyOnWriteArraySet()

    private val gattCallback: BluetoothGattCallback = object: BluetoothGattCallback() {
        // The value has the layout built in init:
        // id|name|proFlag|coins|goodPct|avgDartsTime|avgTo501|legAvg. Rejections close the link in
        // this order: an id already in the list (including our own), a full list, then fewer than
        // two fields. Split always yields at least one element, so index 0 is safe in the loop.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                zlPrint("BluetoothGattCallback: Read characteristic ${characteristic.uuid}:\n${String(characteristic.value, Charsets.UTF_8)}")
                val playerInfoStr = String(characteristic.value, Charsets.UTF_8).split("|")
                //检查是否已经发现了同一名用户
                for(info in discoveredPlayerInfoArray){
                    if(info.id == playerInfoStr[0]){
                        // Index 0 is the local player, so a match there means the peer is the same
                        // account.
                        if(discoveredPlayerInfoArray[0].id == playerInfoStr[0]){
                            zlPrint("It's myself")
                        }else{
                            zlPrint("same userId already discovered")
                        }
                        closeGattAndRemoveReference(gatt)
                        return
                    }
                }
                if(discoveredPlayerInfoArray.size >= maxP){
                    zlPrint("already have max players, no more player can join!")
                    closeGattAndRemoveReference(gatt)
                    return
                }
                // For example, a value of "abc" splits to one element and is rejected here.
                if(playerInfoStr.size < 2){
                    zlPrint("player info incomplete")
                    closeGattAndRemoveReference(gatt)
                    return
                }
                val player = PlayerInfo(playerInfoStr[0], playerInfoStr[1], false)

                //储存其他设备发送过来的信任度和x01水平信息
                if(playerInfoStr.size >= 8){
                    val trustInfo = listOf<Double?>(playerInfoStr[2].toDoubleOrNull(), playerInfoStr[3].toDoubleOrNull(), playerInfoStr[4].toDoubleOrNull(), playerInfoStr[5].toDoubleOrNull())
                    TrustInfoManager.updateData(player.id, trustInfo)
                    val levelInfoFirst = playerInfoStr[6].toDoubleOrNull()
                    val levelInfoSecond = playerInfoStr[7].toDoubleOrNull()
                    if(levelInfoFirst!= null && levelInfoSecond!= null && levelInfoSecond >= 1){
                        X01AvgManager.updateData(player.id, listOf(levelInfoFirst, levelInfoSecond))
                    }
                }
                zlPrint("Find player: ${player.name}")
                discoveredPlayerInfoArray.add(player)
                // Sends the id|name value prepared in onServicesDiscovered; the peripheral's
                // onCharacteristicWriteRequest treats it as the join, and onCharacteristicWrite
                // then closes this link.
                gatt.writeCharacteristic(gatt.getService(UUID.fromString(sUUID))?.getCharacteristic(UUID.fromString(cUUID_RW)))
                // Posting to the main looper makes the delegate run on the main thread rather than
                // on the GATT callback thread.
                Handler(Looper.getMainLooper()).post {
                    delegate?.get()?.didFindPlayer(player)
                }
                // Checked again after the add: when the list reaches six, scanning stops, and any
                // connection still in flight is refused by the earlier cap check.
                if(discoveredPlayerInfoArray.size >= maxP){
                    zlPrint("already have max players, central device stop scan.")
                    Handler(Looper.getMainLooper()).post {
                        stopScan()
                        delegate?.get()?.didReachMaxAmount()
                    }
                }
            }else {
                zlPrint("BluetoothGattCallback: Characteristic read failed for ${characteristic.uuid}, error: $status")
                closeGattAndRemoveReference(gatt)
            }
        }

        // The link closes whatever the status, so each peer costs exactly one read and one write.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                zlPrint("BluetoothGattCallback: Wrote to characteristic successfully");
            } else {
                zlPrint("write request may be refused");
            }
            closeGattAndRemoveReference(gatt)
        }

        // The central chain runs connected, discoverServices, onServicesDiscovered, requestMtu,
        // onMtuChanged, read, write, close; any non-success status here ends it by closing.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val deviceAddress = gatt.device.address

            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        zlPrint("BluetoothGattCallback: Successfully connected to $deviceAddress")
                        gatt.discoverServices()
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        zlPrint("BluetoothGattCallback: Successfully disconnected from $deviceAddress")
                        closeGattAndRemoveReference(gatt)
                    }
                }
            } else {
                zlPrint("BluetoothGattCallback: Error $status encountered for $deviceAddress Disconnecting...")
                closeGattAndRemoveReference(gatt)
            }
        }

        // The read is issued only after the MTU exchange and proceeds even when that exchange
        // failed; a missing service or characteristic closes the link.
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            zlPrint("ATT MTU changed to $mtu, success: ${status == BluetoothGatt.GATT_SUCCESS}")
            val readCharacteristic = gatt.getService(UUID.fromString(sUUID))?.getCharacteristic(UUID.fromString(cUUID_R))
            if(readCharacteristic != null){
                zlPrint("readCharacteristic --->")
                gatt.readCharacteristic(readCharacteristic)
            }else{
                closeGattAndRemoveReference(gatt)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            gatt?.let {
                val discoveredServices = it.services
                var mtuRequested = false
                // Matching works on uppercased UUID strings against the uppercase constants.
                discoveredServices.forEach { service ->
                    if (service.uuid.toString().uppercase() == sUUID) {
                        service.characteristics.forEach { characteristic ->
                            if (characteristic.uuid.toString().uppercase() == cUUID_R) {
                                zlPrint("cUUID_R: $cUUID_R")
                                // The MTU request is what moves the chain on to onMtuChanged; if
                                // it is never made, the link is closed below.
                                gatt.requestMtu(517)
                                mtuRequested = true
                            }else if(characteristic.uuid.toString().uppercase() == cUUID_RW){
                                zlPrint("cUUID_RW: $cUUID_RW")
                                // This only sets the value locally on the characteristic object;
                                // it is sent later by writeCharacteristic in onCharacteristicRead,
                                // once the peer is accepted.
                                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                                characteristic.value = "${selfPlayerInfo.id}|${selfPlayerInfo.name}".toByteArray(Charsets.UTF_8)
                            }
                        }
                    }
                }
                // A device without the read characteristic never gets an MTU request, so it is
                // closed here.
                if(!mtuRequested) closeGattAndRemoveReference(it)
            }
        }
    }

    /**
     * Once a central's write is accepted, every later read or write request is refused until
     * resetSomeData clears the flag.
     */
    private var isConnectedToSomeCentral = false

    private val gattServerCallback: BluetoothGattServerCallback = object: BluetoothGattServerCallback() {
        // Serves bleString from the requested offset so clients can read it in chunks. For
        // example, with a 300-byte value and offset 250, bytes 250 to 299 are sent; minOf keeps an
        // offset past the end from going out of range.
        override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic?) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
            if(characteristic?.uuid.toString().uppercase() == cUUID_R && !isConnectedToSomeCentral){
                zlPrint("收到来自central device的read请求, 且characteristic uuid正确")
                val sendValue = bleString.toByteArray(Charsets.UTF_8)
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, sendValue.copyOfRange(minOf(offset, sendValue.size), sendValue.size))
            }else{
                zlPrint("收到来自central device的read请求, cUUID_R不匹配或本设备已经连接至其他central了，故拒绝请求。")
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null)
            }
        }

        // A write is accepted only if it splits into at least id and name and the id differs from
        // ours. Accepting stops advertising, sets the flag and answers with success whether or not
        // responseNeeded is set.
        override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic?, preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
            if(characteristic?.uuid.toString().uppercase() == cUUID_RW && !isConnectedToSomeCentral){
                zlPrint("收到来自central device的write请求, 且characteristic uuid正确")
                val playerInfoStr = value?.let { String(it, Charsets.UTF_8).split("|") }
                if(playerInfoStr == null || playerInfoStr.size < 2){
                    zlPrint("player info incomplete")
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null)
                }else if(playerInfoStr[0] == selfPlayerInfo.id){
                    zlPrint("cannot connect to your own dartsmind account")
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null)
                }else{
                    stopAdvertising()
                    isConnectedToSomeCentral = true
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
                    val scannedPlayer = PlayerInfo(playerInfoStr[0], playerInfoStr[1], false)
                    Handler(Looper.getMainLooper()).post {
                        delegate?.get()?.didDisplayOnCentralDevice(scannedPlayer)
                    }
                }
            }else{
                zlPrint("收到来自central device的write请求, cUUID_RW不匹配或本设备已经连接至其他central了，故拒绝请求。")
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null)
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            zlPrint("onConnectionStateChange ---")
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            super.onServiceAdded(status, service)
            zlPrint("onServiceAdded ---")
        }
    }

    /**
     * Null when openGattServer fails; startAdvertising checks this and broadcasts
     * GattServerNotSupport instead of advertising.
     */
    var gattServer: BluetoothGattServer?
    init {
        // The field order must match the indices read in onCharacteristicRead, and "-" marks a
        // missing value, which the reader turns into null.
        val proFlag = if(AppVars.isProAccount) "1" else "0"
        val coinsAmount = AppVars.coinsAmount.toIntlString(1)
        val goodPctString = AppVars.goodPct?.toIntlString(3) ?: "-"
        val avgDartsTimeString = AppVars.avgDartsTime?.toIntlString(0) ?: "-"
        val x01AvgArray = X01AvgManager.getData(selfPlayerInfo.id)
        // Index 0 and index 1 become fields 6 and 7, the pair the reading side validates before
        // storing.
        val avgTo501String = x01AvgArray?.get(0)?.toIntlString(4) ?: "-"
        val legAvgString = x01AvgArray?.get(1)?.toIntlString(0) ?: "-"
        bleString = "${selfPlayerInfo.id}|${selfPlayerInfo.name}|$proFlag|$coinsAmount|$goodPctString|$avgDartsTimeString|$avgTo501String|$legAvgString"
        // The server and its service exist from construction, so advertising later only needs
        // startAdvertising.
        gattServer = bluetoothManager.openGattServer(context, gattServerCallback)
        // cUUID_R is read-only and carries the profile; cUUID_RW accepts the central's write of
        // id|name.
        val newCharacteristic = BluetoothGattCharacteristic(UUID.fromString(cUUID_R), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        val newCharacteristic2 = BluetoothGattCharacteristic(UUID.fromString(cUUID_RW), BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ)
        service.addCharacteristic(newCharacteristic)
        service.addCharacteristic(newCharacteristic2)
        // Existing services are cleared first so that this service is the only one exposed.
        gattServer?.clearServices()
        gattServer?.addService(service)
    }

    /**
     * Closes the connection and removes the set entry with the same device address, letting a
     * later scan result reconnect to that device.
     */
    private fun closeGattAndRemoveReference(gatt: BluetoothGatt) {
        gatt.close()
        val foundGatt = discoveredPeripherals.find { it.device.address == gatt.device.address }
        foundGatt?.let{
            discoveredPeripherals.remove(foundGatt)
        }
    }

    /**
     * Closes every open connection, then swaps in a fresh set and a fresh list holding only the
     * local player, and re-enables the server's request handling.
     */
    private fun resetSomeData() {
        for (gatt in discoveredPeripherals) {
            gatt.close()
        }
        discoveredPeripherals = CopyOnWriteArraySet()
        discoveredPlayerInfoArray = mutableListOf(selfPlayerInfo)
        isConnectedToSomeCentral = false
    }

    /**
     * Tears down both roles: the server is closed, scanning and advertising stop, and every
     * central connection is closed.
     */
    fun clear(){
        gattServer?.close()
        gattServer?.clearServices()
        stopScanAndAdvertising()
        resetSomeData()
    }

    /**
     * A null bleAdvertiser, for example when the adapter offers no LE advertiser, makes this call
     * do nothing without any broadcast.
     */
    fun startAdvertising(){
        if(gattServer == null){
            sendBroadcast(IntentActionName.GattServerNotSupport)
            return
        }

        bleAdvertiser?.startAdvertising(advertiseSettings, advertiseData, advertiseCallback)
    }

    /**
     * Create means the central role: it starts from a clean state, then scans.
     */
    fun startCreateTask(){
        zlPrint("start create task, scan For Peripherals")
        resetSomeData()
        startScan()
    }

    /**
     * Join means the peripheral role: it starts from a clean state, then advertises the service.
     */
    fun startJoinTask(){
        zlPrint("start join task, advertising dartsmindService")
        resetSomeData()
        startAdvertising()
    }

    /**
     * When the adapter is not on, this returns before scanning and records no timestamp.
     */
    fun startScan(){
        if(bluetoothAdapter.state == BluetoothAdapter.STATE_ON){
            bleScanner!!.startScan(listOf(scanFilter), scanSettings, scanCallback)
        }else{
            return
        }
        // Timestamps stay grouped in a window that starts at the first entry. For example, with
        // [100], scans at 110 and 125 give [100, 110, 125], but at 131 the difference from 100 is
        // 31, which is over 30, so the list restarts as [131].
        val nowInSeconds = Date().time/1000
        if(AppVars.scanTimeStamps.isEmpty()){
            AppVars.scanTimeStamps = mutableListOf(nowInSeconds)
        }else if(nowInSeconds - AppVars.scanTimeStamps.first() > 30){
            AppVars.scanTimeStamps = mutableListOf(nowInSeconds)
        }else{
            AppVars.scanTimeStamps.add(nowInSeconds)
        }
        zlPrint("scan time stamps: ${AppVars.scanTimeStamps}")
    }

    fun stopAdvertising(){
        bleAdvertiser?.stopAdvertising(advertiseCallback)
    }

    /**
     * The same adapter-state check as startScan guards stopping.
     */
    fun stopScan(){
        if(bluetoothAdapter.state == BluetoothAdapter.STATE_ON){
            bleScanner?.stopScan(scanCallback)
        }
    }

    fun stopScanAndAdvertising(){
        zlPrint("stop scan and advertising")
        stopScan()
        stopAdvertising()
    }

    /**
     * Held weakly so this manager does not keep the delegate alive; once it is null or collected,
     * the posted callbacks do nothing.
     */
    var delegate : WeakReference<ZLBluetoothDelegate>? = null

    companion object {
        const val BLERequestCode_Scan = 101
    }
}

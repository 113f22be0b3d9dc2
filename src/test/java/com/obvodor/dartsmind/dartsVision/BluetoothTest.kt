package com.obvodor.dartsmind.dartsVision

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.ParcelUuid
import androidx.core.os.bundleOf
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.bluetoothConnect.BluetoothArenaFragment
import com.obvodor.dartsmind.bluetoothConnect.BluetoothCircle
import com.obvodor.dartsmind.bluetoothConnect.BluetoothHomeFragment
import com.obvodor.dartsmind.bluetoothConnect.DisplayedOnCentralFragment
import com.obvodor.dartsmind.bluetoothConnect.ZLBluetoothManager
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    private val service = UUID.fromString("F8D2EBAA-F8C8-44EF-B95C-BD4F16A41998")
    private val readUuid = UUID.fromString("9BC3926A-FC97-4B60-B933-2EA1173B0EFF")
    private val writeUuid = UUID.fromString("4432327E-688A-4C57-8BE9-C2549AE9E765")

    @Before
    fun server() {
        TestServer.server
    }

    @After
    fun close() = closeApp()

    private lateinit var me: cn.leancloud.LCUser

    /** Bluetooth on and allowed; the logged-in user's lobby page, opened as Home opens it (selfId, selfName). */
    private fun openLobby(): Pair<com.obvodor.dartsmind.MainActivity, BluetoothHomeFragment> {
        val activity = startApp()
        val name = "bt" + UUID.randomUUID().toString().take(6)
        cn.leancloud.LCUser().apply { username = name; password = "pw123456"; email = "$name@example.com" }.signUpInBackground().await()
        me = cn.leancloud.LCUser.logIn(name, "pw123456").await()
        shadowOf(activity.application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(adapter).setEnabled(true)
        val page = activity.open(R.id.action_home_to_bluetoothHome, bundleOf("selfId" to me.objectId, "selfName" to me.username)) as BluetoothHomeFragment
        return activity to page
    }

    private fun BluetoothHomeFragment.circle(text: Int) = requireView().find(BluetoothCircle::class.java).single { it.withText(getString(text)).isNotEmpty() }

    private val BluetoothHomeFragment.manager: ZLBluetoothManager
        get() = BluetoothHomeFragment::class.java.getDeclaredField("bluetoothManager").apply { isAccessible = true }.get(this) as ZLBluetoothManager

    /** Taps Join (the app advertises as a peripheral) and gives its GATT server and the other phone, the central. */
    private fun BluetoothHomeFragment.joinAsPeripheral(): Pair<BluetoothGattServer, BluetoothDevice> {
        circle(R.string.join).performClick()
        idle()
        return manager.gattServer!! to BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
    }

    /** Join: the app advertises as a peripheral; the other phone (the central) writes its player: the app shows the "shown on central" page. */
    @Test
    fun joinShowsThePageOfTheCentral() {
        val (activity, page) = openLobby()
        val (server, central) = page.joinAsPeripheral()
        val rw = server.getService(service).getCharacteristic(writeUuid)
        Shadow.extract<ShadowBluetoothGattServer>(server).notifyOnCharacteristicWriteRequest(central, 1, rw, false, true, 0, "bob|Bob".toByteArray())
        idle()
        val shown = activity.current()
        assertTrue(shown is DisplayedOnCentralFragment)
        assertEquals(1, shown.requireView().withText(activity.getString(R.string.connectedToCentralReminder, "Bob")).size)
    }

    /** Join at the default MTU: the central reads the player in parts (the rest at offset 22); the parts make the player once. */
    @Test
    fun aPlayerReadInPartsArrivesWhole() {
        val (_, page) = openLobby()
        val (server, central) = page.joinAsPeripheral()
        val shadowServer = Shadow.extract<ShadowBluetoothGattServer>(server)
        val r = server.getService(service).getCharacteristic(readUuid)
        shadowServer.gattServerCallback.onCharacteristicReadRequest(central, 1, 0, r)
        val whole = shadowServer.responses.last()
        assertTrue(whole.size > 22)
        shadowServer.gattServerCallback.onCharacteristicReadRequest(central, 2, 22, r)
        assertEquals(String(whole), String(whole.copyOf(22) + shadowServer.responses.last()))
    }

    /** Create: the app scans as the central, finds the other phone's player, writes its own, and the player strip leads to the arena. */
    @Test
    fun createFindsThePlayerAndOpensTheArena() {
        val (activity, page) = openLobby()
        page.circle(R.string.create).performClick()
        idle()
        val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val peripheral = adapter.getRemoteDevice("00:11:22:33:44:66")
        val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null,
            byteArrayOf(17, 7) + uuidBytes(service)) as ScanRecord
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        // The running scan (the app's filter on its service) hears the other phone's advertisement.
        val result = ScanResult(peripheral, record, -50, 0)
        scanner.scanCallbacks.single().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        idle()
        val gatt: BluetoothGatt = shadowOf(peripheral).bluetoothGatts.single()
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        // The shadow answers discoverServices, requestMtu, read and write at once (a phone answers later): the
        // writable characteristic is listed first so that it is known before the read's answer arrives.
        val gattService = BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(writeUuid, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ))
            addCharacteristic(BluetoothGattCharacteristic(readUuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { value = "bob|Bob|0|2.0|-|-|-|-".toByteArray() })
        }
        shadowGatt.addDiscoverableService(gattService)
        val cb = shadowGatt.gattCallback
        cb.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
        assertEquals(listOf(me.objectId, "bob"), page.manager.discoveredPlayerInfoArray.map { it.id })
        assertEquals("${me.objectId}|${me.username}", String(gattService.getCharacteristic(writeUuid).value))

        later()
        page.requireView().find(com.obvodor.dartsmind.bluetoothConnect.ConnectedPlayersView::class.java).single().performClick()
        later()
        val arena = activity.current()
        assertTrue(arena is BluetoothArenaFragment)
        assertEquals(1, arena.requireView().withText("Bob").size)
    }

    /** A 128-bit service UUID as the advertising data carries it (little-endian). */
    private fun uuidBytes(u: UUID): ByteArray {
        val b = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        b.putLong(u.leastSignificantBits); b.putLong(u.mostSignificantBits)
        return b.array()
    }
}

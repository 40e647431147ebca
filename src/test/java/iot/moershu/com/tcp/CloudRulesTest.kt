package iot.moershu.com.tcp

import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.tsmart.entity.AttributeSend
import com.velrivik.lib.tsmart.interfaces.CommandCallback
import com.velrivik.lib.tsmart.interfaces.ICommandReceive
import com.velrivik.lib.tsmart.interfaces.TSmartTcp
import com.velrivik.stand.FrameServer
import iot.moershu.com.datalib.entity.TBDevice
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.datalib.utils.GsonFactory
import iot.moershu.com.host.Phone
import iot.moershu.com.host.Stands
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** The link's rules, against a cloud whose answers each test writes (the key exchange is FrameServer's). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudRulesTest {
    private val phone = Phone()
    /**
     * The uid "u1" is the same one the cloud's push carries in its "uid" field.
     */
    private val device = GsonFactory.instance.create().fromJson("{\"deviceId\":\"d1\",\"deviceUid\":\"u1\"}", TBDevice::class.java)
    private val results = ArrayList<ICommandReceive>()

    /**
     * Port 0 lets the cloud pick a free port, and Stands.sdk points the SDK at it. The device list
     * is refilled so it holds only this device.
     */
    private fun start(cloud: FrameServer): FrameServer {
        cloud.start(0)
        Stands.sdk(cloud.port())
        GlobalInfoManager.deviceList.clear()
        GlobalInfoManager.deviceList.add(device)
        return cloud
    }

    /** Sends dp17 as the device home does, with an ack wanted. */
    private fun send() = TSmartTcp.getTSmartCloud().sendDataPoint(device, listOf(AttributeSend().apply { i = 17; v = "1"; t = DataTypeEnum.BYTE.value }), true, CommandCallback { results.add(it) })

    @Test
    fun splitAndGluedFramesPushToldFromReplyBySerial() {
        val cloud = start(object : FrameServer() {
            override fun onRequest(conn: Conn, request: JSONObject) {
                // a push (serial 0) and the first half of the reply in one write, the rest later
                val push = JSONObject().put("cmd", 52).put("serial", "0").put("status", 0).put("uid", "u1")
                    .put("data", JSONArray().put(JSONObject().put("i", 17).put("v", "1").put("t", 1)))
                // The reply frame is built whole first so it can be cut into two halves.
                val answer = frame(conn, reply(request, 0))
                write(conn, frame(conn, push) + answer.copyOf(answer.size / 2))
                // The pause makes the second half arrive in a later write, so the link has to hold
                // a partial frame until the rest comes.
                Thread.sleep(300)
                write(conn, answer.copyOfRange(answer.size / 2, answer.size))
            }
        })
        send()
        phone.run(5000) { results.isNotEmpty() }
        // The extra 500 ms gives time for a second callback to show up; there must be none.
        phone.run(500)
        // the key exchange went first; the command waited for it
        assertEquals(listOf(0, 60), cloud.received().map { it.getInt("cmd") })
        // There is exactly one result. The push with serial 0 must not be taken as the reply to
        // command 60.
        assertEquals(listOf(60 to 0), results.map { it.cmd to it.result })
        assertEquals("1", device.getDataPoint(17)?.value)
    }

    @Test
    fun unansweredCommandTimesOutWith260() {
        start(object : FrameServer() {
            override fun onRequest(conn: Conn, request: JSONObject) {
                // Only the first command 60 gets an answer; the second never does.
                if (count(60) == 1) write(conn, frame(conn, reply(request, 0)))
            }
        })
        send()
        phone.run(5000) { results.isNotEmpty() }
        // a later command, after the time-out check has run once
        phone.run(6000)
        send()
        // The second result only comes from the time-out check, so the wait is long.
        phone.run(25000) { results.size == 2 }
        assertEquals(listOf(0, 260), results.map { it.result })
    }

    @Test
    fun unansweredCommandAfterReleaseAndNewInitTimesOutWith260() {
        val cloud = start(object : FrameServer() {
            override fun onRequest(conn: Conn, request: JSONObject) {
                if (count(60) == 1) write(conn, frame(conn, reply(request, 0)))
            }
        })
        send()
        phone.run(5000) { results.isNotEmpty() }
        // released and started again while the first time-out check is still pending
        Stands.sdk(cloud.port())
        // The command sent after the second init must still time out with 260.
        send()
        phone.run(25000) { results.size == 2 }
        assertEquals(listOf(0, 260), results.map { it.result })
    }
}

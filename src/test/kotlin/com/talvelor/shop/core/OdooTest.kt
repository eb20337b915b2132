/*
 * Runs the Odoo JSON-RPC client against a local HttpServer whose answer each case swaps through
 * the reply lambda. start sets the talvelor.server property to this server before Odoo.init, so
 * that order matters. stop frees the port after each test. One test checks how the reply envelope
 * becomes rows or OdooError codes; the other checks that the session id and uid are kept and
 * cleared under TestStub.
 */
package com.talvelor.shop.core

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OdooTest {
    private lateinit var server: HttpServer
    /**
     * Maps the request body to an HTTP status and a response body; the default answers 200 with an
     * empty object.
     */
    private var reply: (String) -> Pair<Int, String> = { 200 to "{}" }

    @Before fun start() {
        // Port 0 lets the OS choose a free port, which is read back from server.address below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (code, body) = reply(ex.requestBody.readBytes().decodeToString())
            val bytes = body.toByteArray()
            // The length sent is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("talvelor.server", "http://127.0.0.1:${server.address.port}")
        Odoo.init(ApplicationProvider.getApplicationContext<Context>())
    }

    @After fun stop() = server.stop(0)

    /**
     * Returns the OdooError the block throws. If the block returns normally, fail throws an
     * AssertionError, which this catch does not take, so the test fails.
     */
    private fun error(block: suspend () -> Unit): OdooError =
        try { runBlocking { block() }; fail("no error"); throw AssertionError() } catch (e: OdooError) { e }

    @Test fun resultAndErrorsOfTheEnvelope() = runBlocking {
        reply = { 200 to """{"jsonrpc":"2.0","id":1,"result":[{"id":7,"x_name":"A","x_account_id":[3,"Shop"],"x_note":false}]}""" }
        val rows = Odoo.shared.searchRead("x_talvelor_order", listOf(listOf("id", "=", 7)), listOf("x_name"))
        assertEquals(7, Field.int(rows[0]["id"]))
        assertEquals(3, Field.m2oId(rows[0]["x_account_id"]))
        assertEquals("", Field.str(rows[0]["x_note"]))

        // An error object yields its own code (100 here), an HTTP 503 yields the status, and a
        // body that is not JSON yields -1.
        reply = { 200 to """{"error":{"code":100,"message":"Odoo Session Expired","data":{"message":"Session expired"}}}""" }
        assertEquals(100, error { Odoo.shared.call("m", "read") }.code)
        reply = { 503 to "busy" }
        assertEquals(503, error { Odoo.shared.call("m", "read") }.code)
        reply = { 200 to "<html>" }
        assertEquals(-1, error { Odoo.shared.call("m", "read") }.code)
    }

    @Test fun sessionCookieIsKeptAndClearedAgainstTheStandIn() = runBlocking {
        com.talvelor.shop.TestStub.setUp()
        assertEquals(null, Odoo.shared.currentUID())
        val uid = Odoo.shared.login("owner@shop.example", "owner123")
        val sid = Odoo.currentSessionId()!!
        // The guest instance neither sends nor replaces the stored session.
        Odoo.guest.getJSON("/talvelor/pricing")
        assertEquals(sid, Odoo.currentSessionId())
        assertEquals(uid, Odoo.shared.currentUID())
        // logout must drop both the stored session id and the uid.
        Odoo.shared.logout()
        assertNull(Odoo.currentSessionId())
        assertNull(Odoo.shared.currentUID())
    }
}

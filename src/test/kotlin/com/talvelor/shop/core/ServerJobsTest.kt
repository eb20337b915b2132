/*
 * Drives ShopStore and Odoo against TestStub.server for sign-in, choosing a business, restoring a
 * session, password reset and order status changes. TestStub.setUp runs before each case. Each
 * test runs its suspend calls in order inside runBlocking, then checks ShopStore state, the
 * Keychain or server records.
 */
package com.talvelor.shop.core

import com.talvelor.shop.TestStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in, session and order jobs through core's own classes against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val server = TestStub.server

    @Before fun setUp() { TestStub.setUp() }

    @Test fun signInByEmailOpensTheShopAndAWrongPasswordIsRefused() = runBlocking {
        // A wrong password must raise OdooError. The empty catch takes only that type, so any
        // other exception still fails the test.
        try { ShopStore.signIn("owner@shop.example", "nope", true); fail() } catch (e: OdooError) { }
        ShopStore.signIn("owner@shop.example", "owner123", true)
        assertEquals(Phase.Ready, ShopStore.phase)
        assertEquals(3, ShopStore.accountId)
    }

    @Test fun aMobileWithTwoBusinessesAsksWhichOne() = runBlocking {
        // A mobile shared by two businesses raises ChooseBusiness listing both logins instead of
        // signing in. Here the mobile is typed in Arabic-Indic digits, while businesses below is
        // given Latin digits, and the login picked from its result finishes the sign-in.
        try { ShopStore.signIn("٠٥٠٠٠٠٠٠٠١", "owner123", false); fail() } catch (e: ChooseBusiness) {
            assertEquals(setOf("owner@shop.example", "owner2@shop.example"), e.choices.map { it.login }.toSet())
        }
        ShopStore.signIn(ShopStore.businesses("0500000001").first { it.login.startsWith("owner2") }.login, "owner123", false)
        assertEquals(5, ShopStore.accountId)
    }

    @Test fun anExpiredSessionIsRestoredFromTheKeychainAndSignOutForgetsIt() = runBlocking {
        ShopStore.signIn("owner@shop.example", "owner123", true)
        val before = Odoo.currentSessionId()
        // expireSessions invalidates the session on the server only. poll must notice this, sign
        // in again and end in Ready with a different session id.
        server.expireSessions()
        ShopStore.poll()
        assertEquals(Phase.Ready, ShopStore.phase)
        assertTrue(Odoo.currentSessionId() != before)
        ShopStore.signOut()
        assertEquals(Phase.SignedOut, ShopStore.phase)
        // signOut must clear the Keychain entry as well as the uid.
        assertNull(Keychain.load())
        assertNull(Odoo.shared.currentUID())
    }

    @Test fun passwordResetByEmailAndByWhatsApp() = runBlocking {
        Odoo.shared.resetPassword("owner@shop.example")
        try { Odoo.shared.resetPassword("nobody@shop.example"); fail() } catch (e: OdooError) { }
        // The request is posted as form fields, and the reply must carry the new record's id.
        val reply = Odoo.shared.postFormJSON("/website/form/x_talvelor_pw_req", mapOf("x_name" to "owner@shop.example"))
        assertNotNull(reply["id"])
    }

    @Test fun ordersAreCreatedAndMovedThroughTheirStatuses() = runBlocking {
        ShopStore.signIn("owner@shop.example", "owner123", false)
        assertEquals("ok", ShopStore.request("notices_seen"))
        // create returns a nullable order, hence the assertion. The order is looked up again in
        // ShopStore.orders after each set, because the test expects set to refresh that list.
        val o = ShopStore.create("42")!!
        assertEquals("42", o.number)
        ShopStore.set(o, "ready")
        assertEquals("ready", ShopStore.orders.first { it.id == o.id }.status)
        ShopStore.ringAgain(ShopStore.orders.first { it.id == o.id })
        // After ringAgain, x_rings on the server record must read 2.
        assertEquals(2, Field.int(server.record("x_talvelor_order", o.id)["x_rings"]))
        ShopStore.set(o, "done")
        assertEquals("done", ShopStore.orders.first { it.id == o.id }.status)
    }
}

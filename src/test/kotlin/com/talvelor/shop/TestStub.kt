package com.talvelor.shop

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.core.Keychain
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import kotlinx.coroutines.runBlocking
import stub.ShopServer

/** The server stand-in for tests: started once per JVM, its records reset and the app's
 *  singletons re-initialised (English) before each test. */
object TestStub {
    val server: ShopServer by lazy { ShopServer.start(0) }

    fun setUp(): ShopServer {
        server.reset()
        System.setProperty("talvelor.server", server.url())
        System.setProperty("talvelor.ring", server.url())
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        Prefs.init(ctx)
        Odoo.init(ctx)
        Keychain.init(ctx)
        Lang.init()
        Lang.set(false)
        ShopStore.init()
        return server
    }

    /** Signs in through the app's own ShopStore.signIn. */
    fun signIn(login: String, password: String) = runBlocking { ShopStore.signIn(login, password, true) }

    /** Opens the owner's shop (3), new in the seed, as a paying one: pays its due invoice (INV-0002) through the
     *  stand-in's own rule, which activates the shop and its branch (4) until the invoice's period ends. */
    fun payShop() = server.write("x_talvelor_invoice", 2, mapOf("x_status" to "paid"))
}

/*
 * Talks to a single server over HTTP, using JSON-RPC for model calls and plain form posts or GETs
 * for the rest. Every call goes through request, which brackets the work with NetActivity, and
 * then doRequest. doRequest builds the URL, attaches the stored session cookie when asked, and
 * records any session_id the server sets or expires. jsonRPC adds the JSON-RPC envelope and maps
 * errors to OdooError, and call, searchRead, login, currentUID and logout are thin wrappers over
 * it. The session id lives in the companion and is shared by both instances; init must run before
 * a persisted session can be reused or saved.
 */
package com.talvelor.shop.core

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * signedIn becomes the default for cookies: the shared instance sends and records the session
 * cookie, and the guest instance does neither unless told to.
 */
class Odoo private constructor(private val signedIn: Boolean) {

    class Response(val code: Int, val body: ByteArray, val headers: Map<String, List<String>>) {
        /**
         * Decodes the raw bytes as UTF-8 on every read; nothing is cached.
         */
        val text: String get() = String(body, Charsets.UTF_8)
    }

    /** Runs an HTTP request on the IO dispatcher. `cookies` defaults to whether this
     *  is the signed-in instance; the guest instance sends no session cookie. */
    suspend fun request(
        path: String, method: String = "GET", body: ByteArray? = null,
        contentType: String? = null, extraHeaders: Map<String, String> = emptyMap(),
        absolute: Boolean = false, cookies: Boolean = signedIn,
        followRedirects: Boolean = true,
    ): Response = withContext(Dispatchers.IO) {
        // The result of begin is kept so end runs only when begin returned true, and the finally
        // block pairs them even when doRequest throws.
        val busy = NetActivity.begin()
        try {
            doRequest(path, method, body, contentType, extraHeaders, absolute, cookies, followRedirects)
        } finally {
            if (busy) NetActivity.end()
        }
    }

    private fun doRequest(
        path: String, method: String, body: ByteArray?,
        contentType: String?, extraHeaders: Map<String, String>,
        absolute: Boolean, cookies: Boolean, followRedirects: Boolean,
    ): Response {
        val target = if (absolute) path else "${Brand.HOST}${if (path.startsWith("/")) path else "/$path"}"
        val conn = URL(target).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 20_000
            conn.readTimeout = 25_000
            conn.useCaches = false
            conn.instanceFollowRedirects = followRedirects
            conn.setRequestProperty("User-Agent", "Shop-Android/1.1")
            if (contentType != null) conn.setRequestProperty("Content-Type", contentType)
            extraHeaders.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            // This runs after extraHeaders, and setRequestProperty replaces an existing value, so
            // a Cookie passed in extraHeaders is overwritten whenever cookies is true and a
            // session is stored.
            if (cookies) currentSessionId()?.let {
                conn.setRequestProperty("Cookie", "session_id=$it")
            }
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body) }
            }
            // Reading responseCode sends the request and blocks until the status arrives, so the
            // headers read below are available.
            val code = conn.responseCode
            // Each Set-Cookie line is cut at its first ";" and only a session_id pair is used. For
            // example, "session_id=abc; Max-Age=0; Path=/" counts as expired, so null is saved and
            // the session is cleared; an empty value also clears it. Each matching line calls
            // saveSession, so the last one wins.
            if (cookies) conn.headerFields["Set-Cookie"]?.forEach { line ->
                val pair = line.substringBefore(";")
                if (pair.startsWith("session_id=")) {
                    val value = pair.removePrefix("session_id=")
                    val expired = line.contains("Max-Age=0", true) ||
                        line.contains("expires=Thu, 01 Jan 1970", true)
                    saveSession(value.ifEmpty { null }.takeIf { !expired })
                }
            }
            // errorStream can be null, and then the body is an empty array.
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            val bytes = ByteArrayOutputStream().also { out -> stream?.use { it.copyTo(out) } }.toByteArray()
            // The status line is stored under a null key in headerFields, so filtering it out lets
            // the map be cast to non-null String keys.
            val headers = conn.headerFields.filterKeys { it != null }
            @Suppress("UNCHECKED_CAST")
            return Response(code, bytes, headers as Map<String, List<String>>)
        } finally {
            conn.disconnect()
        }
    }

    /** JSON-RPC call: send params, get `result` back. */
    suspend fun jsonRPC(path: String, params: Map<String, Any>): Any? {
        // The id is random in 1 to 999998, and the reply's id is never compared with it.
        val payload = JSONObject(mapOf(
            "jsonrpc" to "2.0",
            "method" to "call",
            "id" to Random.nextInt(1, 999999),
            "params" to Json.wrap(params),
        ))
        // Cancellation is rethrown so coroutine cancellation propagates; any other transport
        // failure becomes an OdooError with code -2.
        val res = try {
            request(path, "POST", payload.toString().toByteArray(), "application/json")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw OdooError(e.message ?: "Network error", -2)
        }
        // Transient: rate limit (429) and server errors.
        if (res.code == 429 || res.code >= 500) {
            // The HTTP status becomes the error code. Other 4xx replies are not caught here and go
            // on to JSON parsing.
            throw OdooError(Lang.t("الخدمة مشغولة لحظة، بنحاول مرة ثانية…", "Busy for a moment, trying again…"), res.code)
        }
        val obj = try {
            JSONObject(res.text)
        } catch (e: Exception) {
            // Any body that isn't a JSON object ends here with code -1.
            throw OdooError("Unexpected reply from the server", -1)
        }
        if (obj.has("error")) {
            val err = obj.getJSONObject("error")
            // error.data.message is used when it is non-empty, then error.message, then "Error";
            // the code comes from error.code, or 0 if it is absent.
            val msg = err.optJSONObject("data")?.optString("message")
                ?.takeIf { it.isNotEmpty() } ?: err.optString("message", "Error")
            throw OdooError(msg, err.optInt("code", 0))
        }
        // opt returns null when "result" is absent, so a reply with neither result nor error
        // yields null.
        return Json.unwrap(obj.opt("result"))
    }

    /** Any model method via /web/dataset/call_kw. */
    suspend fun call(model: String, method: String, args: List<Any> = emptyList(),
                     kwargs: Map<String, Any> = emptyMap()): Any? =
        jsonRPC("/web/dataset/call_kw",
            mapOf("model" to model, "method" to method, "args" to args, "kwargs" to kwargs))

    /** search_read — a list of flat field maps. */
    suspend fun searchRead(model: String, domain: List<Any>, fields: List<String>,
                           limit: Int? = null, order: String? = null): List<Map<String, Any>> {
        val kwargs = mutableMapOf<String, Any>("fields" to fields)
        limit?.let { kwargs["limit"] = it }
        order?.let { kwargs["order"] = it }
        // The domain is wrapped in a list because it is the single positional argument.
        val result = call(model, "search_read", listOf(domain), kwargs)
        @Suppress("UNCHECKED_CAST")
        return ((result as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()) as List<Map<String, Any>>
    }

    /** Sign in with email + password. Returns the uid. */
    suspend fun login(email: String, password: String): Int {
        // The database is Brand.DATABASE. When this is called on shared, the session cookie in the
        // reply is stored by doRequest.
        val result = jsonRPC("/web/session/authenticate",
            mapOf("db" to Brand.DATABASE, "login" to email, "password" to password))
        // A missing or non-numeric uid is reported as wrong credentials with code 1. Server errors
        // thrown by jsonRPC pass through unchanged.
        val uid = (result as? Map<*, *>)?.get("uid") as? Number
            ?: throw OdooError("Wrong email or password", 1)
        return uid.toInt()
    }

    /** The uid of the stored session; null when signed out or on error. */
    suspend fun currentUID(): Int? {
        // Any failure except cancellation is read as signed out.
        val result = try {
            jsonRPC("/web/session/get_session_info", emptyMap())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        val uid = (result as? Map<*, *>)?.get("uid") as? Number ?: return null
        return uid.toInt()
    }

    /** Best effort — locally signed out either way. */
    suspend fun logout() {
        try {
            // On cancellation the session is cleared before the cancellation is rethrown.
            jsonRPC("/web/session/destroy", emptyMap())
        } catch (e: CancellationException) {
            saveSession(null)
            throw e
        } catch (e: Exception) {
        }
        // Clears both the in-memory and the persisted session whatever the server replied.
        saveSession(null)
    }

    // ── Guest HTML-form endpoints (plain posts, no JSON-RPC) ──

    /** Posts a form through the guest instance; the JSON reply as a map, empty if it isn't one. */
    suspend fun postFormJSON(path: String, fields: Map<String, String>): Map<String, Any> {
        // The status is not checked; an error page that isn't a JSON object also yields an empty
        // map.
        val res = guest.request(path, "POST", formBody(fields).toByteArray(),
            "application/x-www-form-urlencoded", cookies = false)
        return try {
            @Suppress("UNCHECKED_CAST")
            (Json.unwrap(JSONObject(res.text)) as? Map<String, Any>) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /** Fetches a page without the stored session: its Set-Cookie values joined as a
     *  Cookie header, and the page text. */
    private suspend fun guestPage(path: String): Pair<String, String> {
        // With cookies false, the stored session is neither sent nor overwritten by this page's
        // Set-Cookie.
        val res = request(path, cookies = false)
        // For example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1; b=2", and no Set-Cookie
        // header gives "".
        val cookie = res.headers["Set-Cookie"]?.joinToString("; ") { it.substringBefore(";") } ?: ""
        return cookie to res.text
    }

    /** Requests a password reset: fetch the form's CSRF token and cookie, then post the login. */
    suspend fun resetPassword(email: String) {
        val (cookie, html) = guestPage("/web/reset_password")
        // The first hidden input named csrf_token supplies the token; without one the reset fails
        // with code -1.
        val token = Regex("""name="csrf_token" value="([^"]+)"""").find(html)?.groupValues?.get(1)
            ?: throw OdooError("reset", -1)
        // The page's own cookies go in an explicit Cookie header, because cookies false keeps the
        // stored session out; redirects are followed by default.
        val res = request("/web/reset_password", "POST",
            formBody(mapOf("login" to email, "csrf_token" to token)).toByteArray(),
            "application/x-www-form-urlencoded", mapOf("Cookie" to cookie), cookies = false)
        if (res.code >= 400) throw OdooError("reset", -1)
    }

    /** GETs a JSON endpoint; non-200 throws, a reply that isn't a JSON object gives an empty map. */
    suspend fun getJSON(path: String, query: Map<String, String> = emptyMap()): Map<String, Any> {
        // The query is form-encoded, so {"q" to "a b"} becomes "?q=a+b".
        val q = if (query.isEmpty()) "" else "?" + formBody(query)
        // A transport failure becomes an OdooError with code -2, as in jsonRPC.
        val res = try {
            request(path + q)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw OdooError(e.message ?: "Network error", -2)
        }
        // Any status other than 200 throws, including 204 and other 2xx codes.
        if (res.code != 200) throw OdooError("Server busy", res.code)
        return try {
            @Suppress("UNCHECKED_CAST")
            (Json.unwrap(JSONObject(res.text)) as? Map<String, Any>) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    companion object {
        /**
         * Both instances read and write the same companion session and differ only in their
         * default cookie handling.
         */
        val shared = Odoo(true)
        val guest = Odoo(false)

        /**
         * Volatile so a session saved on an IO thread is seen by other threads. prefs stays null
         * until init, and until then saveSession only updates memory.
         */
        @Volatile private var sessionId: String? = null
        private var prefs: SharedPreferences? = null

        fun init(ctx: Context) {
            prefs = ctx.getSharedPreferences("talvelor-net", Context.MODE_PRIVATE)
            sessionId = prefs?.getString("sid", null)
        }

        fun currentSessionId(): String? = sessionId

        private fun saveSession(sid: String?) {
            sessionId = sid
            // The in-memory id is already updated when this runs; apply writes to disk
            // asynchronously.
            prefs?.edit()?.apply {
                if (sid == null) remove("sid") else putString("sid", sid)
                apply()
            }
        }

        /**
         * Keys and values are encoded as UTF-8 and joined with "&"; an empty map gives "".
         */
        fun formBody(fields: Map<String, String>): String = fields.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }
}

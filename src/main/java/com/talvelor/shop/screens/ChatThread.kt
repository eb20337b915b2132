package com.talvelor.shop.screens

import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Json
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OdooError
import java.util.Date
import java.util.concurrent.CancellationException
import org.json.JSONArray

/** One open ticket + its live chat + (desk) a team-claim model. */
class ChatThread(val ticketId: Int, val isTalvelor: Boolean) {
    var title by mutableStateOf("")
    var shop by mutableStateOf("")
    var msgs by mutableStateOf<List<ChatMsg>>(emptyList())
    var status by mutableStateOf("open")
    var rating by mutableIntStateOf(0)
    var ratingNote by mutableStateOf("")
    var urgent by mutableStateOf(false)
    var loaded by mutableStateOf(false)
    var error by mutableStateOf("")
    // team claim (desk)
    var claimId by mutableStateOf<Int?>(null)
    var claimName by mutableStateOf("")
    var callName by mutableStateOf("")      // desk: the colleague currently being called
    var myId by mutableStateOf<Int?>(null)

    // Team list via the /talvelor/team route.
    var team by mutableStateOf<List<TeamMate>>(emptyList())
    var teamLoaded by mutableStateOf(false)
    var myName = ""

    /**
     * Only the desk side can see a ticket as claimed by someone else. claimedByMe has no such
     * check.
     */
    val claimedByOther get() = isTalvelor && claimId != null && claimId != myId
    val claimedByMe get() = claimId != null && claimId == myId

    suspend fun load() {
        try {
            val odoo = Odoo.shared
            val t = odoo.searchRead("x_talvelor_ticket", listOf(listOf("id", "=", ticketId)),
                listOf("x_name", "x_message", "x_reply", "x_status", "x_author",
                    "create_date", "write_date", "x_rating", "x_rating_note", "x_urgent",
                    "x_account_id", "x_unread_shop", "x_unread_talvelor",
                    "x_claim_uid", "x_claim_name", "x_call_uid", "x_call_ack", "x_by_talvelor"), limit = 1).firstOrNull()
                ?: return
            // each conversation message carries its sender (x_author)
            val chat = odoo.searchRead("x_talvelor_chat", listOf(listOf("x_ticket_id", "=", ticketId)),
                listOf("x_name", "x_from_talvelor", "x_author", "create_date", "x_file_name",
                    "x_file_type", "x_file_size", "create_uid", "x_deleted", "x_edited"), order = "id asc")
            val fresh = ArrayList<ChatMsg>()
            // seed with the opening message first, so it keeps its own author + time;
            // the ticket's reply (if any) follows as a desk-side bubble.
            fresh.add(ChatMsg(-2, Field.str(t["x_message"]), fromTalvelor = Field.bool(t["x_by_talvelor"]),
                author = Field.str(t["x_author"]), created = Field.date(t["create_date"])))
            val replyTxt = Field.str(t["x_reply"])
            if (replyTxt.isNotEmpty()) fresh.add(ChatMsg(-1, replyTxt, fromTalvelor = true,
                author = "", created = Field.date(t["write_date"])))
            chat.forEach {
                val dead = Field.bool(it["x_deleted"])
                fresh.add(ChatMsg(Field.int(it["id"]), Field.str(it["x_name"]), Field.bool(it["x_from_talvelor"]),
                    author = Field.str(it["x_author"]), created = Field.date(it["create_date"]),
                    // a deleted message keeps its bubble but drops its attachment
                    fileName = if (dead) "" else Field.str(it["x_file_name"]),
                    fileType = Field.str(it["x_file_type"]),
                    fileSize = Field.int(it["x_file_size"]),
                    // owner check for edit/delete
                    ownerId = Field.m2oId(it["create_uid"]) ?: 0,
                    deleted = dead, edited = Field.bool(it["x_edited"])))
            }
            // The list is replaced only when the rebuilt one differs, so an unchanged reload
            // leaves the state untouched.
            if (fresh != msgs) msgs = fresh
            title = Field.str(t["x_name"]); shop = Field.m2oName(t["x_account_id"])
            // An empty status is shown as "open".
            status = Field.str(t["x_status"]).ifEmpty { "open" }
            rating = Field.int(t["x_rating"]); ratingNote = Field.str(t["x_rating_note"])
            urgent = Field.bool(t["x_urgent"])
            // The user id is fetched once and then reused by isMine and the claim checks.
            if (myId == null) myId = odoo.currentUID()
            if (isTalvelor) { claimId = Field.m2oId(t["x_claim_uid"]); claimName = Field.str(t["x_claim_name"])
                // the pending call-a-teammate, hidden once they ack (x_call_ack)
                callName = if (Field.bool(t["x_call_ack"])) "" else Field.m2oName(t["x_call_uid"]) }
            loaded = true; error = ""
            // mark my side read
            val col = if (isTalvelor) "x_unread_talvelor" else "x_unread_shop"
            // The unread flag is written only when it is set, so most reloads send no extra write.
            if (Field.bool(t[col])) odoo.call("x_talvelor_ticket", "write",
                listOf(listOf(ticketId), mapOf(col to false)))
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { if (!loaded) error = e.message ?: "" }
    }

    /** Post a text line, optimistic. */
    suspend fun send(text: String) {
        // Input that is blank after trimming sends nothing.
        val body = text.trim(); if (body.isEmpty()) return
        // The temporary id counts down from Int.MAX_VALUE, so with 10 bubbles it is 2147483637.
        // That keeps it inside the top 1000 ids, which isMine rejects. The next load() drops the
        // bubble and adds the server row in its place.
        msgs = msgs + ChatMsg(Int.MAX_VALUE - msgs.size, body, fromTalvelor = isTalvelor, author = "", created = Date())
        Odoo.shared.call("x_talvelor_chat", "create", listOf(mapOf(
            "x_ticket_id" to ticketId, "x_name" to body)))
        load()
    }

    /** Post an attachment, ≤ 25 MB enforced before sending. */
    suspend fun sendFile(f: PendingFile) {
        // The limit is 26,214,400 bytes. It is checked before the temporary bubble is added, so an
        // oversized file leaves the list unchanged.
        if (f.data.size > 25 * 1024 * 1024)
            throw OdooError(Lang.t("الملف أكبر من ٢٥ ميجا", "The file is bigger than 25 MB"), 0)
        msgs = msgs + ChatMsg(Int.MAX_VALUE - msgs.size, "📎 ${f.name}",
            fromTalvelor = isTalvelor, author = "", created = Date())
        // If the upload throws, load() is skipped and the temporary bubble stays until the next
        // load.
        attachFilesOrThrow(f); load()
    }

    internal suspend fun attachFilesOrThrow(f: PendingFile) {
        Odoo.shared.call("x_talvelor_chat", "create", listOf(mapOf(
            "x_ticket_id" to ticketId, "x_name" to "",
            "x_file" to Base64.encodeToString(f.data, Base64.NO_WRAP),
            "x_file_name" to f.name, "x_file_type" to f.type, "x_file_size" to f.data.size)))
    }

    // desk: `take = true` takes the ticket, false releases it back to the team.
    suspend fun claim(take: Boolean) {
        if (myId == null) myId = Odoo.shared.currentUID()
        // If no user id can be found, nothing is written.
        val id = myId ?: return
        Odoo.shared.call("x_talvelor_ticket", "write",
            listOf(listOf(ticketId), mapOf("x_claim_uid" to if (take) id else false)))
        load()
    }

    // Load the team once (everyone except me) and pick up my own display name.
    suspend fun loadTeam() {
        // Once a non-empty team is loaded, it is never fetched again. An empty result or a failure
        // lets the next call try again.
        if (team.isNotEmpty()) return
        if (myId == null) myId = Odoo.shared.currentUID()
        try {
            val arr = JSONArray(Odoo.shared.request("/talvelor/team").text)
            val rows = Json.unwrap(arr) as? List<*> ?: emptyList<Any?>()
            team = rows.map {
                val row = it as Map<*, *>
                TeamMate(Field.int(row["id"]), Field.str(row["name"]))
            }.filter { it.id != myId }                // everyone except me
            // If my row is missing, the previous myName is kept.
            val me = rows.find { Field.int((it as Map<*, *>)["id"]) == myId } as Map<*, *>?
            myName = me?.let { Field.str(it["name"]) } ?: myName
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { /* team stays as it was */ }
        // This is set even after a failure, so the UI stops waiting.
        teamLoaded = true
    }

    // desk: call a colleague on this ticket; `ring` flags the call as urgent.
    suspend fun callTeammate(m: TeamMate, ring: Boolean) {
        Odoo.shared.call("x_talvelor_ticket", "write",
            listOf(listOf(ticketId), mapOf(
                "x_call_uid" to m.id, "x_call_urgent" to ring, "x_call_ack" to false,
                "x_call_by" to myName, "x_call_at" to Field.utcString())))
        load()
    }

    /** Is this one of MY messages (I may edit/delete it)? Owner check is
        create_uid. Seeded and optimistic entries are excluded by the id range. */
    fun isMine(m: ChatMsg): Boolean =
        m.id > 0 && m.id < Int.MAX_VALUE - 1000 && m.ownerId != 0 && myId != null
            && m.ownerId == myId && !m.deleted

    /** Edit my own message; the bubble keeps an "edited" mark. */
    suspend fun edit(id: Int, text: String) {
        val body = text.trim(); if (body.isEmpty()) return
        Odoo.shared.call("x_talvelor_chat", "write",
            listOf(listOf(id), mapOf("x_name" to body, "x_edited" to true)))
        load()
    }

    /** Delete my own message: drop the text + attachment and flag it deleted. */
    suspend fun delete(id: Int) {
        Odoo.shared.call("x_talvelor_chat", "write",
            listOf(listOf(id), mapOf(
                "x_name" to "", "x_deleted" to true,
                "x_file" to false, "x_file_name" to false)))
        load()
    }

    /** SHOP: nudge the assigned worker by stamping x_remind_at on the ticket. */
    suspend fun remind() {
        // No load() follows, so the screen does not change.
        Odoo.shared.call("x_talvelor_ticket", "write",
            listOf(listOf(ticketId), mapOf("x_remind_at" to Field.utcString())))
    }

    suspend fun setStatus(s: String) {
        Odoo.shared.call("x_talvelor_ticket", "write",
            listOf(listOf(ticketId), mapOf("x_status" to s)))
        load()
    }

    suspend fun rate(stars: Int, note: String) {
        Odoo.shared.call("x_talvelor_ticket", "write",
            listOf(listOf(ticketId), mapOf("x_rating" to stars, "x_rating_note" to note)))
        load()
    }
}

/** A new ticket's attachments: one x_talvelor_chat per file. */
suspend fun attachFiles(files: List<PendingFile>, ticketId: Int) {
    val thread = ChatThread(ticketId, false)
    files.forEach { thread.attachFilesOrThrow(it) }
}

/*
 * Builds a field map from the member form's states and saves it through the store, for a new
 * member when member is null and for an existing one otherwise. Permission flags are added only
 * for keys the store allows, and a branch only when more than one exists. Email and language are
 * added only for a new member. On success it reports a message and then dismisses, and on failure
 * it writes the error state.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TeamMember
import java.util.concurrent.CancellationException

internal suspend fun saveTeamMember(
    store: ShopStore,
    member: TeamMember?,
    entryMail: String,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    role: MutableState<String>,
    perms: MutableState<Set<String>>,
    branchId: MutableIntState,
    emailLang: MutableState<String>,
    err: MutableState<String>,
) {
        setMemberFormBusy(busy, true)
        // Only send the perms the store allows.
        val v: MutableMap<String, Any?> = mutableMapOf(
            "x_name" to memberFormName(name).trim(),
            "x_role" to memberFormRole(role),
        )
        // Each allowed key becomes x_can_<key>, true when the form's set holds it; for example,
        // with allowed keys "sales" and "stock" and perms {"sales"}, x_can_sales is true and
        // x_can_stock is false.
        for (k in TeamMember.permKeys.filter { store.can(it) }) {
            v["x_can_$k"] = memberFormPerms(perms).contains(k)
        }
        if (store.branchList.size > 1) {
            // A branch is sent only when there is a choice and the id is above 0, so id 0
            // leaves it unset.
            if (memberFormPlace(branchId) > 0) v["x_account_id"] = memberFormPlace(branchId)
        }
        // An edit never sends email or language, so those stay as they were for an existing
        // member.
        if (member == null) {
            v["x_email"] = entryMail
            v["x_lang"] = memberFormEmailLang(emailLang)
        }
        try {
            // member?.id is null for a new member, so the store gets no id in that case.
            store.saveMember(member?.id, v)
            // onDone gets the message before onDismiss closes the form.
            onDone(
                if (member == null) Lang.t("أضفنا المستخدم وأرسلنا الدعوة", "User added and invite sent")
                else Lang.t("تم الحفظ", "Saved")
            )
            onDismiss()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation does not reach the error field.
            throw e
        } catch (e: Exception) {
            // onDismiss is skipped on failure, so the form stays open and shows the message.
            setMemberFormError(err, e.message ?: "")
        } finally {
            setMemberFormBusy(busy, false)
        }
}

private fun memberFormName(state: MutableState<String>): String = state.value

private fun memberFormRole(state: MutableState<String>): String = state.value

private fun memberFormPerms(state: MutableState<Set<String>>): Set<String> = state.value

// The branch's account id; 0 leaves the member where the store puts them.
private fun memberFormPlace(state: MutableIntState): Int = state.intValue

private fun memberFormEmailLang(state: MutableState<String>): String = state.value

private fun setMemberFormBusy(state: MutableState<Boolean>, busy: Boolean) {
    state.value = busy
}

private fun setMemberFormError(state: MutableState<String>, error: String) {
    state.value = error
}

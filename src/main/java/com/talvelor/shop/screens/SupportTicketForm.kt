/*
 * Builds the support ticket form: a subject choice, a title field, a message field, an attachment
 * picker, an error line and a send button. Every value lives in MutableState objects supplied by
 * the caller, so the fields and sendClicked read and write the same state. Pressing send clears
 * the old error and checks that the trimmed title and message are not empty. It then starts
 * SupportSendTicket in the given coroutine scope, handing it that state so it can update the form.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Owns no state of its own; each MutableState comes from the caller and outlives recompositions of
 * this form.
 */
class SupportTicketForm(
    private val scope: CoroutineScope,
    private val store: ShopStore,
    private val nav: Nav,
    private val topics: List<String>,
    private val topicState: MutableState<String>,
    private val titleState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val filesState: MutableState<List<PendingFile>>,
    private val errorState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val toast: ToastState,
) {

    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        RField(Lang.t("الموضوع", "Subject")) { SupportTopicChoices(topics, topicState) }
        RField(Lang.t("عنوان قصير", "Short title")) { SupportTitleField(titleState) }
        RField(Lang.t("رسالتك", "Your message")) { SupportMessageField(messageState) }
        val files = filesState.value
        // Has no remember keys, so the same lambda is kept for the whole composition and always
        // writes to the one filesState.
        val onFilesChange = remember<(List<PendingFile>) -> Unit>({ { list: List<PendingFile> -> filesState.value = list } })
        AttachmentPicker(files, onFilesChange) { toast.show(it) }
        // The error line is drawn only while errorState holds a non-empty message.
        if (errorState.value.length > 0) {
            Text(errorState.value, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
        }
        // Rebuilt only when scope, store or nav change; the other values are MutableState objects
        // read at click time, so their current contents are always used.
        val onClick = remember<() -> Unit>(scope, store, nav) { { sendClicked(scope, errorState, titleState, messageState, store, toast, busyState, topicState, filesState, nav) } }
        PrimaryButton(Lang.t("إرسال", "Send"), busy = busyState.value, onClick = onClick)
        return
    }

    private fun sendClicked(
        scope: CoroutineScope,
        errorState: MutableState<String>,
        titleState: MutableState<String>,
        messageState: MutableState<String>,
        store: ShopStore,
        toast: ToastState,
        busyState: MutableState<Boolean>,
        topicState: MutableState<String>,
        filesState: MutableState<List<PendingFile>>,
        nav: Nav,
    ) {
        // Clearing first means a message from an earlier attempt does not linger after a valid
        // send.
        errorState.value = ""
        val t = titleState.value.trim()
        val m = messageState.value.trim()
        // A title of only spaces trims to empty, so the error is set and no coroutine is launched.
        if (t.length == 0 || m.length == 0) {
            errorState.value = Lang.t("اكتب العنوان والرسالة", "Please add a title and a message")
            return
        }
        // Maps topic keys to display labels in the current language, built fresh on each send.
        val labels = mapOf("help" to Lang.t("مساعدة", "Help"), "billing" to Lang.t("الفواتير", "Billing"), "tablets" to Lang.t("التابلت", "Tablets"), "idea" to Lang.t("اقتراح", "Suggestion"), "other" to Lang.t("أخرى", "Other"))
        // The send runs inside the launched coroutine, so this method returns without waiting for
        // it.
        scope.launch { SupportSendTicket(store, labels, t, m, toast, busyState, topicState, filesState, titleState, messageState, nav, errorState)() }
        return
    }
}

/*
 * Provides the shared Compose building blocks that the screens draw with: shapes, a press-scaling
 * click modifier, text fields and form rows, buttons, tiles, grids, selectable cards, pickers,
 * shrinking text, a toast host and small formatters. Nearly all tappable pieces route taps through
 * pressable, which drops the ripple and scales the element down while pressed. Colours come from
 * Brand and type from brand(TS…), so the whole kit follows those together. Higher pieces are built
 * from lower ones: BigChoices lays ChoiceCards out in a Grid, NotifyPicker is a two-item
 * BigChoices, and StatTile sits in an RCard.
 */
package com.talvelor.shop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Shapes and touch ─────────────────────────────────────────────────────────

/** Rounded corners of radius [r]. */
fun rr(r: Dp): Shape = RoundedCornerShape(r)

/** A click without ripple; the element shrinks to [scale] while pressed. */
fun Modifier.pressable(enabled: Boolean = true, scale: Float = 0.97f, onClick: () -> Unit): Modifier = composed {
    // composed gives each modified element its own remembered source, so two buttons never share a
    // pressed state. clickable below reports its presses into this source.
    val source = remember { MutableInteractionSource() }
    // pressed is read only inside the graphicsLayer block. A press change therefore re-runs that
    // layer block instead of recomposing the caller.
    val pressed by source.collectIsPressedAsState()
    // When disabled the scale stays 1 even if a press registers. With indication = null the scale
    // is the only touch feedback. Because graphicsLayer comes first, the whole clickable area
    // shrinks together.
    graphicsLayer { val s = if (pressed && enabled) scale else 1f; scaleX = s; scaleY = s }
        .clickable(interactionSource = source, indication = null, enabled = enabled, onClick = onClick)
}

// ── Text fields and form rows ────────────────────────────────────────────────

/** A boxed text field; [placeholder] shows while empty. [ltr] keeps the text left to right
 *  (links, codes, numbers) in Arabic too. */
@Composable
fun RText(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    isPassword: Boolean = false,
    ltr: Boolean = false,
    enabled: Boolean = true,
    style: TextStyle = brand(TS.Body),
) {
    // With ltr the field is forced left to right, but only inside the provider below. Otherwise
    // the field inherits the surrounding direction, for example right to left in Arabic.
    val dir = if (ltr) LayoutDirection.Ltr else LocalLayoutDirection.current
    CompositionLocalProvider(LocalLayoutDirection provides dir) {
        // The text colour drops to Brand.sub when disabled. The caller's modifier gets
        // fillMaxWidth added after it.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            modifier = modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = style.copy(color = if (enabled) Brand.ink else Brand.sub),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = singleLine,
            minLines = minLines,
            maxLines = maxLines,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(Brand.amber),
            decorationBox = { inner ->
                Box(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp)
                        .background(Brand.card, rr(12.dp)).border(1.dp, Brand.line, rr(12.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder and the real field share one Box. The placeholder draws
                    // first, so the inner field sits on top. The placeholder disappears as soon as
                    // the first character is typed.
                    if (value.isEmpty() && placeholder.isNotEmpty())
                        // The placeholder uses the field's own style so it lines up with typed
                        // text. It is limited to one line exactly when the field is single-line.
                        Text(placeholder, color = Brand.sub, style = style, maxLines = if (singleLine) 1 else Int.MAX_VALUE)
                    inner()
                }
            },
        )
    }
}

/** A labelled form row: the label (with a red star when [required]), the field, and an optional
 *  [hint] line under it. */
@Composable
fun RField(
    label: String,
    hint: String? = null,
    required: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The label, the field and the hint are stacked 6 dp apart. The required star is a separate
    // Text, so it keeps its red colour beside a grey label.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = Brand.sub, style = brand(TS.Footnote, FontWeight.SemiBold))
            if (required) Text(" *", color = Brand.red, style = brand(TS.Footnote, FontWeight.Bold))
        }
        content()
        if (hint != null) Text(hint, color = Brand.sub, style = brand(TS.Caption))
    }
}

/** A card: white (or dark) surface, hairline border, padded column. */
@Composable
fun RCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The background and the border use the same 18 dp shape, so the fill does not show past the
    // rounded edge. The padding comes after them, so content sits inside the border.
    Column(
        modifier.background(Brand.card, rr(18.dp)).border(1.dp, Brand.line, rr(18.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

// ── Buttons ──────────────────────────────────────────────────────────────────

/** The amber, full-width main button; [busy] shows a spinner and ignores taps. */
@Composable
fun PrimaryButton(
    label: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    bg: Color = Brand.amber,
    fg: Color = Brand.amberInk,
    busy: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // busy keeps the full fill but ignores taps. Disabled ignores taps and also fades the fill to
    // 45 % alpha.
    val on = enabled && !busy
    Row(
        modifier.fillMaxWidth().heightIn(min = 52.dp)
            .pressable(enabled = on, onClick = onClick)
            .background(if (enabled) bg else bg.copy(alpha = 0.45f), rr(14.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While busy the spinner takes the icon's place. The label stays visible either way.
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), color = fg, strokeWidth = 2.dp)
        else if (icon != null) SF(icon, fg, 20.dp)
        Text(label, color = fg, style = brand(TS.Headline, FontWeight.Bold), maxLines = 1)
    }
}

/** The secondary button: a light fill of [tint], text and icon in [tint]. */
@Composable
fun SoftButton(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    tint: Color = Brand.amber,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Unlike PrimaryButton this does not fill the width. Disabling halves the fill alpha from 0.14
    // to 0.07, while the text and icon keep the full tint.
    Row(
        modifier.heightIn(min = 46.dp)
            .pressable(enabled = enabled, onClick = onClick)
            .background(tint.copy(alpha = if (enabled) 0.14f else 0.07f), rr(14.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) SF(icon, tint, 18.dp)
        Text(title, color = tint, style = brand(TS.Subheadline, FontWeight.Bold), maxLines = 1)
    }
}

/** A text-only button. */
@Composable
fun LinkButton(
    text: String,
    color: Color = Brand.amber,
    fontWeight: FontWeight = FontWeight.SemiBold,
    onClick: () -> Unit,
) {
    // pressable comes before padding, so the padded area is part of the touch target.
    Text(
        text,
        modifier = Modifier.pressable(onClick = onClick).padding(horizontal = 8.dp, vertical = 6.dp),
        color = color,
        style = brand(TS.Body, fontWeight),
    )
}

/** A back arrow that pops the page stack. */
@Composable
fun BackButton() {
    // The arrow pops whatever page stack LocalNav provides at this point in the tree.
    val nav = LocalNav.current
    Row(Modifier.pressable(onClick = { nav.pop() }).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        SF("chevron.backward", Brand.amber, 26.dp)
        Text(Lang.t("رجوع", "Back"), color = Brand.amber, style = brand(TS.Body, FontWeight.SemiBold))
    }
}

// ── Chips, headers, tiles ────────────────────────────────────────────────────

/** A small status chip in [color]. */
@Composable
fun Pill(text: String, color: Color) {
    // RoundedCornerShape(50) is in percent, so the chip has fully rounded ends at any height.
    Text(
        text,
        modifier = Modifier.background(color.copy(alpha = 0.15f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = brand(TS.Caption, FontWeight.Bold),
        maxLines = 1,
    )
}

/** A page title with an optional line under it. */
@Composable
fun PageHeader(title: String, subtitle: String? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = brand(TS.Title2, heavy))
        if (subtitle != null) Text(subtitle, color = Brand.sub, style = brand(TS.Subheadline))
    }
}

/** A figure tile: label, big value, optional note and icon. */
@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier, note: String? = null, icon: String? = null) {
    RCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (icon != null) SF(icon, Brand.amber, 16.dp)
            Text(label, color = Brand.sub, style = brand(TS.Footnote, FontWeight.SemiBold), maxLines = 1)
        }
        Text(value, style = brand(TS.Title2, heavy), maxLines = 1)
        // A null or empty note is skipped, so the tile has no blank line under the value.
        if (!note.isNullOrEmpty()) Text(note, color = Brand.sub, style = brand(TS.Caption))
    }
}

/** A big tappable tile: icon over title, in [tint]. */
@Composable
fun BigTile(icon: String, title: String, modifier: Modifier = Modifier, tint: Color = Brand.amber, onClick: () -> Unit) {
    Column(
        modifier.pressable(onClick = onClick).background(tint.copy(alpha = 0.12f), rr(18.dp)).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
    ) {
        SF(icon, tint, 34.dp)
        Text(title, color = Brand.ink, style = brand(TS.Subheadline, FontWeight.Bold), maxLines = 2)
    }
}

// ── Grids and choices ────────────────────────────────────────────────────────

/** [items] in rows of [columns] equal-width cells; cells of a row share its height. */
@Composable
fun <T> Grid(items: List<T>, columns: Int, gap: Dp = 10.dp, content: @Composable (T) -> Unit) {
    // Values below 1 become 1, because chunked rejects sizes of zero or less.
    val n = columns.coerceAtLeast(1)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(gap)) {
        items.chunked(n).forEach { row ->
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(gap)) {
                row.forEach { item -> Box(Modifier.weight(1f).fillMaxHeight()) { content(item) } }
                // A short last row is padded with weighted spacers so its cells keep full-row
                // widths. For example, 5 items in 2 columns leave one cell and one spacer in the
                // third row, each half wide.
                repeat(n - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** A selectable card: amber frame when [selected]; [tag] is a small chip beside the title. */
@Composable
fun ChoiceCard(
    selected: Boolean,
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    tag: String? = null,
    icon: String? = null,
    onClick: () -> Unit,
) {
    // A selected card gets the tint fill and a 2 dp amber border. Otherwise the card gets the
    // plain card fill and a 1 dp line border. The padding is the same in both cases.
    Column(
        modifier.fillMaxWidth().pressable(scale = 0.98f, onClick = onClick)
            .background(if (selected) Brand.tint else Brand.card, rr(14.dp))
            .border(if (selected) 2.dp else 1.dp, if (selected) Brand.amber else Brand.line, rr(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        if (icon != null) SF(icon, if (selected) Brand.amber else Brand.sub, 24.dp)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // weight with fill = false caps the title's width so it wraps before the tag is pushed
            // out. A short title still keeps the tag right beside it.
            Text(title, modifier = Modifier.weight(1f, fill = false), style = brand(TS.Subheadline, FontWeight.Bold))
            if (tag != null) Pill(tag, Brand.amber)
        }
        if (!subtitle.isNullOrEmpty()) Text(subtitle, color = Brand.sub, style = brand(TS.Caption))
    }
}

/** A grid of [ChoiceCard]s, one per choice; the one whose id is [selected] is marked. */
@Composable
fun <T> BigChoices(choices: List<Choice<T>>, selected: T, columns: Int = 2, onPick: (T) -> Unit) {
    // The marked card is the one whose id equals selected. If no id equals it, nothing is marked.
    // fillMaxHeight lets each card take its Grid row's full height.
    Grid(choices, columns, 8.dp) { c ->
        ChoiceCard(c.id == selected, c.title, Modifier.fillMaxHeight(), c.subtitle, icon = c.icon) { onPick(c.id) }
    }
}

/** A checkbox with its label; the whole row toggles. */
@Composable
fun CheckRow(checked: Boolean, label: String, onCheck: (Boolean) -> Unit) {
    // Tapping anywhere on the row reports the opposite of checked. The box only changes once the
    // caller stores that value and passes it back in.
    Row(
        Modifier.pressable(scale = 0.98f, onClick = { onCheck(!checked) }).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            Modifier.size(24.dp).background(if (checked) Brand.amber else Brand.card, rr(7.dp))
                .border(1.5.dp, if (checked) Brand.amber else Brand.line, rr(7.dp)),
            contentAlignment = Alignment.Center,
        ) { if (checked) SF("checkmark", Brand.amberInk, 16.dp) }
        Text(label, style = brand(TS.Subheadline))
    }
}

/** One tappable row of a list, with a check mark when [selected]. */
@Composable
fun ListRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().pressable(scale = 0.99f, onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text pushes the check mark to the end of the row.
        Text(text, modifier = Modifier.weight(1f), style = brand(TS.Body, if (selected) FontWeight.Bold else FontWeight.Normal))
        if (selected) SF("checkmark", Brand.amber, 18.dp)
    }
}

// ── Pickers ──────────────────────────────────────────────────────────────────

/** A city picker over [Lists.cities]; the English name is the value. */
@Composable
fun CityField(value: String, onValue: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    // The stored English name is looked up in Lists.cities and shown in Arabic or English by
    // language. A value not in the list is shown as given. An empty value falls through to the
    // prompt below in Brand.sub.
    val shown = Lists.cities.firstOrNull { it.en == value }?.let { if (Lang.isArabic) it.ar else it.en } ?: value
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).pressable(scale = 0.99f, onClick = { open.value = true })
            .background(Brand.card, rr(12.dp)).border(1.dp, Brand.line, rr(12.dp)).padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(shown.ifEmpty { Lang.t("اختر المدينة", "Choose the city") }, modifier = Modifier.weight(1f),
            color = if (shown.isEmpty()) Brand.sub else Brand.ink, style = brand(TS.Body))
        SF("chevron.down", Brand.sub, 18.dp)
    }
    if (open.value) {
        // Dismissing the dialog only closes it. The value stays unchanged.
        Dialog(onDismissRequest = { open.value = false }) {
            val list = Lists.cities
            // The list is capped at 520 dp tall and scrolls beyond that.
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 520.dp).background(Brand.card, rr(18.dp))) {
                items(list.size) { i -> CityRowContent(list, value, onValue, open, i) }
            }
        }
    }
}

/** How the shop gets its messages (`x_notify`): email or WhatsApp. */
@Composable
fun NotifyPicker(value: String, onValue: (String) -> Unit) {
    // The stored values are "email" and "whatsapp". Any other value leaves both cards unmarked.
    BigChoices(
        listOf(
            Choice("email", Lang.t("الإيميل", "Email"), "envelope.fill"),
            Choice("whatsapp", Lang.t("واتساب", "WhatsApp"), "message.fill"),
        ),
        value, 2, onValue,
    )
}

// ── Text ─────────────────────────────────────────────────────────────────────

/** One line of text that shrinks (down to [minScale] of its size) until it fits. */
@Composable
fun AutoSizeText(text: String, style: TextStyle, color: Color = Color.Unspecified, minScale: Float = 0.6f) {
    // remember is keyed on text, so the scale returns to 1 for each new text.
    val scale = remember(text) { mutableFloatStateOf(1f) }
    Text(
        text,
        color = color,
        style = style.copy(fontSize = style.fontSize * scale.floatValue),
        maxLines = 1,
        softWrap = false,
        onTextLayout = { r -> if (r.hasVisualOverflow && scale.floatValue > minScale) scale.floatValue = maxOf(minScale, scale.floatValue - 0.05f) },
    )
}

// ── Toast and navigation ─────────────────────────────────────────────────────

/** Shows [state]'s text at the bottom of the enclosing Box, then clears it. */
@Composable
fun BoxScope.ToastHost(state: ToastState) {
    // The text is read once per composition and used both as the effect key and for display.
    val text = state.text
    LaunchedEffect(text) {
        // Keying on the text means a new message cancels the running timer and starts a fresh 2.5
        // s timer. The effect launched when the text turns empty does nothing.
        if (text.isNotEmpty()) { delay(2500); state.text = "" }
    }
    if (text.isNotEmpty()) {
        Text(
            text,
            modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)
                .background(Brand.navy, rr(14.dp)).padding(horizontal = 16.dp, vertical = 12.dp),
            color = Color.White,
            style = brand(TS.Subheadline, FontWeight.SemiBold),
        )
    }
}

/** A pushed page on an opaque page background that keeps taps from the pages beneath. */
@Composable
fun NavEntryContent(entry: Nav.Entry) {
    // The empty pointerInput makes the whole page a hit target. Taps on blank areas therefore stop
    // here instead of reaching the page below.
    Box(Modifier.fillMaxSize().background(Brand.page).pointerInput(Unit) {}) { entry.content() }
}

// ── Older names still used by a few files ───────────────────────────────────

/** A small separator dot. */
@Composable
fun RDot() {
    Box(Modifier.padding(horizontal = 8.dp).size(4.dp).background(Brand.line, CircleShape))
}

/** The amber gradient. */
val JPBrush = Brush.linearGradient(listOf(Brand.amber, Color(0xFFE08A00)))

/** Short display formats. */
object Fmt {
    /** A month's short name, e.g. "May". */
    fun month(d: Date): String = SimpleDateFormat("MMM", if (Lang.isArabic) Locale("ar") else Locale.UK).format(d)

    // Only exactly ten digits are regrouped as 3-3-4. Input with a plus sign, spaces or another
    // length is returned unchanged.
    object phone {
        /** A 10-digit mobile number in groups, e.g. "050 123 4567"; anything else as given. */
        fun display(s: String): String =
            if (s.length == 10 && s.all { it.isDigit() }) "${s.take(3)} ${s.substring(3, 6)} ${s.substring(6)}" else s
    }
}

/*
 * Draws two branding previews from saved settings. PhonePreview lays out a customer order page on
 * a fixed 300×600 phone frame and scales it to the requested height. CustomerScreenPreview lays
 * out the second-device welcome panel from a ShopProfile. Both take the header colour from color1
 * with the same fallback, pick text ink through onColor, and apply the same showMode rule for logo
 * versus name. Promo and welcome text pass through formatted, which turns ** and _ marks into bold
 * and italic spans. FormattedField is the editor that inserts those marks around a selection and
 * reports every edit through onChange.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.CustomerOrder
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SocialBadge
import com.talvelor.shop.ui.SocialLinks
import com.talvelor.shop.ui.rr
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import com.talvelor.shop.ui.LinkButton

/** Text colour that reads on [bg]. */
private fun onColor(bg: String) = if (ActivityTheme.isLight(bg)) Color(0xFF111820) else Color.White

/** The customer's order page on a phone, drawn at 300×600 and scaled to [height]. */
@Composable
fun PhonePreview(order: CustomerOrder, logo: Bitmap?, promo: Bitmap?, height: Dp = 560.dp) {
    // Only an empty color1 is replaced. A non-empty string that hexColor can't parse is kept, so
    // the header background falls back to Brand.navy while onColor still judges the raw string.
    val c1 = order.color1.ifEmpty { "#14212E" }
    // The accent for the status line and the link button; an empty or unparsable color2 becomes
    // Brand.amber.
    val c2 = hexColor(order.color2) ?: Brand.amber
    // Scale factor from the design height of 600: at the default 560.dp, k is about 0.933, so the
    // 300×600 frame draws as 280×560.
    val k = height.value / 600f
    // The outer Box takes the scaled footprint, half as wide as it is tall, and centres the frame.
    // requiredSize below ignores these bounds and scale only changes drawing, so centring is what
    // keeps the shrunken phone inside the box.
    Box(Modifier.size(height / 2, height), contentAlignment = Alignment.Center) {
        // scale comes before clip, background and border so the rounded corners and the 6.dp frame
        // shrink together with the content.
        Column(
            Modifier.requiredSize(300.dp, 600.dp).scale(k).clip(rr(36.dp)).background(Color.White).border(6.dp, Color(0xFF111820), rr(36.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                Modifier.fillMaxWidth().background(hexColor(c1) ?: Brand.navy).padding(top = 34.dp, bottom = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // shopName yields a display name and a secondary line for the current language;
                // the second line is drawn only when it is non-empty.
                val (name, second) = order.shopName(Lang.isArabic)
                // showMode picks logo, name or both: "name" hides the logo and "logo" hides the
                // name. With showMode "logo" but no bitmap, this line draws nothing and the next
                // condition is true, so the header never ends up empty.
                if (order.showMode != "name" && logo != null) Image(logo.asImageBitmap(), null, Modifier.height(64.dp).widthIn(max = 200.dp))
                if (order.showMode != "logo" || logo == null) {
                    Text(name, color = onColor(c1), style = brand(TS.Title3, heavy), textAlign = TextAlign.Center)
                    if (second.isNotEmpty()) Text(second, color = onColor(c1).copy(alpha = 0.7f), style = brand(TS.Footnote))
                }
            }
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(Lang.t("رقم طلبك", "Your order"), color = Color(0xFF4A5968), style = brand(TS.Footnote))
                Text(order.number, color = Color(0xFF111820), style = brand(TS.LargeTitle, FontWeight.Black))
                // ActivityTheme.status turns the status code into its label for the current
                // language and order.laStyle; the label is drawn in the accent colour.
                Text(ActivityTheme.status(order.status, Lang.isArabic, order.laStyle), color = c2, style = brand(TS.Headline, heavy), textAlign = TextAlign.Center)
                // The promo block appears when there is an image, text or both; each part inside
                // is then drawn only if present.
                if (promo != null || order.promoText.isNotEmpty()) Column(
                    Modifier.fillMaxWidth().background(Color(0xFFF3F5F7), rr(16.dp)).padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Crop fills the fixed 110.dp-high strip and cuts off whatever part of the
                    // image doesn't match its aspect ratio.
                    promo?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().height(110.dp).clip(rr(12.dp)), contentScale = ContentScale.Crop) }
                    if (order.promoText.isNotEmpty()) Text(formatted(order.promoText), color = Color(0xFF111820), style = brand(TS.Subheadline))
                }
                // The link row exists only when there is a label. Its background is the accent
                // colour, while the icon and label keep a fixed dark colour.
                if (order.linkLabel.isNotEmpty()) Row(
                    Modifier.fillMaxWidth().background(c2, rr(14.dp)).padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically,
                ) {
                    SF(SocialLinks.linkSymbol(order.linkIcon), Color(0xFF2A1A00), 18.dp)
                    Text(order.linkLabel, color = Color(0xFF2A1A00), style = brand(TS.Subheadline, FontWeight.Bold))
                }
                if (order.socials.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each social entry is a pair, and only its first component is passed to
                    // SocialBadge.
                    order.socials.forEach { SocialBadge(it.first, 34.dp) }
                }
                // Any non-empty review value adds the rate-us line; the value itself isn't shown.
                if (order.review.isNotEmpty()) Text(Lang.t("⭐ قيّمنا", "⭐ Rate us"), color = Color(0xFF4A5968), style = brand(TS.Footnote, FontWeight.SemiBold))
            }
        }
    }
}

/** The shop's customer screen (second device): welcome title and text, ad and socials, on the
 *  main colour. */
@Composable
fun CustomerScreenPreview(profile: ShopProfile, shopName: String, logo: Bitmap?, promo: Bitmap?) {
    // Same colour fallback as the phone preview, so both previews start from the same main colour.
    val c1 = profile.color1.ifEmpty { "#14212E" }
    val ink = onColor(c1)
    // Title and text prefer the current language and fall back to the other one. When both
    // languages are empty, the title becomes Welcome below and the text line is left out.
    val title = if (Lang.isArabic) profile.scrTitleAR.ifEmpty { profile.scrTitleEN } else profile.scrTitleEN.ifEmpty { profile.scrTitleAR }
    val text = if (Lang.isArabic) profile.scrTextAR.ifEmpty { profile.scrTextEN } else profile.scrTextEN.ifEmpty { profile.scrTextAR }
    // A fixed 16:10 landscape panel whose height follows the available width.
    Row(
        Modifier.fillMaxWidth().aspectRatio(16f / 10f).clip(rr(18.dp)).background(hexColor(c1) ?: Brand.navy).padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // When the offer column is present, each column gets half the width; without it, this
        // column takes the whole row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (profile.showMode != "name" && logo != null) Image(logo.asImageBitmap(), null, Modifier.height(40.dp))
            if (profile.showMode != "logo" || logo == null) Text(shopName, color = ink, style = brand(TS.Headline, heavy), maxLines = 1)
            Text(title.ifEmpty { Lang.t("أهلاً فيك", "Welcome") }, color = ink, style = brand(TS.Subheadline, FontWeight.Bold))
            if (text.isNotEmpty()) Text(formatted(text), color = ink.copy(alpha = 0.8f), style = brand(TS.Caption))
            if (profile.scrSocial) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The social badges come from a sample order built from the profile, the same list
                // the phone preview shows.
                profile.sampleOrder("preparing").socials.forEach { SocialBadge(it.first, 22.dp) }
            }
        }
        // The offer needs both the scrOffer switch and some content, either an image or promo
        // text.
        if (profile.scrOffer && (promo != null || profile.promoText.isNotEmpty())) Column(
            Modifier.weight(1f).background(Color.White.copy(alpha = 0.12f), rr(12.dp)).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            promo?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().height(70.dp).clip(rr(8.dp)), contentScale = ContentScale.Crop) }
            if (profile.promoText.isNotEmpty()) Text(formatted(profile.promoText), color = ink, style = brand(TS.Caption))
        }
    }
}

/** A text field with bold and italic buttons: they wrap the selection in ** or _. */
@Composable
internal fun FormattedField(value: String, onChange: (String) -> Unit, ph: String) {
    // Holds the text together with the selection, so the bold and italic buttons can see what is
    // selected; remember keeps it across recompositions.
    var field by remember { mutableStateOf(TextFieldValue(value)) }
    // Resynchronises when the caller's value differs from the local text and puts the cursor at
    // the end. After a normal edit, onChange hands back the same text, so no reset happens and the
    // selection survives.
    if (field.text != value) field = TextFieldValue(value, TextRange(value.length))
    fun wrap(mark: String) {
        // min and max put the bounds in order even when the selection was made backwards.
        val s = field.selection.min; val e = field.selection.max
        // Trace: the text "hello" with "el" selected (1 to 3) and the mark "**" gives "h**el**lo".
        // An empty selection inserts the two marks side by side at the cursor.
        val t = field.text.substring(0, s) + mark + field.text.substring(s, e) + mark + field.text.substring(e)
        // The new selection is shifted by the mark length, here to 3..5, so it still covers "el"
        // and not the marks.
        field = TextFieldValue(t, TextRange(s + mark.length, e + mark.length)); onChange(t)
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.fillMaxWidth().background(Brand.card, rr(12.dp)).border(1.dp, Brand.line, rr(12.dp)).padding(horizontal = 14.dp, vertical = 12.dp)) {
            // The placeholder is drawn in the same Box underneath the field, and only while the
            // text is empty.
            if (field.text.isEmpty()) Text(ph, color = Brand.sub, style = brand(TS.Body))
            // Every keystroke updates the local value, including the selection, and then passes
            // just the text to onChange.
            BasicTextField(field, { field = it; onChange(it.text) }, Modifier.fillMaxWidth(), textStyle = brand(TS.Body).copy(color = Brand.ink), minLines = 2)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            LinkButton("B", fontWeight = FontWeight.Black) { wrap("**") }
            LinkButton(Lang.t("مائل", "Italic")) { wrap("_") }
        }
    }
}

/** **bold** and _italic_ marks as styles. */
internal fun formatted(text: String): AnnotatedString = buildAnnotatedString {
    // The pattern matches either **...** or _..._ with a lazy, non-empty body, so each pair closes
    // at the nearest closing mark; unpaired marks stay as literal text.
    Regex("""\*\*(.+?)\*\*|_(.+?)_""").let { re ->
        var at = 0
        for (m in re.findAll(text)) {
            // Copies the plain text between the previous match and this one.
            append(text.substring(at, m.range.first))
            // Group 1 is filled only when the ** branch matched. Since it needs at least one
            // character, an empty group 1 means the _ branch matched.
            val bold = m.groupValues[1].isNotEmpty()
            withStyle(if (bold) SpanStyle(fontWeight = FontWeight.Bold) else SpanStyle(fontStyle = FontStyle.Italic)) {
                append(if (bold) m.groupValues[1] else m.groupValues[2])
            }
            // range.last is inclusive, so the next plain run starts one past it.
            at = m.range.last + 1
        }
        // Trace: "a **b** _c_!" yields "a ", bold "b", " ", italic "c", and then the trailing "!"
        // from this final append.
        append(text.substring(at))
    }
}

package com.talvelor.shop.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.hex
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SectionTitle
import com.talvelor.shop.ui.SocialBadge
import com.talvelor.shop.ui.SocialLinks
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Branding section: names, logo, colours, contact, ad, social links, special button and
 *  lock-screen style, with a live preview. A branch whose look comes from the main shop gets the
 *  pointer card instead. */
@Composable
fun BrandingPage() {
    val store = ShopStore
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val toast = remember { ToastState() }
    val loaded = remember { mutableStateOf(false) }
    val profileState = remember { mutableStateOf(store.profile) }
    val color1State = remember { mutableStateOf(Brand.navy) }
    val color2State = remember { mutableStateOf(Brand.amber) }
    val previewLogoState = remember { mutableStateOf<Bitmap?>(null) }
    val previewPromoState = remember { mutableStateOf<Bitmap?>(null) }
    val newLogoState = remember { mutableStateOf<ByteArray?>(null) }
    val newPromoState = remember { mutableStateOf<ByteArray?>(null) }
    val removeLogoState = remember { mutableStateOf(false) }
    val removePromoState = remember { mutableStateOf(false) }
    val busyState = remember { mutableStateOf(false) }
    // The picture being cropped: bitmap, whether it is the logo, whether the logo cleaner runs after.
    val croppingState = remember { mutableStateOf<Triple<Bitmap, Boolean, Boolean>?>(null) }
    val cleaningState = remember { mutableStateOf(false) }
    val reviewState = remember { mutableStateOf<Pair<Bitmap, Bitmap?>?>(null) }

    // The saved profile fills the editor; run again after each save.
    fun fill() {
        val p = store.profile
        profileState.value = p
        color1State.value = hexColor(p.color1) ?: Brand.navy
        color2State.value = hexColor(p.color2) ?: Brand.amber
        previewLogoState.value = store.logo
        previewPromoState.value = store.promoImage
        newLogoState.value = null; newPromoState.value = null
        removeLogoState.value = false; removePromoState.value = false
    }
    LaunchedEffect(store.accountId) { store.loadProfile(); fill(); loaded.value = true }

    fun picked(logo: Boolean): (Uri?) -> Unit = { uri ->
        if (uri != null) scope.launch {
            val bmp = withContext(Dispatchers.IO) {
                runCatching { ctx.contentResolver.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it) } }.getOrNull()
            }
            if (bmp == null) toast.show(Lang.t("ما قدرنا نفتح الصورة", "We couldn’t open the picture"))
            else croppingState.value = Triple(bmp, logo, logo)
        }
    }
    val pickLogo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), picked(true))
    val pickPromo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), picked(false))

    val blocked = store.account.parentId != null && (store.mainAccount.brandShared || (!store.mainAccount.branchBrandEdit && !store.isBoss))
    DashPage(AppSection.Branding.title(), toast) {
        if (blocked) RCard { BrandingPageCardContent(store, scope) }
        else if (!loaded.value) Text(Lang.t("نحمّل…", "Loading…"), color = Brand.sub, style = brand(TS.Subheadline))
        else {
            if (cleaningState.value) Text(Lang.t("ننظّف خلفية الشعار…", "Cleaning up your logo…"), color = Brand.sub, style = brand(TS.Subheadline))
            val preview = profileState.value.copy(color1 = color1State.value.hex(), color2 = color2State.value.hex())
            BrandingEditorContent(
                isWide(), profileState, pickLogo, previewLogoState, croppingState, newLogoState, removeLogoState,
                color1State, color2State, scope, preview, store, pickPromo, previewPromoState, newPromoState,
                removePromoState, busyState, toast,
            )
        }
    }

    croppingState.value?.let { (src, logo, clean) ->
        CropEditor(src, logo) { out ->
            croppingState.value = null
            if (out == null) return@CropEditor
            if (!logo) { previewPromoState.value = out; newPromoState.value = out.bytes(Bitmap.CompressFormat.JPEG); removePromoState.value = false }
            else if (clean) scope.launch { cleanLogo(out, cleaningState, reviewState) }
            else { previewLogoState.value = out; newLogoState.value = out.bytes(Bitmap.CompressFormat.PNG); removeLogoState.value = false }
        }
    }
    reviewState.value?.let { (raw, cleaned) ->
        LogoReview(raw, cleaned, { reviewState.value = null }) { chosen ->
            previewLogoState.value = chosen
            newLogoState.value = chosen.bytes(Bitmap.CompressFormat.PNG)
            removeLogoState.value = false
        }
    }
}

private fun Bitmap.bytes(f: Bitmap.CompressFormat): ByteArray =
    ByteArrayOutputStream().also { compress(f, if (f == Bitmap.CompressFormat.PNG) 100 else 85, it) }.toByteArray()

/** The shrunk original and the cleaned logo side by side; either can be used. */
@Composable
private fun LogoReview(raw: Bitmap, cleaned: Bitmap?, onDismiss: () -> Unit, onPick: (Bitmap) -> Unit) {
    RSheet(Lang.t("راجع الشعار", "Check your logo"), onDismiss) {
        Text(
            if (cleaned != null) Lang.t("شلنا الخلفية. اختر اللي يعجبك.", "We removed the background. Pick the one you like.")
            else Lang.t("ما قدرنا نشيل الخلفية، تقدر تستخدم الصورة مثل ما هي.", "We couldn’t remove the background; you can use the picture as it is."),
            color = Brand.sub, style = brand(TS.Subheadline),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            listOfNotNull(Lang.t("الأصلية", "Original") to raw, cleaned?.let { Lang.t("بدون خلفية", "Background removed") to it }).forEach { (label, b) ->
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(label, style = brand(TS.Subheadline, FontWeight.SemiBold))
                    Image(b.asImageBitmap(), null, Modifier.fillMaxWidth().height(160.dp).background(Color(0xFFE9E9E9), rr(14.dp)).padding(10.dp))
                    Row { LogoReviewUseContent(onPick, b, onDismiss) }
                }
            }
        }
        LogoReviewCancelContent(onDismiss)
    }
}

/** The form column: every field edits [profileState]; pictures and colours have their own states
 *  until saved. */
@Composable
internal fun forms(
    profileState: MutableState<ShopProfile>,
    pickLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    previewLogoState: MutableState<Bitmap?>,
    croppingState: MutableState<Triple<Bitmap, Boolean, Boolean>?>,
    newLogoState: MutableState<ByteArray?>,
    removeLogoState: MutableState<Boolean>,
    color1State: MutableState<Color>,
    color2State: MutableState<Color>,
    scope: CoroutineScope,
    preview: ShopProfile,
    store: ShopStore,
    pickPromo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    previewPromoState: MutableState<Bitmap?>,
    newPromoState: MutableState<ByteArray?>,
    removePromoState: MutableState<Boolean>,
    busyState: MutableState<Boolean>,
    toast: ToastState,
) {
    val image = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        RCard {
            SectionTitle(Lang.t("الاسم", "Name"))
            RField(Lang.t("الاسم بالإنجليزي", "Name in English")) { BrandingFormsField(profileState) }
            RField(Lang.t("الاسم بالعربي", "Name in Arabic")) { DisplayArField(profileState)() }
            RField(Lang.t("اللغة", "Show the name in")) { NameModeChoices(profileState)() }
            RField(Lang.t("أعلى الصفحة", "At the top")) { ShowModeChoices(profileState)() }
        }
        RCard {
            SectionTitle(Lang.t("الشعار", "Logo"))
            previewLogoState.value?.let {
                Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().height(120.dp).background(Color(0xFFE9E9E9), rr(14.dp)).padding(10.dp))
            }
            SoftButton(Lang.t("اختر شعار", "Choose a logo"), icon = "photo") { pickLogo.launch(image) }
            previewLogoState.value?.let { logo ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SoftButton(Lang.t("قص", "Crop"), Modifier.weight(1f), icon = "crop") { croppingState.value = Triple(logo, true, false) }
                    SoftButton(Lang.t("احذف الشعار", "Remove logo"), Modifier.weight(1f), icon = "trash", tint = Brand.red) {
                        previewLogoState.value = null; newLogoState.value = null; removeLogoState.value = true
                    }
                }
            }
        }
        RCard {
            SectionTitle(Lang.t("الألوان", "Colours"))
            ColorField(Lang.t("اللون الأساسي", "Main colour"), color1State.value, Color1Setter(color1State))
            ColorField(Lang.t("اللون الثاني", "Second colour"), color2State.value, Color2Setter(color2State))
        }
        RCard {
            SectionTitle(Lang.t("التواصل", "Contact"))
            RField(Lang.t("الجوال", "Phone")) { PhoneField(profileState)() }
            RField(Lang.t("المدينة", "City")) { CityInput(profileState)() }
            RField(Lang.t("العنوان", "Address")) { AddressField(profileState)() }
            RField(Lang.t("رابط التقييم", "Review link"), Lang.t("يطلع للعميل بعد ما يستلم طلبه", "Shown to the customer after pickup")) { ReviewField(profileState)() }
        }
        RCard {
            SectionTitle(Lang.t("الإعلان", "Ad"))
            previewPromoState.value?.let {
                Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().height(140.dp).background(Color(0xFFE9E9E9), rr(14.dp)))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SoftButton(Lang.t("صورة الإعلان", "Ad picture"), Modifier.weight(1f), icon = "photo") { pickPromo.launch(image) }
                if (previewPromoState.value != null) SoftButton(Lang.t("احذف الصورة", "Remove picture"), Modifier.weight(1f), icon = "trash", tint = Brand.red) {
                    previewPromoState.value = null; newPromoState.value = null; removePromoState.value = true
                }
            }
            RField(Lang.t("نص الإعلان", "Ad text")) { BrandingPromoTextField(profileState) }
            RField(Lang.t("رابط الإعلان", "Ad link")) { BrandingPromoUrlField(profileState) }
        }
        RCard {
            SectionTitle(Lang.t("حسابات التواصل", "Social accounts"))
            val p = profileState.value
            HandleField("ig", p.instagram) { profileState.value = profileState.value.copy(instagram = it) }
            HandleField("tt", p.tiktok) { profileState.value = profileState.value.copy(tiktok = it) }
            HandleField("sc", p.snapchat) { profileState.value = profileState.value.copy(snapchat = it) }
            HandleField("x", p.twitter) { profileState.value = profileState.value.copy(twitter = it) }
            HandleField("wa", p.whatsapp) { profileState.value = profileState.value.copy(whatsapp = it) }
            HandleField("web", p.website) { profileState.value = profileState.value.copy(website = it) }
        }
        RCard {
            SectionTitle(Lang.t("زر خاص", "Special button"))
            RField(Lang.t("نص الزر", "Button text")) { BrandingLinkLabelField(profileState) }
            RField(Lang.t("الرابط", "Link")) { BrandingLinkUrlField(profileState) }
            Grid(SocialLinks.linkIcons, 5, 8.dp) { BrandingIconChoice(profileState, it) }
        }
        RCard {
            SectionTitle(Lang.t("نوع المحل على شاشة القفل", "Type of shop on the Lock Screen"))
            LockScreenStyleChoices(profileState.value) { profileState.value = it }()
        }
        LockScreenStyleCard(profileState.value) { profileState.value = it }
        PrimaryButton(Lang.t("احفظ", "Save"), icon = "checkmark", busy = busyState.value) {
            // A button label needs the link it opens.
            if (preview.linkLabel.isNotBlank() && preview.linkURL.isBlank()) {
                toast.show(Lang.t("أضف رابط الزر الخاص", "Add the special button’s link")); return@PrimaryButton
            }
            scope.launch {
                busyState.value = true
                try {
                    store.saveProfile(preview, newLogoState.value, removeLogoState.value, newPromoState.value, removePromoState.value)
                    profileState.value = store.profile
                    previewLogoState.value = store.logo; previewPromoState.value = store.promoImage
                    newLogoState.value = null; newPromoState.value = null
                    removeLogoState.value = false; removePromoState.value = false
                    toast.show(Lang.t("تم الحفظ ✓", "Saved ✓"))
                } catch (e: CancellationException) { throw e } catch (e: Exception) {
                    toast.show(e.message ?: Lang.t("ما قدرنا نحفظ", "We couldn’t save"))
                } finally { busyState.value = false }
            }
        }
    }
}

private val palette = listOf(
    "#14212E", "#000000", "#1D2F42", "#1E4D3B", "#4A2C1D", "#5B1F2E", "#7B2CBF", "#C1121F",
    "#F2A40F", "#FFC94D", "#E4572E", "#E0457B", "#3DB2FF", "#2A9D8F", "#8BC34A", "#FFFFFF",
)

/** A colour row that opens a palette of swatches. */
@Composable
private fun ColorField(label: String, value: Color, onChange: (Color) -> Unit) {
    val open = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().pressable { open.value = !open.value }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(Modifier.size(36.dp).background(value, rr(10.dp)).border(1.dp, Brand.line, rr(10.dp)))
        Text(label, Modifier.weight(1f), style = brand(TS.Body, FontWeight.SemiBold))
        Text(value.hex(), color = Brand.sub, style = brand(TS.Subheadline))
    }
    if (open.value) Grid(palette, 8, 8.dp) { h -> Box(Modifier.semantics { contentDescription = h }) { ColorSwatchContent(h, value, onChange, open) } }
}

/** One social account: its badge, the handle as typed, and the link SocialLinks makes of it. */
@Composable
private fun HandleField(kind: String, value: String, onChange: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        SocialBadge(kind, 34.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            RText(value, onChange, when (kind) {
                "wa" -> "05XXXXXXXX"
                "web" -> "yourshop.com"
                else -> SocialLinks.name(kind) + " @"
            }, ltr = true)
            SocialLinks.url(kind, value)?.let { Text(it, color = Brand.sub, style = brand(TS.Caption), maxLines = 1) }
        }
    }
}

/** The preview beside or under the forms: the customer's phone page and the shop's screen. */
@Composable
internal fun livePreview(preview: ShopProfile, logo: MutableState<Bitmap?>, promo: MutableState<Bitmap?>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        SectionTitle(Lang.t("صفحة العميل على جواله", "Customer’s phone page"))
        PhonePreview(preview.sampleOrder("ready"), logo.value, promo.value, height = 560.dp)
        SectionTitle(Lang.t("شاشة العميل", "Customer screen"))
        CustomerScreenPreview(preview, preview.name(Lang.isArabic, ShopStore.shopName()), logo.value, promo.value)
    }
}

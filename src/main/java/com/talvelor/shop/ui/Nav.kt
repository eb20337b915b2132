package com.talvelor.shop.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand

/**
 * Simple in-app page stack: push adds a page, pop goes back. Purely local compose state.
 */
class Nav {
    class Entry(val id: Int, val content: @Composable () -> Unit)

    /**
     * Never reset, even by popToRoot, so each pushed entry gets a fresh id.
     */
    private var nextId = 1
    val stack = mutableStateListOf<Entry>()

    fun push(content: @Composable () -> Unit) {
        stack.add(Entry(nextId++, content))
    }

    fun pop() {
        // An empty stack is left as is.
        if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex)
    }

    fun popToRoot() {
        stack.clear()
    }

    val depth: Int get() = stack.size
}

// ── Nav ───────────────────────────────────────────────────────────────────────

val LocalNav = staticCompositionLocalOf { Nav() }
/**
 * Stays false outside NavHost's pushed entries, so such pages never show Back.
 */
val LocalIsPushed = staticCompositionLocalOf { false }

/**
 * Provided by [RSheet]. When set and the page is not pushed, [TopBar] shows a
 * Close button that calls it.
 */
val LocalCloseSheet = staticCompositionLocalOf<(() -> Unit)?> { null }

/**
 * System-bar insets for content inside a [FullDialog]. When null, the padding
 * modifiers below use the window insets directly.
 */
val LocalBarsFix = staticCompositionLocalOf<PaddingValues?> { null }

@Composable
fun NavHost(nav: Nav = remember { Nav() }, root: @Composable () -> Unit) {
    // Pushed entries and the root share this Nav, so pop() anywhere acts on the same stack.
    CompositionLocalProvider(LocalNav provides nav) {
        // Later children draw on top, so the last entry in the stack is topmost. The root stays
        // composed underneath.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Base: the root content.
            CompositionLocalProvider(LocalIsPushed provides false) { root() }
            // Pushed entries slide in over the root.
            nav.stack.forEach { entry ->
                key(entry.id) {
                    // The state starts hidden and targets visible, so each entry plays its enter
                    // animation once when it first appears. key(entry.id) ties this state to that
                    // entry, so entries already on the stack don't replay it. A popped entry
                    // leaves the stack and is removed without an exit animation.
                    val enterState = remember { MutableTransitionState(false).apply { targetState = true } }
                    // Enters from a third of the width toward the end side, or from the start side
                    // in Arabic. Example: width 300 gives an initial offset of 100, or -100 in
                    // Arabic.
                    AnimatedVisibility(
                        visibleState = enterState,
                        enter = slideInHorizontally(initialOffsetX = { w -> if (Lang.isArabic) -w / 3 else w / 3 }) + fadeIn(),
                    ) {
                        // Every pushed entry sees true here, and TopBar uses that to show Back.
                        CompositionLocalProvider(LocalIsPushed provides true) { NavEntryContent(entry) }
                    }
                }
            }
        }
        // System back never exits the app while anything is pushed.
        BackHandler(enabled = nav.stack.isNotEmpty()) { nav.pop() }
    }
}

// ── Bars ──────────────────────────────────────────────────────────────────────

/** A page's top bar: the top system-bar inset + a 52dp control row.
 *  `start` overrides the leading slot. */
@Composable
fun TopBar(
    title: String,
    start: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val nav = LocalNav.current
    val pushed = LocalIsPushed.current
    val closeSheet = LocalCloseSheet.current
    Box(
        Modifier.fillMaxWidth().background(Brand.page).topBarPadding().height(52.dp).padding(horizontal = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Start — custom slot, back (pushed page) or close (sheet).
        Row(Modifier.align(Alignment.CenterStart), verticalAlignment = Alignment.CenterVertically) {
            // Priority is custom slot, then Back, then Close. A pushed page inside a sheet shows
            // Back, not Close.
            if (start != null) start()
            else if (pushed) {
                Row(Modifier.pressable(onClick = { nav.pop() }).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    SF("chevron.backward", Brand.amber, 26.dp)
                    Text(Lang.t("رجوع", "Back"), color = Brand.amber, style = brand(TS.Body, FontWeight.SemiBold))
                }
            }
            else if (closeSheet != null) LinkButton(Lang.t("إغلاق", "Close"), onClick = { closeSheet() })
        }
        // Title — absolutely centered so it sits on the screen center no matter how
        //   uneven the start/end slots are. The horizontal padding reserves room for
        //   the slots so a long title ellipsizes instead of colliding.
        Text(
            title,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 96.dp),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = brand(TS.Headline, FontWeight.Bold),
        )
        // End — actions
        Row(Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.CenterVertically) { actions() }
    }
}

/**
 * A page: the top bar above a centered content column (optionally scrolling) and
 * an optional Toast host. The top bar pads the top system-bar inset, the content
 * column pads the navigation bar, and the content layer pads the keyboard.
 */
@Composable
fun RPage(
    title: String,
    scrollable: Boolean = true,
    actions: @Composable RowScope.() -> Unit = {},
    start: (@Composable () -> Unit)? = null,
    state: ToastState? = null,
    padded: Boolean = true,
    // Centered column cap, in dp.
    maxWidth: Int = 760,
    content: @Composable ColumnScope.() -> Unit,
) {
    // `Box` root so the optional Toast host can overlay the page.
    Box(Modifier.fillMaxSize().background(Brand.page), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            TopBar(title, start, actions)
            // A non-scrolling page fills the height left below the top bar.
            val mod = if (scrollable) Modifier.fillMaxSize().verticalScroll(rememberScrollState()) else Modifier.fillMaxSize()
            // The keyboard padding applies only to the content layer, so the top bar stays in
            // place.
            Box(mod.imePadding(), contentAlignment = Alignment.TopCenter) {
                Column(
                    Modifier.widthIn(max = maxWidth.dp).fillMaxWidth()
                        .then(if (padded) Modifier.padding(16.dp) else Modifier)
                        .navBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    content = content,
                )
            }
        }
        // Placed after the Column so the toast draws over the page. It gets this Box's scope so it
        // can position itself.
        state?.let { ToastHost(it) }
    }
}

/** Applies the system-bar padding, or the insets published through [LocalBarsFix]
 *  when an ancestor set them. */
fun Modifier.barsPadding(): Modifier = composed {
    LocalBarsFix.current?.let { padding(it) } ?: windowInsetsPadding(WindowInsets.systemBars)
}

/** Top-bar variant (also honours [LocalBarsFix]'s `calculateTopPadding()`). */
fun Modifier.topBarPadding(): Modifier = composed {
    LocalBarsFix.current?.let { padding(PaddingValues(top = it.calculateTopPadding())) }
        ?: windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
}

/** Pads the navigation-bar zone at the end of the content so the page can
 *  scroll its last item fully clear of the navigation bar. */
fun Modifier.navBarsPadding(): Modifier = composed {
    // This sits inside the scrolling column, so it lengthens the scrollable content instead of
    // shrinking the viewport.
    LocalBarsFix.current?.let { padding(PaddingValues(bottom = it.calculateBottomPadding())) } ?: navigationBarsPadding()
}

// ── Dialogs ───────────────────────────────────────────────────────────────────

/**
 * A full-screen modal. Its content gets the outer [LocalBarsFix] insets, or the
 * window's system-bar insets when none are set.
 */
@Composable
fun FullDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The insets are read in the caller's composition, before the dialog window exists, and passed
    // in through LocalBarsFix. A nested FullDialog reuses the outer value instead of reading
    // again.
    val raw = LocalBarsFix.current ?: WindowInsets.systemBars.asPaddingValues()
    // Without the platform default width the dialog can fill the screen. With
    // decorFitsSystemWindows off it draws under the system bars, which is why the content needs
    // the padding from LocalBarsFix.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        TalvelorTheme {
            CompositionLocalProvider(LocalBarsFix provides raw) { content() }
        }
    }
}

/**
 * A modal page in a [FullDialog] that provides [onDismiss] as [LocalCloseSheet],
 * so its top bar shows a Close button.
 */
@Composable
fun RSheet(title: String? = null, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    FullDialog(onDismiss) {
        CompositionLocalProvider(LocalCloseSheet provides onDismiss) {
            // Without a title, content is expected to lay out its own page. Pages it pushes show
            // in the sheet.
            NavHost { if (title != null) RPage(title) { content() } else content() }
        }
    }
}

/** Yes/no confirmation — centered Dialog. */
@Composable
fun TalvelorConfirm(show: Boolean, icon: String, title: String, message: String, confirm: String, cancellable: Boolean = false, onDismiss: () -> Unit, destructive: Boolean = false, action: () -> Unit) {
    // When show is false, nothing is composed.
    if (!show) return
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.background(Brand.page, RoundedCornerShape(20.dp)).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SF(icon, if (destructive) Brand.red else Brand.amber, 36.dp)
            Text(title, textAlign = TextAlign.Center, style = brand(TS.Headline, FontWeight.Bold))
            Text(message, color = Brand.sub, textAlign = TextAlign.Center, style = brand(TS.Body, FontWeight.Normal))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                if (cancellable) LinkButton(Lang.t("إلغاء", "Cancel"), onClick = onDismiss)
                // The dialog is dismissed before action runs. Without cancellable, this is the
                // only button, and the dialog's own dismiss request is the only other way to close
                // it.
                LinkButton(confirm, if (destructive) Brand.red else Brand.amber, onClick = { onDismiss(); action() })
            }
        }
    }
}

/** Small section label used across pages. */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier.padding(horizontal = 4.dp), color = Brand.sub, style = brand(TS.Footnote, FontWeight.Bold))
}

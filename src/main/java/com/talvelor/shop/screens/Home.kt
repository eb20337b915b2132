package com.talvelor.shop.screens

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.RSheet
import kotlinx.coroutines.delay

private val LocalPageBar = staticCompositionLocalOf { PageBar() }

// Keeps the screen on while this is in the composition; the flag is cleared again on dispose.
@Composable
fun KeepScreenOn() {
    val context = LocalContext.current
    DisposableEffect(Unit) {
        // When the context is not an Activity, no flag is set and dispose clears nothing.
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
}

@Composable
fun HomeView(mode: HomeMode) {
    val store = ShopStore
    val wide = isWide()
    // State objects are kept, not only delegated, so they can be handed to follow, which receives
    // both holders and may write them.
    val selectionState = remember { mutableStateOf(AppSection.Overview) }
    var selection by selectionState
    val sheetSectionState = remember { mutableStateOf<AppSection?>(null) }
    var sheetSection by sheetSectionState
    var tourShown by remember { mutableStateOf(false) }           // dashboard tour sheet
    val openSection = store.openSection
    // Keyed on openSection, so follow re-runs whenever the store's open section changes; an
    // unchanged value does not re-run it.
    LaunchedEffect(openSection) { follow(mode, store, wide, selectionState, sheetSectionState, store.openSection) }
    LaunchedEffect(Unit) {                                        // tour is shown once on the dashboard
        // Keyed on Unit, so the check runs once each time this enters the composition, after an
        // 800 ms delay.
        if (mode == HomeMode.Dashboard && !store.isTalvelorAdmin() && !Prefs.bool("talvelor-tour-done")) {
            delay(800)                                            //   skipped for the Talvelor admin account
            tourShown = true
        }
    }
    Box(Modifier.fillMaxSize().background(Brand.page)) {
        when (mode) {
            HomeMode.Cashier ->
                if (store.account.locked) AccountGateScreen()
                else if (store.isDisplay()) DisplayOnly() else NavHost { CashierHome() }
            else ->
                if (wide) SplitHome(selection = selection, select = { selection = it })
                else TabsHome(selection = selection, select = { selection = it })
        }
    }
    // Sections opened in the sheet stay shown until dismissal sets sheetSection back to null.
    sheetSection?.let { sec ->
        RSheet(title = null, onDismiss = { sheetSection = null }) { SectionPage(sec) { selection = it } }
    }
    if (tourShown) TourView { tourShown = false }
}

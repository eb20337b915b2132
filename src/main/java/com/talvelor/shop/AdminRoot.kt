/*
 * Draws the app's top level. It starts the shop session once, picks a screen from ShopStore.phase
 * and the user's roles and start choice, and layers the sync pill, an alert watcher for service
 * admins and the splash over that screen. Each time the phase becomes Ready, it asks for the
 * notification permission on Android 13 and up. It then loads notices every 30 s for as long as
 * the phase stays Ready. FailedView is the error screen; its buttons call start() again or sign
 * out.
 */
package com.talvelor.shop

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talvelor.shop.admin.AdminHome
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.LoadingPill
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.screens.HomeMode
import com.talvelor.shop.screens.HomeView
import com.talvelor.shop.screens.NoticeCenter
import com.talvelor.shop.screens.SalesHome
import com.talvelor.shop.screens.SetupView
import com.talvelor.shop.screens.StartChooser
import com.talvelor.shop.screens.TeamAlertWatch
import com.talvelor.shop.screens.WelcomeView
import com.talvelor.shop.ui.LoadingScreen
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.SplashView
import com.talvelor.shop.ui.TalvelorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The app's root: the theme and splash, ShopStore.start() once, then the screen for the
 *  session's phase, with the sync pill, the admins' urgent alarm and the notice loop on top. */
@Composable
fun AdminRoot() {
    val store = ShopStore
    // Stays true until SplashView reports it is done. Because the splash is drawn last in the Box,
    // it covers whatever screen is chosen until then.
    var splash by remember { mutableStateOf(true) }
    // The result callback is empty, so nothing here reacts to the user granting or refusing the
    // permission.
    val notifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Keyed on Unit, so start() runs once when AdminRoot enters the composition, not on each
    // recomposition; later attempts come from FailedView's Try again button.
    LaunchedEffect(Unit) { store.start() }
    val ready = store.phase == Phase.Ready
    // Keyed on ready, so a phase that leaves Ready cancels this effect, which ends the loop at its
    // delay. A return to Ready launches it again, with the permission check and a fresh load.
    LaunchedEffect(ready) {
        if (!ready) return@LaunchedEffect
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33 && !Notify.allowed) notifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        // NoticeCenter throttles itself to one load in 30 s.
        while (true) {
            NoticeCenter.load()
            delay(30_000)
        }
    }
    TalvelorTheme {
        Box(Modifier.fillMaxSize().background(Brand.page)) {
            // Binding phase lets the Failed branch read its message after the is-check smart cast.
            when (val phase = store.phase) {
                Phase.Checking -> LoadingScreen()
                Phase.SignedOut -> NavHost { WelcomeView() }
                is Phase.Failed -> FailedView(phase.message)
                // The first matching branch wins. A sales user not in the shop gets SalesHome
                // whatever the choice. A service admin not in the shop gets AdminHome only after
                // choosing Admin, else the chooser. Anyone else without a choice gets the chooser,
                // and a Cashier choice on a shop that isn't set up gets SetupView. Every other
                // case gets HomeView, in Cashier mode for Cashier and Dashboard mode for any other
                // choice.
                Phase.Ready -> when {
                    store.isSales && !store.adminInShop -> SalesHome()
                    store.isTalvelorAdmin && !store.adminInShop ->
                        if (store.choice == StartChoice.Admin) AdminHome() else StartChooser()
                    store.choice == null -> StartChooser()
                    store.choice == StartChoice.Cashier && !store.isSetUp -> SetupView()
                    else -> HomeView(if (store.choice == StartChoice.Cashier) HomeMode.Cashier else HomeMode.Dashboard)
                }
            }
            // Drawn after the screen in the same Box, so it sits on top of it.
            LoadingPill()
            if (store.isTalvelorAdmin) TeamAlertWatch()
            if (splash) SplashView { splash = false }
        }
    }
}

/** Phase.Failed: the server's message ("noshop" when this login has no shop), try again or sign out. */
@Composable
private fun FailedView(message: String) {
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // "noshop" is the only message given its own translated text; any other server message is
        // shown as it arrives.
        Text(
            if (message == "noshop") Lang.t("ما لقينا متجر مربوط بهذا الحساب", "No shop is linked to this login")
            else message,
            style = brand(TS.Headline), color = Brand.ink, textAlign = TextAlign.Center,
        )
        PrimaryButton(Lang.t("حاول مرة ثانية", "Try again")) { scope.launch { ShopStore.start() } }
        SoftButton(Lang.t("تسجيل الخروج", "Sign out")) { scope.launch { ShopStore.signOut() } }
    }
}

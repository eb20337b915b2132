/*
 * Shows ServicesView, passing a callback that pushes a SignupView onto nav.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.ui.Nav

class WelcomeServices(private val nav: Nav) {
    @Composable operator fun invoke() {
        ServicesView({ nav.push { SignupView() } })
    }
}

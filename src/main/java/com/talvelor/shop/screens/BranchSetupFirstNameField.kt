package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RText

/**
 * The first branch's name field on the branch setup list. Its placeholder suggests the shop
 * name, or an example branch name when the shop name is blank.
 */
internal class BranchSetupFirstNameField(
    private val firstName: String,
    private val onFirstName: (String) -> Unit,
    private val shopName: String,
) {
    /**
     * Third argument is the placeholder; a whitespace-only shop name counts as blank and falls
     * back to the example branch name.
     */
    @Composable
    operator fun invoke() {
        RText(firstName, onFirstName,
            if (shopName.isBlank()) Lang.t("مثال: فرع العليا", "e.g. Olaya branch")
            else shopName + Lang.t(" (أو اكتب اسم الفرع)", " (or type the branch name)"))
    }
}

/*
 * Connects four caller-owned states to BranchSetupList by passing their current values down and
 * writing the list's callbacks back into the same states.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SubscribeBranchesContent(
    private val branchListDelegate: MutableState<List<BranchDraft>>,
    private val branchesDelegate: MutableIntState,
    private val branch1NameDelegate: MutableState<String>,
    private val shopDelegate: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // onBranches must assign a whole new list, because the state signals a change only when
        // its value is set.
        BranchSetupList(
            branches = branchListDelegate.value,
            branchCount = branchesDelegate.intValue,
            main1Name = branch1NameDelegate.value,
            shopName = shopDelegate.value,
            onMain1Name = { branch1NameDelegate.value = it },
            onBranches = { branchListDelegate.value = it },
        )
    }
}

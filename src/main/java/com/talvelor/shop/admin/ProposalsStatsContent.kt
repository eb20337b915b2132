/*
 * Builds four summary tiles from the proposal list and a won count supplied by the caller. It then
 * lays them out in a grid whose column count follows the available width.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.StatTile

@Composable
fun BoxWithConstraintsScope.ProposalsStatsContent(items: List<RProposal>, won: Int) {
    // Each triple holds a label, a value and optional extra text. The signed-up percentage uses
    // integer division, so 2 won out of 3 shows 66%. An empty list gets null instead, which avoids
    // dividing by zero.
    val tiles = listOf(
        Triple(Lang.t("كل الزيارات", "All visits"), items.size.toString(), null),
        Triple(
            Lang.t("مهتمين", "Interested"),
            items.count { it.status == "interested" || it.status == "follow" }.toString(),
            null
        ),
        Triple(Lang.t("متابعات مستحقة", "Follow-ups due"), items.count { it.followDue }.toString(), null),
        Triple(
            Lang.t("اشتركوا", "Signed up"),
            won.toString(),
            if (items.isEmpty()) null else "${won * 100 / items.size}%"
        ),
    )
    // Icons are matched to tiles by index, so both lists must keep the same order and length.
    val icons = listOf("figure.walk", "star.fill", "bell.badge.fill", "checkmark.seal.fill")
    // There is one column per 172 dp of width, with at least one column: 400 dp gives 2 columns,
    // and 150 dp still gives 1.
    val cols = maxOf(1, (maxWidth / 172.dp).toInt())
    Grid(tiles.indices.toList(), cols) { i ->
        StatTile(
            tiles[i].first,
            tiles[i].second,
            Modifier.fillMaxSize(),
            tiles[i].third,
            icons[i]
        )
    }
}

package com.talvelor.shop.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talvelor.shop.core.Lang

/** One row of the city list; tapping it picks the city and closes the list. */
@Composable
internal fun LazyItemScope.CityRowContent(
    list: List<Lists.City>,
    selectedCity: String,
    onChange: (String) -> Unit,
    open: MutableState<Boolean>,
    index: Int,
) {
    // index must be within list, or this throws.
    val c = list[index]
    ListRow(
        text = if (Lang.isArabic) c.ar else c.en,
        selected = selectedCity == c.en,
        onClick = remember(onChange, c) {
            {
                // The English name is the stored value, even when the Arabic label is shown.
                onChange(c.en)
                open.value = false
            }
        },
    )
}

/*
 * Renders a bar chart as a composable. A canvas takes the column's remaining height and draws
 * three horizontal grid lines and one rounded bar per value. An 18dp strip beneath it holds text
 * labels. Both parts split the full width into equal slots, one per value, so a label's index
 * lines it up with the left edge of the matching bar's slot.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import kotlin.math.max
import kotlin.math.min

/**
 * Bar heights are scaled against max, so a value equal to max reaches the top of the canvas. Each
 * entry in labels pairs a value index with its text, and the labels do not have to cover every
 * value.
 */
class BarChartContent(
    private val modifier: Modifier,
    private val values: List<Int>,
    private val line: Color,
    private val max: Int,
    private val color: Color,
    private val labels: List<Pair<Int, String>>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
                Column(modifier, Arrangement.Top, Alignment.Start) {
                    // Grid lines sit at a quarter, a half and three quarters of the height,
                    // because i runs from 1 to 3. With a 300px-wide canvas and 5 values, each slot
                    // is 60px and each bar is 42px, so bar 2 starts at 2*60 + 9 = 129px.
                    Canvas(
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        onDraw = {
                            val count = values.size
                            if (count == 0) return@Canvas
                            val bar = size.width / count.toFloat()
                            // Bars take 70% of their slot, centred
                            val width = bar * 0.7f
                            for (i in 1 until 4) drawLine(
                                line,
                                Offset(0f, size.height * i / 4f),
                                Offset(size.width, size.height * i / 4f),
                                1f,
                            )
                            values.forEachIndexed { index, value ->
                                val height = size.height * value.toFloat() / max.toFloat()
                                // Zero and negative values draw nothing. The corner radius is
                                // capped at half the bar width, so the rounding never exceeds a
                                // narrow bar.
                                if (value > 0) drawRoundRect(
                                    color,
                                    topLeft = Offset(
                                        index * bar + (bar - width) / 2f,
                                        size.height - height
                                    ),
                                    size = Size(width, height),
                                    cornerRadius = CornerRadius(min(5.dp.toPx(), width / 2f)),
                                )
                            }
                        },
                    )
                    BoxWithConstraints(Modifier.fillMaxWidth().height(18.dp)) {
                        // Here max is the two-argument kotlin.math function, not the max field.
                        // The floor of one keeps an empty value list from dividing by zero, and
                        // each label is offset to the start of its slot.
                        val slot = maxWidth / max(1, values.size)
                        labels.forEach { (index, label) ->
                            Text(
                                label,
                                Modifier.offset(slot * index).widthIn(max = 70.dp),
                                color = Brand.sub,
                                softWrap = false,
                                maxLines = 1,
                                style = TS.Caption2.brand()
                            )
                        }
                    }
                }
    }
}

/*
 * Lays out the root of the start chooser as a full-size Box. Its layout node is created on the
 * first pass and reused after that. Inside it, WelcomeBackground sits under a BoxWithConstraints
 * that fills the space within barsPadding and hosts a StartChooserPanel. Every constructor field
 * is passed on unchanged to that panel, and this class reads none of them itself. Five source
 * markers open before the content, and they close in reverse order around endNode so the
 * composer's groups stay balanced.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.barsPadding
import kotlinx.coroutines.CoroutineScope

internal class StartChooserBody(
    private val alpha: State<Float>,
    private val wide: Boolean,
    private val store: ShopStore,
    private val greeting: String,
    private val rememberChoice: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
    private val confirmOut: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(`$composer`: Composer, `$changed`: Int) {
        sourceInformation(`$composer`, "C103@4827L3844:StartChooser.kt#11xqiw")
        // The body is left as it was only when the low two bits equal 2 and the composer is
        // skipping. For example, a value of 2 skips, while 0 or 1 recomposes.
        if (`$changed` and 3 != 2 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1058000000,
                    `$changed`,
                    -1,
                    "com.talvelor.shop.screens.StartChooser.<anonymous> (StartChooser.kt:103)",
                )
            }
            // A full-size Box anchored at the top start, with its layout node emitted inline.
            val modifier = Modifier.fillMaxSize()
            sourceInformationMarkerStart(`$composer`, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
            val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            sourceInformationMarkerStart(
                `$composer`,
                -1323940314,
                "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh",
            )
            // These three values describe the current place in the composition and are read before
            // the node starts, because the updater below writes them into the node.
            val currentCompositeKeyHash = `$composer`.compoundKeyHash
            val currentCompositionLocalMap = `$composer`.currentCompositionLocalMap
            val materialized = `$composer`.materializeModifier(modifier)
            val constructor = ComposeUiNode.Constructor
            sourceInformationMarkerStart(
                `$composer`,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp",
            )
            // A ComposeUiNode can only be emitted through an Applier, so any other applier stops
            // here through invalidApplier.
            if (`$composer`.applier !is Applier<*>) {
                invalidApplier()
            }
            `$composer`.startReusableNode()
            // The first insertion builds a fresh node from the constructor. Later passes reuse the
            // existing node and change it only through the setters below.
            if (`$composer`.inserting) {
                `$composer`.createNode(constructor)
            } else {
                `$composer`.useNode()
            }
            val updater = Updater<ComposeUiNode>(`$composer`)
            // Updater.set writes a value only when inserting or when it differs from the stored
            // one, so the measure policy and locals are pushed only on change.
            updater.set(policy, ComposeUiNode.SetMeasurePolicy)
            updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is remembered in its own slot and applied on insertion or whenever the
            // stored hash no longer matches the current one.
            if (`$composer`.inserting || `$composer`.rememberedValue() != currentCompositeKeyHash) {
                `$composer`.updateRememberedValue(currentCompositeKeyHash)
                `$composer`.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(`$composer`, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
            sourceInformationMarkerStart(
                `$composer`,
                138992934,
                "C104@4869L19,105@4958L3703,105@4901L3760:StartChooser.kt#11xqiw",
            )
            // The background is emitted first, so the chooser content that follows draws on top of
            // it within the Box.
            WelcomeBackground(null, `$composer`, 0, 1)
            // The panel lambda is remembered under a fixed key and tracked. A new
            // StartChooserPanel built on each pass replaces the body of the remembered lambda
            // rather than creating a new group.
            BoxWithConstraints(
                Modifier.fillMaxSize().barsPadding(),
                null,
                false,
                rememberComposableLambda(
                    281292324,
                    true,
                    StartChooserPanel(
                        alpha,
                        wide,
                        store,
                        greeting,
                        rememberChoice,
                        busy,
                        scope,
                        error,
                        confirmOut,
                    ),
                    `$composer`,
                    54,
                ),
                `$composer`,
                3072,
                6,
            )
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            // endNode closes the node opened by startReusableNode. It must follow the two inner
            // content markers and come before the three outer layout markers.
            `$composer`.endNode()
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}

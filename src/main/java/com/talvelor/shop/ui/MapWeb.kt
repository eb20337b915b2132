/*
 * Shows a web map, a place search box and a location picker built from the two, plus a coordinate
 * parser for map links. MapWeb waits for a map token from MapKit, loads MapKit's HTML page into a
 * WebView, and waits for the page to send "ready". It then sends pins, the pick marker, the centre
 * and fit requests as JavaScript calls whenever those inputs change. PlaceSearchBox runs
 * MapKit.search in a coroutine and lists the hits. LocationPicker sends both search picks and map
 * taps to its caller's onChange, and moves the map to each search pick.
 */
package com.talvelor.shop.ui

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

const val QATIF_LAT = 26.5196
const val QATIF_LNG = 50.0115

/**
 * A web map. [pins] draw markers, [pick] is the chosen location shown as the
 * pick marker, [focus] re-centres the view, [onMapTap] reports taps,
 * [onPinSelect] reports marker selection, and a non-null [fitKey] change asks
 * the page to fit its view.
 */
@Composable
fun MapWeb(
  modifier: Modifier = Modifier,
  pins: List<MapPin> = emptyList(),
  pick: PickedPlace? = null,
  focus: Pair<Double, Double>? = null,
  onMapTap: ((Double, Double) -> Unit)? = null,
  onPinSelect: ((Int) -> Unit)? = null,
  fitKey: Any? = null
) {
  val dark = LocalDark.current
  // Starts from the token MapKit already holds; when that is null, the effect below loads one.
  val token = remember { mutableStateOf(MapKit.token) }
  val ready = remember { mutableStateOf(false) }
  // Latest callbacks, so the factory lambda never holds stale ones.
  val onMapTapState = rememberUpdatedState(onMapTap)
  val onPinSelectState = rememberUpdatedState(onPinSelect)
  // Keyed on Unit, so it runs once while MapWeb stays in the composition; if loadToken also
  // returns null, the loader keeps showing.
  LaunchedEffect(Unit) { if (token.value == null) token.value = MapKit.loadToken() }
  val tok = token.value
  // Returning before AndroidView means the WebView is created only after a token exists, and the
  // factory captures that token.
  if (tok == null) {
    Box(modifier.background(Brand.fill), contentAlignment = Alignment.Center) {
      TalvelorLoader(40.dp)
    }
    return
  }
  // Holds the WebView the factory creates, so the effects below can call into the page.
  val web = remember { mutableStateOf<WebView?>(null) }
  AndroidView(
    factory = { ctx ->
      MapKit.webView(ctx) { kind, json ->
        val data = try { JSONObject(json) } catch (e: Exception) { JSONObject() }
        // Message kinds not listed here are ignored.
        when (kind) {
          "ready" -> ready.value = true
          "tap" ->
            onMapTapState.value?.invoke(data.optDouble("lat"), data.optDouble("lng"))
          "select" ->
            onPinSelectState.value?.invoke(data.optInt("id"))
        }
      }.also {
        // The factory runs once, so the dark value read here is not sent again if the theme
        // changes later.
        it.loadDataWithBaseURL(Brand.SITE + "/", MapKit.html(tok, true, dark),
          "text/html", "utf-8", null)
        // Setting this state recomposes MapWeb, which makes w non-null for the effects.
        web.value = it
      }
    },
    modifier = modifier
  )
  // ready only turns true after the page has loaded, and by then web is already set, so no effect
  // can see ready without w.
  val w = web.value
  // React to pin changes
  LaunchedEffect(ready.value, pins) {
    // Before the page is ready its functions may not exist; this effect runs again when ready
    // flips.
    if (ready.value && w != null) {
      // Each pin becomes one object, e.g. id 3 gives {"id":3,"lat":…,"lng":…,…}, and the array's
      // text is placed straight into the call.
      val arr = JSONArray()
      pins.forEach { p ->
        arr.put(JSONObject().put("id", p.id).put("lat", p.lat).put("lng", p.lng)
          .put("title", p.title).put("color", p.color).put("glyph", p.glyph))
      }
      w.evaluateJavascript("setPins(${arr.toString()})", null)
    }
  }
  // React to pick changes
  LaunchedEffect(ready.value, pick) {
    if (ready.value && w != null) {
      // A null pick still sends a call, using a default PickedPlace's coordinates.
      val p = pick ?: PickedPlace()
      w.evaluateJavascript("setPick(${p.lat},${p.lng},'#F2A40F')", null)
    }
  }
  // React to focus changes
  LaunchedEffect(ready.value, focus) {
    if (ready.value && w != null && focus != null) {
      // Pair is compared by value, so passing an equal pair again does not centre the map again.
      w.evaluateJavascript("center(${focus.first},${focus.second},800)", null)
    }
  }
  // React to fitKey changes
  LaunchedEffect(ready.value, fitKey) {
    // Each change to a new non-null fitKey asks for one fit; changing it back to null does
    // nothing.
    if (ready.value && w != null && fitKey != null) {
      w.evaluateJavascript("fit()", null)
    }
  }
}

// ── PlaceSearchBox — the search box itself, no map ──────────────────────────
// Type a place and search; results appear as tappable rows. Picking one hands
// a [FoundPlace] (name + coords + address) to [onPick].
@Composable
fun PlaceSearchBox(
  onPick: (FoundPlace) -> Unit
) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  val query = remember { mutableStateOf("") }
  val results = remember { mutableStateOf(listOf<FoundPlace>()) }
  val busy = remember { mutableStateOf(false) }
  val searched = remember { mutableStateOf(false) }

  // Trims the query and skips the search when the text is blank.
  fun search() {
    val text = query.value.trim()
    if (text.isEmpty()) return
    // A failed search gives an empty list, so once searched is set the "nothing found" text shows.
    scope.launch {
      busy.value = true
      results.value = try { MapKit.search(ctx, text) } catch (e: Exception) { emptyList() }
      // searched is set only after a search finishes, so the empty-result text never shows during
      // one.
      busy.value = false; searched.value = true
    }
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Search field
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)
          .clip(rr(14.dp)).background(Brand.card).border(1.dp, Brand.line, rr(14.dp))
          .padding(horizontal = 14.dp)) {
      SF("magnifyingglass", Brand.sub, 20.dp)
      Box(Modifier.weight(1f)) {
        RText(query.value, { query.value = it },
          Lang.t("\u0627\u0628\u062d\u062b \u0639\u0646 \u0645\u0643\u0627\u0646: \u0627\u0633\u0645 \u0627\u0644\u0645\u0642\u0647\u0649 \u0623\u0648 \u0627\u0644\u0645\u0637\u0639\u0645 \u0623\u0648 \u0627\u0644\u0634\u0627\u0631\u0639", "Search a place: café, restaurant or street name"))
      }
      // While a search runs, the loader takes the place of the clear icon.
      if (busy.value) TalvelorMiniLoader(Brand.amber)
      else if (query.value.isNotEmpty())
        // Clearing resets the query, the results and searched together, so no stale message is
        // left.
        SF("xmark.circle.fill", Brand.sub, 22.dp,
          Modifier.pressable(onClick = { query.value = ""; results.value = emptyList(); searched.value = false }))
    }
    // The button shows only with text, no results and no search running, so it is hidden while a
    // results list is showing.
    if (query.value.isNotBlank() && results.value.isEmpty() && !busy.value)
      PrimaryButton(Lang.t("\u0628\u062d\u062b", "Search"), icon = "magnifyingglass") { search() }
    // Results
    if (searched.value && results.value.isEmpty() && !busy.value)
      // Shown only after a finished search returned nothing.
      Text(Lang.t("\u0645\u0627 \u0644\u0642\u064a\u0646\u0627 \u0634\u064a. \u062c\u0631\u0651\u0628 \u0627\u0633\u0645 \u062b\u0627\u0646\u064a \u0623\u0648 \u062d\u062f\u0651\u062f \u0639\u0644\u0649 \u0627\u0644\u062e\u0631\u064a\u0637\u0629.", "Nothing found. Try another name or tap the map."),
        color = Brand.sub, style = brand(TS.Subheadline))
    // Picking calls onPick first, then empties the list, puts the hit's name in the field and
    // resets searched so the empty-result text stays hidden.
    results.value.forEach { h ->
      Row(verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(12.dp),
          modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp)
            .pressable(scale = 0.98f, onClick = {
              onPick(h); results.value = emptyList(); query.value = h.name; searched.value = false
            })
            .clip(rr(14.dp)).background(Brand.card).border(1.dp, Brand.line, rr(14.dp)).padding(12.dp)) {
        SF("mappin.circle.fill", Brand.amber, 26.dp)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
          Text(h.name, style = brand(TS.Headline, heavy), maxLines = 1)
          // The address line is left out when it is empty.
          if (h.address.isNotEmpty())
            Text(h.address, color = Brand.sub, style = brand(TS.Caption), maxLines = 2)
        }
        SF("chevron.forward", Brand.sub, 18.dp)
      }
    }
  }
}

// ── LocationPicker — search a place, or tap the map, to set a PickedPlace ────
// Shows a PlaceSearchBox on top, the map below (tap to set the location),
// and a status line. Writes back through [onChange].
@Composable
fun LocationPicker(
  place: PickedPlace?,
  onChange: (PickedPlace) -> Unit,
  mapHeight: Dp = 260.dp,
  // Fired when the user picks a SEARCH result (address text included) so the
  // caller can also fill its own address field. Tap-on-map doesn't fire this.
  onFoundAddress: ((FoundPlace) -> Unit)? = null
) {
  // Set only once, from the first place; later place changes don't move it, and only search picks
  // update it.
  val focus = remember { mutableStateOf(if (place?.isSet == true) place.lat to place.lng else null) }
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    PlaceSearchBox { hit ->
      val addr = hit.address.ifEmpty { place?.address ?: "" }
      onChange(PickedPlace(hit.lat, hit.lng, addr))
      // Moves the map to the hit; map taps never change focus.
      focus.value = hit.lat to hit.lng
      onFoundAddress?.invoke(hit)
    }
    // A map tap copies the current place, keeping its address, and replaces only lat and lng.
    MapWeb(
      modifier = Modifier.fillMaxWidth().height(mapHeight)
        .clip(rr(16.dp)).border(1.dp, Brand.line, rr(16.dp)),
      pick = place,
      focus = focus.value,
      onMapTap = { lat, lng ->
        onChange((place ?: PickedPlace()).copy(lat = lat, lng = lng))
      }
    )
    // Status line
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      // isSet picks the icon, the colour and the status text.
      SF(if (place?.isSet == true) "checkmark.circle.fill" else "hand.tap.fill",
        if (place?.isSet == true) Brand.green else Brand.sub, 18.dp)
      Text(if (place?.isSet == true) Lang.t("\u0627\u0644\u0645\u0648\u0642\u0639 \u0645\u062d\u062f\u062f \u0639\u0644\u0649 \u0627\u0644\u062e\u0631\u064a\u0637\u0629", "Location set on the map")
        else Lang.t("\u0627\u0628\u062d\u062b \u0639\u0646 \u0627\u0644\u0645\u0643\u0627\u0646 \u0623\u0648 \u0627\u0636\u063a\u0637 \u0639\u0644\u0649 \u0627\u0644\u062e\u0631\u064a\u0637\u0629 \u0644\u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639.",
          "Search for the place or tap the map to set the location."),
        color = Brand.sub, style = brand(TS.Caption, FontWeight.SemiBold))
    }
  }
}

// Parse "lat,lng" out of common map links.
fun parseCoords(s: String): Pair<Double, Double>? {
  // @lat,lng,zoom
  Regex("""@(-?\d+\.\d+),(-?\d+\.\d+)""").find(s)?.let {
    // Patterns are tried in this order and the first full match wins, e.g. "…/@24.71,46.67,12z"
    // gives (24.71, 46.67). Every pattern needs a decimal point, so "24,46" matches none.
    val la = it.groupValues[1].toDoubleOrNull(); val ln = it.groupValues[2].toDoubleOrNull()
    if (la != null && ln != null) return la to ln
  }
  // ?q=lat,lng  or  ?query=lat,lng  or ?ll=lat,lng
  Regex("""[?&](?:q|query|ll)=(-?\d+\.\d+),\s*(-?\d+\.\d+)""").find(s)?.let {
    // Takes q, query or ll at the start or after &, with an optional space after the comma, e.g.
    // "?q=24.7, 46.6".
    val la = it.groupValues[1].toDoubleOrNull(); val ln = it.groupValues[2].toDoubleOrNull()
    if (la != null && ln != null) return la to ln
  }
  // !3dLAT!4dLNG
  Regex("""!3d(-?\d+\.\d+)!4d(-?\d+\.\d+)""").find(s)?.let {
    // The !3d value is the latitude and the !4d value the longitude.
    val la = it.groupValues[1].toDoubleOrNull(); val ln = it.groupValues[2].toDoubleOrNull()
    if (la != null && ln != null) return la to ln
  }
  // bare "lat,lng"
  Regex("""^\s*(-?\d+\.\d+)\s*,\s*(-?\d+\.\d+)\s*$""").find(s)?.let {
    // Anchored at both ends, so the whole string must be just the pair, with optional spaces.
    val la = it.groupValues[1].toDoubleOrNull(); val ln = it.groupValues[2].toDoubleOrNull()
    if (la != null && ln != null) return la to ln
  }
  // Returns null when no pattern matches.
  return null
}

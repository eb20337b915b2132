/*
 * Fetches a map token from the site's pages, builds MapKit JS page HTML, and runs place searches
 * in one shared hidden WebView. loadToken supplies the token that search writes into the page
 * built by html. webView passes the page's send() messages through the "RN" interface back to
 * Kotlin. search creates the searcher page once and waits for its "ready" message. It then posts
 * each query with a numeric id and waits for the "results" message that completes the deferred
 * stored under that id in pending.
 */
package com.talvelor.shop.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Apple MapKit JS hosted in WebViews.
 *
 * A hidden WebView runs place searches and reports results through the "RN" bridge.
 */
object MapKit {

  /**
   * Volatile so a token written on one thread is seen on others; once it is set, loadToken returns
   * it without any request.
   */
  @Volatile
  var token: String? = null

  private var searcher: WebView? = null
  /**
   * Replaced with a fresh deferred whenever a searcher page is created, so a search waits on that
   * page's own "ready" message.
   */
  private var ready = CompletableDeferred<Boolean>()
  /**
   * Keyed by the id passed to the page's search(); the "results" handler removes the entry with
   * the matching id and completes it.
   */
  private val pending = mutableMapOf<Int, CompletableDeferred<String>>()
  private var nextId = 1

  suspend fun loadToken(): String? {
    token?.let { return it }
    // A cached token is used as fallback, but the pages are still asked for a fresh one.
    Prefs.str("talvelor-mk")?.takeIf { it.isNotEmpty() }?.let { cached ->
      token = cached
    }

    // Pages are tried in order and the first whose HTML carries the token meta tag wins; a failing
    // request just moves on to the next path.
    val paths = listOf("/subscribe", "/acme/shop", "/")
    for (path in paths) {
      try {
        val html = Odoo.guest.request(path).text
        // Two patterns because the tag's name and content attributes may come in either order;
        // group 1 holds the token in both.
        val re = Regex("name=\"rn-mk\"\\s+content=\"([^\"]+)\"")
        val re2 = Regex("content=\"([^\"]+)\"\\s+name=\"rn-mk\"")
        val m = re.find(html) ?: re2.find(html)
        if (m != null) {
          token = m.groupValues[1]
          Prefs.set("talvelor-mk", token)
          return token
        }
      } catch (e: Exception) {
        // try the next page
      }
    }
    // Reached only when no page had the tag: returns the cached Prefs value, or null if there was
    // none.
    return token
  }

  fun html(tok: String, interactive: Boolean, dark: Boolean): String {
    val ar = Lang.isArabic
    val lang = Lang.code
    val scheme = if (dark) "mapkit.Map.ColorSchemes.Dark" else "mapkit.Map.ColorSchemes.Light"
    // Only an interactive page creates a map, so on a search page setPins, setPick, center and fit
    // all return at once.
    val mapInit = if (interactive) {
      """
 map=new mapkit.Map("m",{colorScheme:$scheme,showsCompass:mapkit.FeatureVisibility.Hidden});
 map.region=new mapkit.CoordinateRegion(new mapkit.Coordinate($QATIF_LAT,$QATIF_LNG),new mapkit.CoordinateSpan(0.12,0.12));
 map.addEventListener("single-tap",function(e){var c=map.convertPointOnPageToCoordinate(e.pointOnPage);send("tap",{lat:c.latitude,lng:c.longitude});});
 map.addEventListener("select",function(e){if(e.annotation&&e.annotation.data&&e.annotation.data.id!=null)send("select",{id:e.annotation.data.id});});
 """
    } else ""

    // center() turns meters into degrees at 111000 m per degree, so 5550 meters gives a 0.05 span;
    // fit() pads the pins' bounds by 1.5 with a 0.06 minimum span; search() keeps at most eight
    // places.
    return """
<!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=1">
<style>html,body,#m{margin:0;height:100%;width:100%;background:${if (dark) "#0B141D" else "#F3F5F7"}}</style>
<script src="https://cdn.apple-mapkit.com/mk/5.x.x/mapkit.core.js" crossorigin async data-libraries="map,annotations,services" data-callback="mkReady"></script>
</head><body><div id="m"></div><script>
var map=null,pins=[],pick=null,found=null;
function send(k,v){try{RN.on(k,JSON.stringify(v))}catch(e){}}
function mkReady(){
 mapkit.init({authorizationCallback:function(done){done("$tok")},language:"$lang"});
 $mapInit
 send("ready",{});
}
function setPins(list){if(!map)return;map.removeAnnotations(pins);pins=list.map(function(p){var a=new mapkit.MarkerAnnotation(new mapkit.Coordinate(p.lat,p.lng),{title:p.title,color:p.color,glyphText:p.glyph||""});a.data={id:p.id};return a;});map.addAnnotations(pins);}
function setPick(lat,lng,color){if(!map)return;if(pick){map.removeAnnotation(pick);pick=null;}if(lat||lng){pick=new mapkit.MarkerAnnotation(new mapkit.Coordinate(lat,lng),{color:color});map.addAnnotation(pick);}}
function center(lat,lng,meters){if(!map)return;var d=meters/111000;map.setRegionAnimated(new mapkit.CoordinateRegion(new mapkit.Coordinate(lat,lng),new mapkit.CoordinateSpan(d,d)));}
function fit(){if(!map)return;var all=pins.slice();if(pick)all.push(pick);if(!all.length){map.region=new mapkit.CoordinateRegion(new mapkit.Coordinate($QATIF_LAT,$QATIF_LNG),new mapkit.CoordinateSpan(0.12,0.12));return;}
 var la=all.map(function(a){return a.coordinate.latitude}),lo=all.map(function(a){return a.coordinate.longitude});
 var a=Math.min.apply(null,la),b=Math.max.apply(null,la),c=Math.min.apply(null,lo),d=Math.max.apply(null,lo);
 map.region=new mapkit.CoordinateRegion(new mapkit.Coordinate((a+b)/2,(c+d)/2),new mapkit.CoordinateSpan(Math.max(0.06,(b-a)*1.5),Math.max(0.06,(d-c)*1.5)));}
function search(id,q){try{var s=new mapkit.Search({region:new mapkit.CoordinateRegion(new mapkit.Coordinate($QATIF_LAT,$QATIF_LNG),new mapkit.CoordinateSpan(0.6,0.6)),language:"$lang"});
 s.search(q,function(err,data){var out=[];if(!err&&data&&data.places){out=data.places.slice(0,8).map(function(p){
  var addr=[p.thoroughfare,p.subLocality,p.locality].filter(function(x){return x}).join("${if (ar) "، " else ", "}");
  return {name:p.name||q,address:addr||p.formattedAddress||"",city:p.locality||"",phone:p.telephone||"",lat:p.coordinate.latitude,lng:p.coordinate.longitude};});}
  send("results",{id:id,list:out});});}catch(e){send("results",{id:id,list:[]});}}
</script></body></html>
"""
  }

  fun webView(ctx: Context, onMsg: (String, String) -> Unit): WebView {
    val wv = WebView(ctx)
    wv.settings.javaScriptEnabled = true
    wv.settings.domStorageEnabled = true
    // Setting a plain WebViewClient keeps page navigation inside this view instead of handing it
    // to a browser.
    wv.webViewClient = WebViewClient()
    wv.addJavascriptInterface(
      object {
        @JavascriptInterface
        fun on(t: String, payload: String) {
          // JavaScript interface calls arrive on a background thread, so each message is posted to
          // the main looper before onMsg runs.
          Handler(Looper.getMainLooper()).post { onMsg(t, payload) }
        }
      },
      "RN",
    )
    return wv
  }

  suspend fun search(ctx: Context, q: String): List<FoundPlace> {
    // Without a token no page is built and the search yields an empty list.
    val tok = loadToken() ?: return emptyList()

    // Built once with the application context, since the object keeps this WebView for the life of
    // the process.
    if (searcher == null) {
      ready = CompletableDeferred()
      val wv = webView(ctx.applicationContext) { t, p ->
        if (t == "ready") ready.complete(true)
        if (t == "results") {
          val j = JSONObject(p)
          pending.remove(j.optInt("id"))?.complete(j.optJSONArray("list")?.toString() ?: "[]")
        }
      }
      searcher = wv
      wv.loadDataWithBaseURL(Brand.SITE + "/", html(tok, false, false), "text/html", "utf-8", null)
    }

    // Later searches find the deferred already complete and pass straight on; a page not ready
    // within 12 seconds makes this search return empty.
    withTimeoutOrNull(12_000) { ready.await() } ?: return emptyList()
    // Ids start at 1 and grow with each call, so each reply completes only its own deferred.
    val id = nextId++
    val d = CompletableDeferred<String>()
    pending[id] = d
    // JSONObject.quote turns the query into a quoted, escaped JavaScript string literal.
    searcher?.evaluateJavascript("search($id, ${org.json.JSONObject.quote(q)})", null)
    // A script error also replies, with an empty list, so null here means no reply came within 15
    // seconds.
    val raw = withTimeoutOrNull(15_000) { d.await() } ?: return emptyList()
    val a = org.json.JSONArray(raw)
    // Missing text fields become empty strings, and a missing lat or lng becomes NaN through
    // optDouble.
    return (0 until a.length()).map {
      val o = a.getJSONObject(it)
      FoundPlace(
        o.optString("name"),
        o.optString("address"),
        o.optString("city"),
        o.optString("phone"),
        o.optDouble("lat"),
        o.optDouble("lng"),
      )
    }
  }
}

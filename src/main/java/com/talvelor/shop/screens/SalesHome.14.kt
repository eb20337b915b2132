package com.talvelor.shop.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.rr

// Mock cashier card: the shop name with its image or bell mark, the amount,
// and either a QR code or a keypad.
@Composable
private fun CashierMock(
    profile: ShopProfile,
    img: Bitmap?,
    showBrand: Boolean,
    withQR: Boolean
) {
    // When showBrand is set, the default colours are used instead of the profile's.
    val bg = hexColor(if (!showBrand && profile.color1.isNotEmpty()) profile.color1 else "#14212e") ?: Brand.Navy
    // An empty profile colour uses the default hex. A value hexColor cannot parse falls back to
    // white, as bg falls back to Brand.Navy.
    val fg = hexColor(if (!showBrand && profile.color2.isNotEmpty()) profile.color2 else "#ffffff") ?: Color.White
    Column(
        modifier = Modifier.widthIn(max = 330.dp).fillMaxWidth().clip(rr(26.dp))
            .background(bg).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (img != null) {
                // Crop fills the 44 dp square and trims non-square images, matching the BellMark
                // size in the other branch.
                Image(img.asImageBitmap(), null, Modifier.size(44.dp).clip(rr(12.dp)), contentScale = ContentScale.Crop)
            } else {
                BellMark(44.dp)
            }
            Text(profile.name(Lang.isArabic), color = fg, style = brand(TS.Headline, heavy))
        }
        Ltr { Text("128", color = fg, style = brandSize(48.sp, FontWeight.Black)) }
        if (withQR) {
            // The 174 dp box minus 12 dp padding on each side leaves 150 dp, which is exactly the
            // size of the QR glyph inside it.
            Box(
                Modifier.size(174.dp).clip(rr(16.dp)).background(Color.White).padding(12.dp),
                contentAlignment = Alignment.Center
            ) { SF("qrcode", Brand.Navy, 150.dp) }
            Text(Lang.t("امسح الرمز عشان نرنّ لك لما يجهز طلبك", "Scan to get a ring when your order is ready"),
                color = fg, style = brand(TS.Footnote), textAlign = TextAlign.Center)
        } else {
            // With three keys per row, these twelve keys make four rows. The empty string fills
            // the bottom-left cell so 0 sits under 8.
            Grid(listOf("1","2","3","4","5","6","7","8","9","","0","⌫"), 3, 8.dp) { k ->
                Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).clip(rr(12.dp))
                    .background(fg.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    Text(k, color = fg, style = brand(TS.Title3, heavy))
                }
            }
            // The button uses fixed Amber colours rather than profile colours, with AmberInk as
            // its paired text colour.
            Box(Modifier.fillMaxWidth().heightIn(min = 50.dp).clip(rr(14.dp))
                .background(Brand.Amber), contentAlignment = Alignment.Center) {
                    Text(Lang.t("اعرض الرمز", "Show the code"), color = Brand.AmberInk, style = brand(TS.Headline, heavy))
                }
        }
    }
}

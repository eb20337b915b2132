package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.JPBrush
import com.talvelor.shop.ui.NMuted
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RNone
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.Txt

/**
 * The go callback receives a route key: "home", "places" or "show" in this guide.
 */
@Composable
fun SalesGuide(code: String, go: (String) -> Unit) {
    RCard { }
    // Lang.t takes the Arabic string first and the English second. Every pair in this guide must
    // be edited together, or the two languages drift apart.
    GuideStep(1, Lang.t("جهّز كودك", "Get your code ready"),
        Lang.t("كودك في الرئيسية. أرسل رابط التسجيل حقك، الكود داخل فيه ومقفول، العميل ما يقدر يشيله.",
                  "Your code is on Home. Send your sign-up link: the code is inside it and locked, so the customer can’t remove it.")) {
        // With no code yet, the step offers a button that routes to "home" instead of showing an
        // empty value. Otherwise the code itself is shown.
        if (code.isEmpty()) PrimaryButton(Lang.t("روح للرئيسية وسوّ كودك", "Go to Home to make your code")) { go("home") } else Ltr { Txt(code) }
    }
    // The 7-day hold is stated in text only and must match whatever enforces it. Keep the Arabic
    // and English wording saying the same period.
    GuideStep(2, Lang.t("احجز المكان قبل تروح", "Claim the place before you go"),
        Lang.t("من الزيارات > «متاحة للحجز» اضغط «احجز الزيارة». المكان يصير باسمك ٧ أيام. لو ما سجّلت الزيارة خلالها يرجع للفريق.",
                  "In Visits > “Up for grabs”, tap “Claim visit”. The place is yours for 7 days. If you don’t log the visit in that time, it goes back to the team.")) {
        SoftButton(Lang.t("افتح الزيارات", "Open visits")) { go("places") }
    }
    GuideStep(3, Lang.t("الزيارة: كلّم المدير أو المسؤول", "The visit: talk to the manager or owner"),
        Lang.t("اطلب المدير أو صاحب المحل أو المسؤول عن التشغيل. لا تعرض على الكاشير: الكاشير ما يقرر. لو المسؤول مو موجود خذ اسمه ورقمه واكتبه في المكان، وحط موعد متابعة.",
                  "Ask for the manager, the owner or whoever runs the shop. Don’t pitch to the cashier: they can’t decide. If the right person isn’t there, get their name and number, write them on the place, and set a follow-up date.")) {}
    GuideStep(4, Lang.t("اعرض جَرس في دقيقتين", "Show Jaras in two minutes"),
        Lang.t("افتح «العرض للعميل» ووريه بالترتيب: الكاشير يكتب رقم الفاتورة، العميل يمسح الرمز، جواله يرن لما يجهز الطلب، وهوية المحل على جوال العميل.",
                  "Open “Showcase” and walk through it: the cashier types the receipt number, the customer scans the code, the phone rings when the order is ready, and the shop’s brand shows on the customer’s phone.")) {
        SoftButton(Lang.t("افتح العرض للعميل", "Open the showcase")) { go("show") }
    }
    GuideStep(5, Lang.t("خلّه يشترك بكودك", "Get them to sign up with your code"),
        Lang.t("عندك ٣ طرق، كلها تحسب لك:", "Three ways, all count for you:")) {
        // One numbered row per sign-up way
        val b: @Composable (Int, String, String) -> Unit = { n, t, tx -> Row(verticalAlignment = Alignment.CenterVertically) {
            // A 50 percent corner radius on a square 34dp box makes a circle for the step number,
            // drawn in white over JPBrush.
            Box(Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(JPBrush), contentAlignment = Alignment.Center) { Txt("$n", color = Color.White, weight = FontWeight.ExtraBold) }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the row width left after the badge and spacer, so
            // long lines wrap instead of running past the edge.
            Column(Modifier.weight(1f)) { Txt(t, size = 13.5f, weight = FontWeight.Bold); Txt(tx, color = NMuted, size = 11.5f) }
        } }
        Spacer(Modifier.height(10.dp))
        Column(Modifier.fillMaxWidth().clip(RNone)) { b(1, Lang.t("رابط التسجيل", "Sign-up link"), Lang.t("أرسله لصاحب المحل. الكود داخله ياخذه تلقائي.", "Send it to the owner. The code comes with it.")) }
        Spacer(Modifier.height(6.dp))
        Column(Modifier.fillMaxWidth().clip(RNone)) { b(2, Lang.t("رمز QR كرت", "QR code card"), Lang.t("حمّله من «رموز محلاتي» وأرسله. يصلح لصور وعروض.", "Download it from “My shop codes” and send it. Works for pictures and flyers.")) }
        Spacer(Modifier.height(6.dp))
        Column(Modifier.fillMaxWidth().clip(RNone)) { b(3, Lang.t("رمز التطبيق في المحل", "App QR at the shop"),
            Lang.t("طبع رمز QR داخل التطبيق وحطه عند الكاشير. العميل ينزل التطبيق يمسح الرمز، التطبيق يفتح تلقائي وعليه الكود جاهز.",
                      "Print the in-app QR and put it at the till. The customer downloads the app, scans the code, the app opens by itself with the code ready.")) }
    }
    GuideStep(6, Lang.t("تأكد إنه وصلك", "Confirm it reached you"),
        Lang.t("المحل لازم يطلع في «محلاتي» بالرئيسية. لو ما طلع، كلّم المحل يكتب كودك من صفحة الاشتراك قبل أول دفعة، أو كلّم الإدارة.",
                  "The shop must show under “My shops” on Home. If it doesn’t, ask the shop to add your code on their Subscription page before the first payment, or tell the team.")) {}
    GuideStep(7, Lang.t("سجّل الزيارة وتابع", "Log the visit and follow up"),
        Lang.t("حدّث حالة المكان (تمت الزيارة، مهتم، متابعة، اشترك) واكتب ملاحظاتك. خلال فترة التجربة (٧ أيام) تابع مع المسؤول عشان يدفع.",
                  "Update the place (Visited, Interested, Follow up, Signed up) and add notes. During the 7-day trial, follow up with the manager so they pay.")) {}
    // These percentages are display text only; nothing here computes a commission. For example, a
    // 1,200 yearly bill would give 180, and a 100 first month would give 50.
    GuideStep(8, Lang.t("عمولتك", "Your commission"),
        Lang.t("تنضاف تلقائياً أول ما يدفع المحل أول فاتورة: ١٥٪ من أول فاتورة سنوية، أو ٥٠٪ من أول شهر. تشوفها في «عمولاتي».",
                  "Added automatically when the shop pays its first bill: 15% of the first yearly bill, or 50% of the first month. See it in “My commission”.")) {}
    // Each card restarts numbering at 1. The number passed to GuideStep is a label inside its
    // card, not a position in the whole guide.
    RCard {
        GuideStep(1, Lang.t("خلّه سوبر أدمن من عندك", "Make them an admin from your account"),
            Lang.t("افتح «إعدادات مسؤولي المبيعات»، اكتب إيميلهم، كلمة مرور مؤقتة، وزر «تفعيل».",
                      "Open “Sales admin settings”, type their email, a temporary password, and tap “Enable”.")) {}
        GuideStep(2, Lang.t("الرابط", "The link"),
            Lang.t("/admin > سوبر أدمن (سوبر).", "/admin > Super admin (super).")) {}
        GuideStep(3, Lang.t("يدخل بإيميله وكلمة المرور المؤقتة", "They sign in with that email and the temporary password"),
            Lang.t("يضغط «إرسال كود التفعيل» وأي إيميل يستلمه يأكد إيميله. وكذا يوصل رابط لوحته.",
                      "They tap “Send code” and whichever email gets it confirms themselves. That delivers the link to their dashboard too.")) {}
        GuideStep(4, Lang.t("غيّر كلمة المرور فوراً", "Change the password immediately"),
            Lang.t("أول ما يدخلها غيّرها باللي يعرفها هو. إعدادات مسؤولي المبيعات > قسم «هويتي».",
                      "The first thing they do inside is change it to one only they know. Sales admin settings > the “My identity” section.")) {}
    }
    RCard {
        GuideStep(1, Lang.t("خلّه يخرج من لوحته", "Get them out of their dashboard"),
            Lang.t("لوحته «بوابة الفريق» وفيها صلاحيات يسأل عنها. يسكّر المتصفح.", "Their dashboard is shared and has permissions inside. Have them close the browser.")) {}
        GuideStep(2, Lang.t("عطّل حسابه", "Disable their account"),
            Lang.t("إعدادات مسؤولي المبيعات > الحسابات، جنب اسمه «تعطيل». يمنعه يدخل.",
                      "Sales admin settings > Accounts, “Disable” next to their name. Blocks the entry only.")) {}
        // Keep the two remedies apart in the text. Disabling blocks new sign-ins, and only a new
        // password ends sign-ins that are already open.
        GuideStep(3, Lang.t("لو طرده طاريء، غيّر كلمة المرور", "If it's a firing, change the password"),
            Lang.t("زر «كلمة مؤقتة» يعطي كلمة جديدة. التعطيل يمنعه، وكلمة جديدة ترفع كل رايات دخوله الحالية.",
                      "The “New temp password” button issues a new one. Disabling blocks entry, a new password drops every sign-in that's already open.")) {}
    }
}

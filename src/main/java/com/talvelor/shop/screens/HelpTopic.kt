/*
 * Defines the bilingual help centre: each HelpTopic carries Arabic and English titles, bodies and
 * extra search words, and a fixed catalog of topics sits in the companion object. A screen
 * typically gets topics from all, find or search, then shows title and body for the current
 * language and calls parts() to split the body into an intro, numbered steps and a tip. picture()
 * loads the topic's illustration from assets using the language code. search() and the helpers it
 * uses match queries against normalized text, so diacritics, letter case and common Arabic
 * spelling variants do not block a match. destination() maps free text that names a screen to an
 * AppSection.
 */
package com.talvelor.shop.screens

import android.content.Context
import android.graphics.Bitmap
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.bitmapOf
import java.text.Normalizer
import java.util.Locale

/**
 * مركز المساعدة: شرح لكل قسم من التطبيق.
 * كل قسم مربوط بصورته في assets/help/help-<id>-<lang>.jpg.
 */
data class HelpTopic(
    val id: String,
    /** اسم رمز SF Symbol */
    val icon: String,
    /** قسم التطبيق المقابل */
    val section: AppSection?,
    val titleAR: String,
    val titleEN: String,
    val bodyAR: String,
    val bodyEN: String,
    /** كلمات إضافية للبحث */
    val words: String
) {
    /**
     * Computed on every read rather than stored, so passing both variants to Lang.t each time
     * means a language change takes effect without rebuilding the topic list.
     */
    val title get() = Lang.t(titleAR, titleEN)
    /**
     * Recomputed on each access like title, so parts(), which reads body once per call, always
     * parses the text for the language that is current when it runs.
     */
    val body get() = Lang.t(bodyAR, bodyEN)

    /** رابط يفتح التطبيق على هذا القسم */
    val appLink get() = "talvelor://help/$id"
    /** رابط القسم في المساعدة على الموقع */
    val webLink get() = "${Brand.SITE}/jaras/help#$id"

    /** الصورة التوضيحية من الأصول بلغة التطبيق، أو null لو ما انقرأت */
    fun picture(ctx: Context): Bitmap? {
        // Any exception in opening, reading or decoding is caught, so the caller only ever sees a
        // bitmap or null and never an exception from this method.
        return try {
            // The asset path is built from the topic id and Lang.code; for id "setup" it becomes
            // help/help-setup-<code>.jpg, so each language needs its own file. use closes the
            // stream even when reading throws.
            ctx.assets.open("help/help-$id-${Lang.code}.jpg").use {
                // The whole file is read into a byte array first and the array is then passed to
                // bitmapOf; whatever bitmapOf returns, including null, is what this method
                // returns.
                bitmapOf(it.readBytes())
            }
        } catch (e: Exception) {
            // A missing asset for this id and language lands here too, so the screen must cope
            // with a topic that has no picture.
            null
        }
    }

    /**
     * Splits the current-language body into the intro text before the first numbered line, the
     * list of step texts with their number prefix removed, and the tip text after the bulb marker,
     * or null when there is none.
     */
    fun parts(): Triple<String, List<String>, String?> {
        // The three results are collected line by line. Which bucket a line goes into depends on
        // its prefix and on whether any step has been seen yet.
        val intro = mutableListOf<String>()
        // Step order follows the order of lines in the body. The numbers themselves are dropped,
        // so a body numbered 1, 3, 2 still gives three steps in the order they are written.
        val steps = mutableListOf<String>()
        // Only one tip is kept. If several lines start with the bulb, the last one overwrites the
        // earlier ones.
        var tip: String? = null
        // Splitting on a single newline turns the blank separators produced by "\n\n" into empty
        // strings, and the next check drops them.
        for (raw in body.split("\n")) {
            // Trimming first lets the ^ anchor of the number pattern and the startsWith check
            // still work when a line has leading spaces.
            val l = raw.trim()
            // Empty lines carry no content, so they never become empty intro lines or empty steps.
            if (l.isEmpty()) continue
            // The pattern accepts ASCII digits and the Arabic-Indic digits U+0660 to U+0669, so
            // "1. Open" and "١. افتح" are both steps. A dot is required after the digits, so "128"
            // on its own stays plain text.
            val num = Regex("^[0-9\u0660-\u0669]+\\.\\s*").find(l)
            // The bulb check runs before the number check, so a line such as "💡 1. x" counts as a
            // tip. Every bulb in the line is removed, not only the leading one. For a numbered
            // line, range.last + 1 is the index just after the dot and the spaces that follow it:
            // "٢. اكتب" gives the step text "اكتب".
            if (l.startsWith("💡")) { tip = l.replace("💡", "").trim() }
            else if (num != null) { steps.add(l.substring(num.range.last + 1)) }
            else {
                // السطر بلا رقم: قبل أول خطوة يصير مقدمة، وبعدها ينضم لآخر خطوة.
                if (steps.isEmpty()) intro.add(l) else steps[steps.lastIndex] = steps.last() + "\n" + l
            }
        }
        // The intro lines are joined back with newlines, which gives an empty string when the body
        // starts straight with a step. For the "how" topic in English this returns the one-line
        // pager sentence as intro, four steps and the locked-phone sentence as tip.
        return Triple(intro.joinToString("\n"), steps, tip)
    }

    /**
     * Holds the fixed catalog and the lookup, routing and search helpers. None of them keeps state
     * beyond the list itself.
     */
    companion object {
        /**
         * The list order is the display order, both when search gets an empty query and among
         * topics with equal scores. Every body follows the layout parts() expects: a summary line,
         * a blank line, numbered steps, a blank line, then one bulb tip. Arabic bodies use
         * Arabic-Indic digits and English bodies use ASCII digits.
         */
        val all = listOf(
            HelpTopic("how", "sparkles", AppSection.Overview,
                "كيف يشتغل جَرس", "How Jaras works",
                "جوال عميلك هو البيجر: يمسح الرمز، ويرنّ جواله لما يجهز طلبه.\n\n١. الكاشير يكتب رقم الفاتورة ويضغط «إنشاء الطلب».\n٢. يطلع رمز QR على الشاشة، والعميل يمسحه بكاميرا جواله. ما يحتاج يحمّل أي تطبيق.\n٣. لما يجهز الطلب اضغط «جاهز»: جوال العميل يرنّ ويظهر الطلب على شاشة القفل.\n٤. العميل يستلم طلبه، واضغط «استلم» عشان يختفي من القائمة.\n\n💡 العميل يقدر يقعد بعيد أو يطلع من المحل، والجوال يرنّ حتى لو كان مقفل.",
                "Your customer’s phone is the pager: they scan a code, and it rings when their order is ready.\n\n1. The cashier types the receipt number and taps Create order.\n2. A QR code appears on the screen and the customer scans it with their phone camera. No app to download.\n3. When the order is ready, tap Ready: the customer’s phone rings and the order shows on their Lock Screen.\n4. The customer collects the order; tap Picked up to clear it from the list.\n\n💡 Customers can sit anywhere or step outside: the phone rings even when it’s locked.",
                "start begin use explain pager ابدأ شرح طريقة بيجر"),

            HelpTopic("setup", "checklist", AppSection.Overview,
                "جهّز محلك في ٥ دقايق", "Set up your shop in 5 minutes",
                "خمس خطوات وتكون جاهز تستقبل أول طلب.\n\n١. حمّل تطبيق جَرس على التابلت وسجّل دخول بالإيميل أو رقم الجوال.\n٢. اختر جهاز واحد أو جهازين من «إعدادات المحل».\n٣. من «الهوية» ارفع شعارك واختر ألوانك.\n٤. من «الفريق» أضف موظفيك (اختياري).\n٥. افتح الكاشير وجرّب طلب تجريبي بجوالك.\n\n💡 جرّب الطلب الأول بنفسك عشان تشوف اللي يشوفه عميلك بالضبط.",
                "Five steps and you’re ready for your first order.\n\n1. Get the Jaras app on your tablet and sign in with your email or mobile number.\n2. Choose one device or two in Store settings.\n3. In Branding, upload your logo and pick your colors.\n4. In Team, add your staff (optional).\n5. Open the cashier and try a test order with your own phone.\n\n💡 Try the first order yourself so you see exactly what your customer sees.",
                "setup start new first تجهيز بداية جديد"),

            HelpTopic("devices", "ipad.landscape.and.iphone", AppSection.Settings,
                "جهاز واحد أو جهازين", "One device or two",
                "اختر الطريقة اللي تناسب الكاونتر عندك.\n\n١. جهاز واحد: الكاشير يكتب الطلب ثم يلف التابلت للعميل عشان يمسح الرمز.\n٢. جهازين: جهاز للكاشير أو المطبخ، وجهاز ثاني يواجه العملاء ويعرض الرمز وإعلانك.\n٣. تغيّرها في أي وقت من «إعدادات المحل» ← «الأجهزة».\n\n💡 الجهازين أسرع وقت الزحمة، وشاشة العميل تعرض إعلانك وقت الانتظار.",
                "Pick the setup that suits your counter.\n\n1. One device: the cashier types the order, then turns the tablet to the customer to scan.\n2. Two devices: one for the cashier or kitchen, and one facing customers showing the code and your ad.\n3. Change it any time in Store settings → Devices.\n\n💡 Two devices are faster at rush hour, and the customer screen shows your ad while people wait.",
                "tablet ipad two screens kitchen display تابلت ايباد جهازين شاشة مطبخ"),

            HelpTopic("cashier", "bell.and.waves.left.and.right.fill", AppSection.Cashier,
                "أول طلب في الكاشير", "Your first order at the cashier",
                "رقم الفاتورة، إنشاء الطلب، والعميل يمسح.\n\n١. افتح «الكاشير».\n٢. اكتب رقم الفاتورة (مثل ١٢٨) واضغط «إنشاء الطلب».\n٣. الرمز يطلع للعميل على الشاشة. لو ما مسحه، زر «رمز QR» يعرضه مرة ثانية.\n٤. الطلب يظهر في قائمة «قيد التحضير».\n\n💡 استخدم نفس رقم فاتورة نظام نقاط البيع عشان ما يصير لبس.",
                "Receipt number, Create order, and the customer scans.\n\n1. Open the Cashier.\n2. Type the receipt number (e.g. 128) and tap Create order.\n3. The code appears for the customer. If they missed it, the QR code button shows it again.\n4. The order appears under Preparing.\n\n💡 Use the same number as your POS receipt so nobody gets confused.",
                "order receipt invoice number qr scan طلب فاتورة رقم رمز مسح كاشير"),

            HelpTopic("ready", "bell.badge.fill", AppSection.Cashier,
                "جاهز، رنّ مرة ثانية، واستلم", "Ready, ring again and picked up",
                "كيف تنادي العميل وكيف تقفل الطلب.\n\n١. لما يجهز الطلب اضغط «جاهز»: جوال العميل يرنّ ويهتز.\n٢. ما جاء؟ اضغط «رنّ مرة ثانية».\n٣. لما يستلم اضغط «استلم» عشان يروح من القائمة.\n٤. بعد الاستلام يطلع للعميل زر تقييمك في قوقل ماب (لو أضفته).\n\n💡 شاشة المطبخ فيها نفس الأزرار، فالمطبخ يقدر يضغط «جاهز» بنفسه.",
                "How to call the customer and close the order.\n\n1. When the order is ready, tap Ready: the customer’s phone rings and vibrates.\n2. No show? Tap Ring again.\n3. When they collect it, tap Picked up to clear it.\n4. After pickup the customer sees your Google Maps rating button (if you added it).\n\n💡 The kitchen screen has the same buttons, so the kitchen can tap Ready itself.",
                "ready ring again picked up done kitchen جاهز رن استلم مطبخ"),

            HelpTopic("screen", "rectangle.on.rectangle", AppSection.Branding,
                "شكل شاشة العميل", "Customer screen look",
                "الشاشة اللي يشوفها العميل وقت ما يكون فيه رمز.\n\n١. من «الهوية» ← «شاشة العميل».\n٢. اختر الثيم: ألوان جَرس، ألوان محلك، أو فاتح.\n٣. اكتب عنوان ترحيب (يدعم عريض ومائل).\n٤. شغّل إعلانك وحساباتك لو تبيها تظهر.\n٥. الشاشة ما تعرض قائمة الطلبات أبداً، ويطلع عليها الرمز بس لما تنشئ طلب.\n\n💡 سطر الشرح الصغير ثابت من جَرس عشان كل العملاء يفهمون الطريقة.",
                "What customers see when there’s no code on screen.\n\n1. Go to Branding → Customer screen.\n2. Pick a theme: Jaras colors, your shop colors, or light.\n3. Write a welcome title (bold and italic work).\n4. Turn on your ad and social accounts if you want them shown.\n5. The screen never shows the order list; the code only appears when you create an order.\n\n💡 The small how-to line is fixed by Jaras so every customer understands what to do.",
                "customer screen welcome theme colors display شاشة العميل ترحيب ألوان"),

            HelpTopic("logo", "paintbrush.fill", AppSection.Branding,
                "الشعار والاسم والألوان", "Logo, name and colors",
                "يظهرون على جوال العميل وعلى شاشة العميل.\n\n١. من «الهوية» اضغط «تغيير الشعار» وارفع صورة شعارك.\n٢. اكتب اسم المحل بالعربي والإنجليزي.\n٣. اختر لونين: الأساسي للأزرار والثاني للنصوص فوقه.\n٤. اضغط «حفظ» وشوف المعاينة على اليمين.\n\n💡 PNG بخلفية شفافة يطلع أحلى. لو شعارك فيه خلفية، يعبّي المربع كامل.",
                "They show on the customer’s phone and the customer screen.\n\n1. In Branding, tap Change logo and upload your logo.\n2. Write your shop name in Arabic and English.\n3. Pick two colors: the main one for buttons and the second for text on top of it.\n4. Tap Save and check the preview.\n\n💡 A PNG with a transparent background looks best. If your logo has a background, it fills the whole box.",
                "logo brand name color شعار لوقو اسم لون"),

            HelpTopic("ads", "megaphone.fill", AppSection.Branding,
                "الإعلان وصورة العرض", "Your ad and offer picture",
                "روّج لمنتج جديد وقت ما العميل ينتظر.\n\n١. من «الهوية» ← «التسويق».\n٢. ارفع صورة عرضية بمقاس ١٦:٩ (مثل ١٢٠٠×٦٧٥).\n٣. اكتب نص قصير، وخل الكلمات المهمة عريضة بزر B أو مائلة بزر I.\n٤. أضف رابط لو تبي الإعلان يفتح صفحة (اختياري).\n\n💡 الإعلان يظهر على جوال العميل وعلى شاشة العميل. خلّ النص سطرين بالكثير.",
                "Promote something new while customers wait.\n\n1. Go to Branding → Marketing.\n2. Upload a 16:9 landscape picture (e.g. 1200×675).\n3. Write a short text; make key words bold with B or italic with I.\n4. Add a link if you want the ad to open a page (optional).\n\n💡 The ad shows on the customer’s phone and on the customer screen. Keep the text to two lines at most.",
                "ad offer promo picture image marketing size bold إعلان عرض صورة تسويق مقاس عريض"),

            HelpTopic("review", "star.fill", AppSection.Branding,
                "تقييم قوقل ماب", "Google Maps review",
                "زبائن راضين = نجوم أكثر على قوقل.\n\n١. افتح قوقل ماب وابحث عن محلك.\n٢. اضغط «مشاركة» ← «نسخ الرابط».\n٣. الصق الرابط في «الهوية» ← «تقييم قوقل».\n٤. لما يجهز طلب العميل يطلع له زر «قيّمنا» يفتح صفحة التقييم مباشرة.\n\n💡 زر التقييم يظهر بعد الطلب، وهو أفضل وقت العميل يكون مبسوط.",
                "Happy customers, more stars on Google.\n\n1. Open Google Maps and find your shop.\n2. Tap Share → Copy link.\n3. Paste it in Branding → Google review.\n4. When the customer’s order is ready, a Rate us button opens your review page directly.\n\n💡 The button appears right after the order, when customers are happiest.",
                "google maps review rating stars تقييم قوقل ماب نجوم"),

            HelpTopic("social", "person.2.wave.2.fill", AppSection.Branding,
                "حسابات التواصل وزر خاص", "Social accounts and a special button",
                "خلّ العملاء يتابعونك وهم ينتظرون.\n\n١. من «الهوية» ← «حسابات التواصل».\n٢. اكتب اسم حسابك في إنستقرام وتيك توك وسناب وإكس وواتساب.\n٣. أضف زر خاص مثل «المنيو» أو «احجز طاولة» برابطه.\n٤. تظهر بحد أقصى ٤ أزرار في كل سطر.\n\n💡 اكتب اسم الحساب بس بدون @ أو الرابط الكامل.",
                "Let customers follow you while they wait.\n\n1. Go to Branding → Social accounts.\n2. Type your Instagram, TikTok, Snapchat, X and WhatsApp handles.\n3. Add a special button such as Menu or Book a table, with its link.\n4. They show up to 4 per row.\n\n💡 Just type the handle, without @ or the full link.",
                "instagram tiktok snapchat whatsapp menu button انستقرام تيك توك سناب واتساب منيو زر"),

            HelpTopic("team", "person.2.fill", AppSection.Team,
                "إضافة موظفين وصلاحياتهم", "Add staff and choose what they can do",
                "كل شخص بحسابه، وأنت تحدد صلاحياته.\n\n١. من «الفريق» اضغط «إضافة شخص».\n٢. اكتب الاسم والإيميل ورقم الجوال.\n٣. اختر الدور: مدير أو موظف.\n٤. حدّد الصلاحيات: الهوية، الفريق، التقارير، الفواتير، الإعدادات.\n٥. يوصله إيميل يختار منه كلمة المرور.\n\n💡 الموظف يستخدم الكاشير فقط إلا إذا أعطيته صلاحية زيادة.",
                "Everyone gets their own sign-in, and you choose what they can do.\n\n1. In Team, tap Add person.\n2. Enter their name, email and mobile number.\n3. Choose a role: manager or employee.\n4. Tick what they can do: branding, team, reports, invoices, settings.\n5. They get an email to choose their password.\n\n💡 Employees only use the cashier unless you give them more.",
                "staff employee user manager add team role permission access موظف مستخدم مدير فريق صلاحية"),

            HelpTopic("branches", "building.2.fill", AppSection.Branches, "الفروع",
                "Branches",
                "كل فرع له كاشيره وطلباته، وكلها تحت حساب واحد.\n\n١. في خطة الفروع المتعددة، من «الفروع» اضغط «إضافة فرع».\n٢. اختر: نفس هوية المحل الرئيسي لكل الفروع، أو هوية خاصة لكل فرع.\n٣. حدّد هل مدير الفرع يقدر يغيّر الهوية أو يضيف موظفين.\n٤. بدّل بين الفروع من اسم الفرع أعلى الصفحة.\n٥. الفرع الجديد ينضاف لفاتورتك تلقائياً.\n\n💡 صاحب الحساب يشوف تقارير كل الفروع مع بعض أو كل فرع لحاله.",
                "Each branch has its own cashier and orders, all under one account.\n\n1. On the multiple-branches plan, go to Branches and tap Add branch.\n2. Choose: the same look as the main shop for every branch, or each branch its own.\n3. Decide whether branch managers can change the look or add staff.\n4. Switch between branches from the branch name at the top.\n5. A new branch is added to your invoice automatically.\n\n💡 The owner sees reports for all branches together or for each branch.",
                "branch branches multi location company owner فرع فروع متعدد شركة مالك"),

            HelpTopic("reports", "chart.bar.fill", AppSection.Reports,
                "التقارير", "Reports",
                "اعرف أوقات الزحمة وسرعة التحضير.\n\n١. من «التقارير» اختر الفترة: اليوم، الأسبوع، أو الشهر.\n٢. شوف عدد الطلبات ومتوسط وقت التحضير.\n٣. الرسم يوضح أكثر الساعات زحمة.\n٤. تقدر تصدّرها PDF وترسلها.\n\n💡 استخدم أوقات الذروة عشان ترتّب دوام الموظفين.",
                "See your busy hours and how fast orders are ready.\n\n1. In Reports, pick a period: today, this week or this month.\n2. See the number of orders and the average prep time.\n3. The chart shows your busiest hours.\n4. Export it as a PDF to share.\n\n💡 Use the busy hours to plan staff shifts.",
                "report stats prep time busy pdf تقارير احصائيات وقت ذروة"),

            HelpTopic("invoices", "doc.text.fill", AppSection.Invoices,
                "الفواتير والدفع", "Invoices and paying",
                "كل فواتيرك في مكان واحد، والدفع برابط آمن.\n\n١. قبل التجديد بيومين يوصلك إيميل فيه رابط الدفع.\n٢. اضغط الرابط وادفع بالبطاقة أو أبل باي.\n٣. الفاتورة تصير «مدفوعة» تلقائياً وحسابك يكمل بدون توقف.\n٤. كل الفواتير موجودة في «الفواتير» تقدر تحملها PDF.\n\n💡 لو ما انتبهت للإيميل، عندك ٣ أيام بعد موعد التجديد قبل ما يتوقف الحساب.",
                "All your invoices in one place, paid with a secure link.\n\n1. Two days before renewal you get an email with a payment link.\n2. Tap the link and pay by card or Apple Pay.\n3. The invoice turns Paid automatically and your account keeps running.\n4. All invoices are under Invoices; download any as a PDF.\n\n💡 If you miss the email, you have 3 days after the renewal date before the account pauses.",
                "invoice bill subscription renew pay payment link فاتورة اشتراك تجديد دفع رابط"),

            HelpTopic("trial", "gift.fill", AppSection.Invoices,
                "التجربة المجانية", "Free trial",
                "٧ أيام مجاناً بدون بطاقة.\n\n١. سجّل من موقع جَرس أو التطبيق واختر «ابدأ التجربة المجانية».\n٢. كل المزايا مفتوحة لمدة ٧ أيام.\n٣. قبل نهاية التجربة بيومين يوصلك رابط الدفع.\n٤. لو دفعت، يكمل كل شي بدون أي توقف. لو لا، يتوقف الحساب لين تدفع.\n\n💡 بياناتك وهويتك تبقى محفوظة حتى لو توقف الحساب.",
                "7 days free, no card needed.\n\n1. Sign up on the Jaras website or app and choose Start free trial.\n2. Everything is open for 7 days.\n3. Two days before the trial ends, you get a payment link.\n4. Pay and everything carries on without a break. If not, the account pauses until you pay.\n\n💡 Your data and branding stay saved even if the account pauses.",
                "trial free days start pause تجربة مجانية أيام توقف"),

            HelpTopic("nfc", "wave.3.right.circle.fill", AppSection.Settings,
                "ملصق «قرّب جوالك» (NFC)", "“Tap your phone” sticker (NFC)",
                "بدل المسح: العميل يقرّب جواله من الملصق.\n\n١. فريق جَرس يجهز لك الملصق ويربطه بمحلك.\n٢. الصقه جنب شاشة العميل.\n٣. لما يطلع رمز على الشاشة، الملصق يفتح نفس الطلب.\n٤. لما ما يكون فيه رمز، الملصق ما يفتح شي.\n٥. حالته (متصل أو غير متصل) في «إعدادات المحل».\n\n💡 يشتغل مع آيفون وأغلب جوالات أندرويد.",
                "Instead of scanning, customers tap their phone on the sticker.\n\n1. The Jaras team prepares the sticker and links it to your shop.\n2. Stick it next to the customer screen.\n3. While a code is on the screen, the sticker opens that same order.\n4. When there’s no code, the sticker opens nothing.\n5. See its status (connected or not) in Store settings.\n\n💡 Works with iPhone and most Android phones.",
                "nfc sticker tap ملصق قرب جوالك"),

            HelpTopic("details", "person.crop.circle.fill", AppSection.Settings,
                "بياناتك وكلمة المرور", "Your details and password",
                "غيّر الإيميل أو الجوال أو كلمة المرور.\n\n١. من «إعدادات المحل» ← «بياناتي».\n٢. عدّل الاسم أو الإيميل أو رقم الجوال واضغط «حفظ».\n٣. لتغيير كلمة المرور اكتب الحالية ثم الجديدة مرتين.\n٤. تقدر تدخل بالإيميل أو برقم الجوال.\n\n💡 نسيت كلمة المرور؟ اضغط «نسيت كلمة المرور» في صفحة الدخول ويوصلك رابط.",
                "Change your email, mobile or password.\n\n1. Go to Store settings → My details.\n2. Edit your name, email or mobile and tap Save.\n3. To change your password, type the current one and the new one twice.\n4. You can sign in with your email or mobile number.\n\n💡 Forgot your password? Tap Forgot password on the sign-in page and we’ll send a link.",
                "email phone mobile password name address forgot إيميل جوال كلمة المرور اسم عنوان نسيت"),

            HelpTopic("language", "globe", AppSection.Settings,
                "اللغة والكاشير بلغتين", "Language and both languages",
                "عربي، إنجليزي، أو الاثنين مع بعض.\n\n١. من «إعدادات المحل» اختر العربي أو الإنجليزي للتطبيق.\n٢. شغّل «الكاشير بلغتين» عشان شاشة العميل تعرض اللغتين.\n٣. جوال العميل يفتح بلغة جواله، ويقدر يغيّرها بزر واحد.\n\n💡 اسم المحل يظهر باللغة المناسبة لو كتبته بالعربي والإنجليزي.",
                "Arabic, English, or both together.\n\n1. In Store settings, choose Arabic or English for the app.\n2. Turn on Cashier in both languages so the customer screen shows both.\n3. The customer’s phone opens in its own language, with one tap to switch.\n\n💡 Your shop name shows in the right language if you wrote it in both.",
                "language arabic english bilingual لغة عربي انجليزي لغتين"),

            HelpTopic("chat", "bubble.left.and.bubble.right.fill", AppSection.Support,
                "تواصل معنا", "Contact us",
                "محادثة مع فريق جَرس، مع صور ومرفقات.\n\n١. من «تواصل معنا» اضغط «رسالة جديدة».\n٢. اكتب سؤالك، وأرفق صورة أو صوّر المشكلة بالكاميرا.\n٣. يوصلك إشعار لما نرد.\n٤. ممكن نرسل لك رابط شرح يفتح الصفحة المطلوبة مباشرة.\n\n💡 صورة الشاشة توفر وقت وتخلينا نحلها أسرع.",
                "Chat with the Jaras team, with photos and files.\n\n1. In Contact us, tap New message.\n2. Write your question and attach a photo, or take one with the camera.\n3. You get a notification when we reply.\n4. We may send a help link that opens the right page directly.\n\n💡 A screenshot saves time and helps us fix it faster.",
                "contact chat message support photo attach تواصل محادثة رسالة دعم صورة مرفق"),

            HelpTopic("urgent", "light.beacon.max.fill", AppSection.Support,
                "دعم عاجل", "Urgent support",
                "للمشاكل اللي توقف شغلك بس.\n\n١. من «تواصل معنا» اضغط «دعم عاجل».\n٢. اكتب وش صار، وأرفق صورة لو تقدر.\n٣. اضغط «رنّ فريق جَرس»: جوالات الفريق ترنّ فوراً.\n٤. لو المشكلة مو عاجلة، أرسلها رسالة عادية.\n\n💡 نرد أسرع من ١٢ الظهر إلى ١٢ الليل.",
                "Only for problems that stop your shop working.\n\n1. In Contact us, tap Urgent support.\n2. Describe what happened and attach a photo if you can.\n3. Tap Ring the Jaras team: our phones ring right away.\n4. If it isn’t urgent, send it as a normal message instead.\n\n💡 We answer fastest from 12 pm to 12 am.",
                "urgent help problem support ring emergency عاجل مساعدة مشكلة دعم طارئ")
        )

        /**
         * Linear scan by exact, case-sensitive id. It returns the first topic with that id, or
         * null for an unknown id such as one taken from an appLink that no longer matches.
         */
        fun find(id: String) = all.firstOrNull { it.id == id }

        /** يحوّل نصاً يذكر اسم شاشة إلى قسمها في التطبيق، أو null لو ما ذكر شيئاً معروفاً */
        fun destination(text: String): AppSection? {
            // The raw text is used as it is, without norm(), so matching is case- and
            // spelling-sensitive. That is why "Cashier" and "cashier" are both listed.
            // A list of pairs rather than a map, because the order decides the result when a text
            // names more than one screen. "إعدادات المحل" comes first, so "Store settings →
            // Devices" maps to Settings.
            val map = listOf(
                "إعدادات المحل" to AppSection.Settings, "Store settings" to AppSection.Settings,
                "الهوية" to AppSection.Branding, "Branding" to AppSection.Branding,
                "الفروع" to AppSection.Branches, "Branches" to AppSection.Branches,
                "الفريق" to AppSection.Team, "Team" to AppSection.Team,
                "التقارير" to AppSection.Reports, "Reports" to AppSection.Reports,
                "الفواتير" to AppSection.Invoices, "Invoices" to AppSection.Invoices,
                "تواصل معنا" to AppSection.Support, "Contact us" to AppSection.Support,
                "الكاشير" to AppSection.Cashier, "Cashier" to AppSection.Cashier, "cashier" to AppSection.Cashier
            )
            // Plain substring search on the first label found in list order. "Team and Cashier"
            // gives Team because Team is listed before Cashier. A text naming no known label gives
            // null.
            return map.firstOrNull { text.contains(it.first) }?.second
        }

        /** توحيد الكتابة للمطابقة: حروف صغيرة، بلا تشكيل، وأشكال العربية الموحّدة */
        fun norm(s: String): String {
            // Lowercasing with the ROOT locale avoids locale-specific case rules. NFD splits
            // letters into a base letter plus combining marks, and removing the \p{Mn} marks
            // strips Latin accents and Arabic short-vowel marks, so "é" matches "e" and a vowelled
            // word matches its bare spelling.
            var x = Normalizer.normalize(s.lowercase(Locale.ROOT), Normalizer.Form.NFD)
                .replace(Regex("\\p{Mn}+"), "")
            // Letters with a hamza are folded to their base letter, taa marbuta to haa, and alef
            // maqsura to yaa, and the tatweel is removed. This lets "مدينة" and "مدينه" or "إيميل"
            // and "ايميل" compare equal on both the query side and the topic side.
            for ((from, to) in listOf("أ" to "ا", "إ" to "ا", "آ" to "ا", "ة" to "ه",
                "ى" to "ي", "ؤ" to "و", "ئ" to "ي", "ـ" to "")) x = x.replace(from, to)
            // The trim runs last, so surrounding spaces, including any left after removing marks,
            // do not count as part of the text. A query made only of spaces or diacritics ends up
            // empty.
            return x.trim()
        }

        /**
         * بحث بأوزان: تطابق العنوان يفوق تطابق المحتوى، ويُسقط ما لا يطابق إطلاقاً.
         */
        fun search(q: String): List<HelpTopic> {
            // The query goes through the same norm() as the topic text, so both sides are compared
            // in the same folded form.
            val n = norm(q)
            // An empty normalized query returns the whole catalog in its original order instead of
            // an empty result.
            if (n.isEmpty()) return all
            // Splitting on a single space can leave empty pieces where there are runs of spaces,
            // and those are filtered out so an empty term cannot match every topic.
            val terms = n.split(" ").filter { it.isNotEmpty() }
            // Each topic gets a score. Topics scoring 0 are dropped and the rest are sorted by
            // score, highest first. The sort is stable, so topics with equal scores keep their
            // catalog order.
            return all.map { t ->
                val ti = norm(t.titleAR + " " + t.titleEN)
                // Both bodies and the extra search words form the wider haystack. A word listed
                // only in the search words still makes the topic appear.
                val hay = norm(t.bodyAR + " " + t.bodyEN + " " + t.words)
                // Each term is a substring test: 3 points if it is in the titles, plus 1 if it is
                // in the haystack, so at most 4 per term. For "cashier", the cashier topic scores
                // 4 (title plus body), while "devices" scores 1 because the word appears only in
                // its body.
                val score = terms.sumOf { w -> (if (ti.contains(w)) 3 else 0) + (if (hay.contains(w)) 1 else 0) }
                // The topic is paired with its score so the filter and sort that follow can use
                // the score and then drop it.
                t to score
            }.filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        }
    }
}

/*
 * Turns SF Symbol-style name strings into Material rounded icon vectors, then draws the chosen
 * vector as a tinted, sized icon. A caller hands `SF` a name, colour, size and modifier. `SF` asks
 * `sf` for the vector and passes it to the Material 3 `Icon` along with the size and tint. `sf` is
 * one `when` expression with no state, so call order does not matter. It matches by exact string
 * equality: case, spacing and the `.fill` suffix must be written exactly as listed. Many names
 * share a vector; for example, "checkmark.circle" and "checkmark.circle.fill" both give
 * CheckCircle, so filled and outlined variants look the same. Any name not listed falls to the
 * `else` branch and draws a solid Circle, so a misspelled name draws a dot instead of failing.
 * That is different from the listed name "circle", which gives the hollow RadioButtonUnchecked.
 * Icons taken from `Icons.AutoMirrored` flip in right-to-left layouts; the others keep one
 * direction.
 */
package com.talvelor.shop.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material.icons.automirrored.rounded.DirectionsWalk
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.ListAlt
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material.icons.rounded.AdminPanelSettings
import androidx.compose.material.icons.rounded.Apartment
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.AspectRatio
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.BatteryFull
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Brush
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Cake
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Circle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.Contactless
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Contrast
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Crop
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.DoNotTouch
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Fastfood
import androidx.compose.material.icons.rounded.FormatBold
import androidx.compose.material.icons.rounded.FormatItalic
import androidx.compose.material.icons.rounded.FormatSize
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Functions
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.HourglassEmpty
import androidx.compose.material.icons.rounded.HowToReg
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.LocalDrink
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.LocalOffer
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.LocationOff
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Map
import androidx.compose.material.icons.rounded.MarkEmailUnread
import androidx.compose.material.icons.rounded.MonitorHeart
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material.icons.rounded.NoteAdd
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.PanTool
import androidx.compose.material.icons.rounded.PauseCircle
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.PhonelinkLock
import androidx.compose.material.icons.rounded.Pin
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.QrCode2
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material.icons.rounded.RateReview
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.RotateRight
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material.icons.rounded.ShowChart
import androidx.compose.material.icons.rounded.SignalCellularAlt
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.TabletAndroid
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.Unarchive
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material.icons.rounded.ViewSidebar
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material.icons.rounded.WavingHand
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material.icons.rounded.WifiOff
import androidx.compose.material.icons.rounded.Work
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Maps iOS SF-Symbol names to Material rounded icons.
 * Returns a circle icon for any name not listed.
 */
fun sf(name: String): ImageVector = when (name) {
    "arrow.clockwise" -> Icons.Rounded.Refresh
    "xmark" -> Icons.Rounded.Close
    "xmark.circle.fill" -> Icons.Rounded.Cancel
    "checkmark" -> Icons.Rounded.Check
    "checkmark.circle.fill" -> Icons.Rounded.CheckCircle
    "checkmark.circle" -> Icons.Rounded.CheckCircle
    "checkmark.seal" -> Icons.Rounded.Verified
    "checkmark.seal.fill" -> Icons.Rounded.Verified
    "plus" -> Icons.Rounded.Add
    "plus.circle.fill" -> Icons.Rounded.AddCircle
    "minus" -> Icons.Rounded.Remove
    "chevron.right" -> Icons.AutoMirrored.Rounded.KeyboardArrowRight
    "chevron.down" -> Icons.Rounded.KeyboardArrowDown
    "chevron.left" -> Icons.AutoMirrored.Rounded.KeyboardArrowLeft
    "chevron.forward" -> Icons.AutoMirrored.Rounded.KeyboardArrowRight
    "chevron.backward" -> Icons.AutoMirrored.Rounded.KeyboardArrowLeft
    "arrow.right" -> Icons.AutoMirrored.Rounded.ArrowForward
    "arrow.right.circle.fill" -> Icons.AutoMirrored.Rounded.ArrowForward
    "arrow.left" -> Icons.AutoMirrored.Rounded.ArrowBack
    "arrow.down" -> Icons.Rounded.ArrowDownward
    "arrow.down.circle.fill" -> Icons.Rounded.ArrowDownward
    "arrow.up.right" -> Icons.AutoMirrored.Rounded.OpenInNew
    "arrow.up.forward" -> Icons.AutoMirrored.Rounded.OpenInNew
    "arrow.up.left" -> Icons.AutoMirrored.Rounded.OpenInNew
    "arrow.uturn.backward" -> Icons.AutoMirrored.Rounded.Undo
    "arrow.uturn.backward.circle.fill" -> Icons.AutoMirrored.Rounded.Undo
    "square.and.arrow.up" -> Icons.Rounded.Share
    "arrow.left.and.right", "arrow.left.arrow.right" -> Icons.Rounded.SwapHoriz
    "rectangle.portrait.and.arrow.right" -> Icons.AutoMirrored.Rounded.Logout
    "house.fill" -> Icons.Rounded.Home
    "bag.fill" -> Icons.Rounded.ShoppingBag
    "storefront", "storefront.fill" -> Icons.Rounded.Storefront
    "tag.fill" -> Icons.Rounded.LocalOffer
    "ticket.fill" -> Icons.Rounded.ConfirmationNumber
    "chart.bar.fill" -> Icons.Rounded.BarChart
    "chart.bar.xaxis" -> Icons.Rounded.BarChart
    "chart.line.uptrend.xyaxis" -> Icons.Rounded.ShowChart
    "chart.bar.doc.horizontal.fill" -> Icons.Rounded.BarChart
    "person.2.fill" -> Icons.Rounded.Groups
    "person.3.fill" -> Icons.Rounded.Groups
    "person.2.wave.2.fill" -> Icons.Rounded.Groups
    "person.fill" -> Icons.Rounded.Person
    "person.crop.circle.fill" -> Icons.Rounded.AccountCircle
    "person.badge.plus" -> Icons.Rounded.PersonAdd
    "person.badge.key.fill" -> Icons.Rounded.AdminPanelSettings
    "person.fill.checkmark" -> Icons.Rounded.HowToReg
    "person.crop.rectangle.stack.fill" -> Icons.Rounded.Work
    "phone.fill" -> Icons.Rounded.Phone
    "phone.bubble.fill" -> Icons.Rounded.Phone
    "iphone" -> Icons.Rounded.Smartphone
    "iphone.radiowaves.left.and.right" -> Icons.Rounded.Contactless
    "ipad", "ipad.landscape" -> Icons.Rounded.TabletAndroid
    "ipad.and.iphone", "ipad.landscape.and.iphone" -> Icons.Rounded.Devices
    "message.fill", "message.badge.filled.fill" -> Icons.Rounded.Chat
    "envelope.fill" -> Icons.Rounded.Email
    "envelope.badge.fill" -> Icons.Rounded.MarkEmailUnread
    "paperplane.fill" -> Icons.AutoMirrored.Rounded.Send
    "bell.fill" -> Icons.Rounded.Notifications
    "bell" -> Icons.Rounded.Notifications
    "bell.badge.fill" -> Icons.Rounded.NotificationsActive
    "bell.and.waves.left.and.right.fill" -> Icons.Rounded.NotificationsActive
    "bell.slash.fill" -> Icons.Rounded.NotificationsOff
    "gearshape.fill" -> Icons.Rounded.Settings
    "gear" -> Icons.Rounded.Settings
    "map.fill", "map" -> Icons.Rounded.Map
    "mappin.and.ellipse", "mappin.circle.fill" -> Icons.Rounded.LocationOn
    "mappin" -> Icons.Rounded.Place
    "mappin.slash" -> Icons.Rounded.LocationOff
    "scope" -> Icons.Rounded.MyLocation
    "figure.walk" -> Icons.AutoMirrored.Rounded.DirectionsWalk
    "car.fill" -> Icons.Rounded.DirectionsCar
    "box.truck.fill" -> Icons.Rounded.LocalShipping
    "building.2", "building.2.fill" -> Icons.Rounded.Apartment
    "clock.fill" -> Icons.Rounded.Schedule
    "hourglass" -> Icons.Rounded.HourglassEmpty
    "timer" -> Icons.Rounded.Schedule
    "calendar.badge.clock" -> Icons.Rounded.Event
    "calendar" -> Icons.Rounded.CalendarMonth
    "number.square.fill" -> Icons.Rounded.Pin
    "key.fill", "key" -> Icons.Rounded.Key
    "eye" -> Icons.Rounded.Visibility
    "eye.slash" -> Icons.Rounded.VisibilityOff
    "list.bullet.rectangle.fill" -> Icons.AutoMirrored.Rounded.ListAlt
    "list.bullet.rectangle" -> Icons.AutoMirrored.Rounded.ListAlt
    "lightbulb.fill" -> Icons.Rounded.Lightbulb
    "flame.fill" -> Icons.Rounded.LocalFireDepartment
    "wifi.exclamationmark" -> Icons.Rounded.WifiOff
    "wifi" -> Icons.Rounded.Wifi
    "cellularbars" -> Icons.Rounded.SignalCellularAlt
    "play.fill" -> Icons.Rounded.PlayArrow
    "play.circle.fill" -> Icons.Rounded.PlayCircle
    "play.rectangle.fill" -> Icons.Rounded.PlayCircle
    "pause.circle.fill" -> Icons.Rounded.PauseCircle
    "pencil" -> Icons.Rounded.Edit
    "square.and.pencil" -> Icons.Rounded.Edit
    "crop" -> Icons.Rounded.Crop
    "rotate.right" -> Icons.Rounded.RotateRight
    "slider.horizontal.3" -> Icons.Rounded.Tune
    "info.circle", "info" -> Icons.Rounded.Info
    "star.fill" -> Icons.Rounded.Star
    "star" -> Icons.Rounded.Star
    "link" -> Icons.Rounded.Link
    "paperclip" -> Icons.Rounded.AttachFile
    "doc.text.fill" -> Icons.Rounded.Description
    "doc.fill" -> Icons.Rounded.Description
    "doc.on.doc" -> Icons.Rounded.ContentCopy
    "doc.badge.plus" -> Icons.Rounded.NoteAdd
    "rectangle.on.rectangle" -> Icons.Rounded.ContentCopy
    "square.on.square.fill" -> Icons.Rounded.ContentCopy
    "photo" -> Icons.Rounded.Image
    "photo.on.rectangle" -> Icons.Rounded.Image
    "photo.badge.plus" -> Icons.Rounded.AddPhotoAlternate
    "camera.fill" -> Icons.Rounded.CameraAlt
    "qrcode" -> Icons.Rounded.QrCode2
    "qrcode.viewfinder" -> Icons.Rounded.QrCodeScanner
    "creditcard.fill" -> Icons.Rounded.CreditCard
    "gift" -> Icons.Rounded.CardGiftcard
    "gift.fill" -> Icons.Rounded.CardGiftcard
    "shippingbox.fill" -> Icons.Rounded.Inventory2
    "archivebox.fill" -> Icons.Rounded.Archive
    "takeoutbag.and.cup.and.straw.fill" -> Icons.Rounded.Fastfood
    "banknote.fill" -> Icons.Rounded.Payments
    "sum" -> Icons.Rounded.Functions
    "battery.100" -> Icons.Rounded.BatteryFull
    "birthday.cake.fill" -> Icons.Rounded.Cake
    "fork.knife" -> Icons.Rounded.Restaurant
    "cup.and.saucer.fill" -> Icons.Rounded.LocalCafe
    "leaf.fill" -> Icons.Rounded.LocalDrink
    "paintbrush.fill" -> Icons.Rounded.Brush
    "paintpalette.fill" -> Icons.Rounded.Palette
    "music.note" -> Icons.Rounded.MusicNote
    "textformat" -> Icons.Rounded.FormatSize
    "textformat.size" -> Icons.Rounded.FormatSize
    "a.square" -> Icons.Rounded.TextFields
    "bold" -> Icons.Rounded.FormatBold
    "italic" -> Icons.Rounded.FormatItalic
    "moon.fill" -> Icons.Rounded.DarkMode
    "sun.max.fill" -> Icons.Rounded.LightMode
    "circle.lefthalf.filled" -> Icons.Rounded.Contrast
    "megaphone.fill" -> Icons.Rounded.Campaign
    "light.beacon.max.fill" -> Icons.Rounded.Campaign
    "sparkles" -> Icons.Rounded.AutoAwesome
    "book.fill" -> Icons.Rounded.AutoStories
    "video.fill" -> Icons.Rounded.Videocam
    "magnifyingglass" -> Icons.Rounded.Search
    "exclamationmark.triangle.fill" -> Icons.Rounded.Warning
    "checklist" -> Icons.Rounded.Checklist
    "stethoscope" -> Icons.Rounded.MonitorHeart
    "waveform.path.ecg" -> Icons.Rounded.MonitorHeart
    "star.bubble.fill" -> Icons.Rounded.RateReview
    "bubble.left.and.bubble.right.fill" -> Icons.Rounded.Forum
    "bubble.left.fill" -> Icons.Rounded.Forum
    "circle" -> Icons.Rounded.RadioButtonUnchecked
    "hand.raised" -> Icons.Rounded.PanTool
    "hand.raised.fill" -> Icons.Rounded.PanTool
    "hand.raised.slash.fill" -> Icons.Rounded.DoNotTouch
    "hand.tap.fill" -> Icons.Rounded.TouchApp
    "hand.wave.fill" -> Icons.Rounded.WavingHand
    "nosign" -> Icons.Rounded.Block
    "app.badge.fill" -> Icons.Rounded.Apps
    "square.grid.2x2.fill" -> Icons.Rounded.GridView
    "aspectratio.fill" -> Icons.Rounded.AspectRatio
    "sidebar.leading" -> Icons.Rounded.ViewSidebar
    "ellipsis" -> Icons.Rounded.MoreHoriz
    "ellipsis.circle.fill" -> Icons.Rounded.MoreHoriz
    "lock.iphone" -> Icons.Rounded.PhonelinkLock
    "questionmark.circle.fill", "questionmark.circle" -> Icons.AutoMirrored.Rounded.HelpOutline
    "wrench.and.screwdriver.fill" -> Icons.Rounded.Build
    "flask.fill" -> Icons.Rounded.Science
    "testtube.2" -> Icons.Rounded.Science
    "delete.left" -> Icons.AutoMirrored.Rounded.Backspace
    "trash.fill" -> Icons.Rounded.Delete
    "trash" -> Icons.Rounded.Delete
    "tray.full.fill" -> Icons.Rounded.Inbox
    "tray.and.arrow.up.fill" -> Icons.Rounded.Unarchive
    "globe" -> Icons.Rounded.Translate
    "character.bubble" -> Icons.Rounded.Translate
    "wave.3.right" -> Icons.Rounded.Contactless
    "wave.3.right.circle" -> Icons.Rounded.Contactless
    "wave.3.right.circle.fill" -> Icons.Rounded.Contactless
    else -> Icons.Rounded.Circle
}

/** Draws an SF-style symbol as a Material icon tinted with [color]. */
@Composable
fun SF(
    name: String,
    color: Color,
    size: Dp = 20.dp,
    modifier: Modifier = Modifier,
) {
    // `contentDescription` is null, so accessibility services treat the symbol as decorative, and
    // any meaning must come from nearby text. `size` is chained after the caller's `modifier`, so
    // when no size is set it always draws at 20 dp. If the caller's modifier already sets a size,
    // that earlier constraint wins over this `size` argument, because Compose gives the first size
    // modifier in a chain priority. `tint` recolours the whole vector with `color`.
    Icon(
        imageVector = sf(name),
        contentDescription = null,
        modifier = modifier.size(size),
        tint = color,
    )
}

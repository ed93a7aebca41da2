/*
 * Collects destination and pickup polygon details through setters into one shared
 * PolygonsDebugState. When the debug setting is on, three show methods each turn a subset of that
 * state into text and report it as a centered long toast, a notification and a debug log line.
 * When the setting is off, the setters still store values but nothing is shown or cleared, so
 * later calls overwrite earlier ones.
 */
package via.rider.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import hall.georgia.R
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.infra.logging.ViaLogger
import via.rider.managers.AppSettings

object PolygonsInfoDebugUtil {

    private const val POLYGONS_INFO_CHANNEL_ID = "hall.georgia.polygons.info.channel"
    /**
     * Every notification reuses this ID, so a new one replaces the one still shown instead of
     * stacking.
     */
    private const val POLYGONS_INFO_NOTIFICATION_ID = 256

    private val logger= ViaLogger.getLogger(PolygonsInfoDebugUtil::class.java)
    /**
     * Single state instance shared by every setter and show method of this object.
     */
    private val polygonsState= PolygonsDebugState()

    /**
     * @return true if polygons debug info is enabled in the app settings.
     */
    @JvmStatic
    val isDebugEnabled: Boolean
        get() = AppSettings.getInstance(ViaRiderApplication.getInstance()).isFlagFourEnabled

    /**
     * Use this to set destination polygons.
     */
    @JvmStatic
    fun setDestinationPolygons(polygons: List<ServicePolygon>?) {
        polygonsState.destinationPolygons=polygons
    }

    /**
     * Use this to set permitted destination polygons.
     */
    @JvmStatic
    fun setPermittedDestinationPolygons(updatedServiceAreas: List<ServicePolygon>) {
        polygonsState.permittedDestinationPolygons=updatedServiceAreas
    }

    /**
     * Use this to set destinations are aggregated or not.
     */
    @JvmStatic
    fun setDestinationsAggregated(areDestinationAggregated: Boolean) {
        polygonsState.destinationPolygonsAggregated=areDestinationAggregated
    }

    /**
     * Call this to show destination polygons info.
     */
    @JvmStatic
    fun showDestinationToast() {
        // isDebugEnabled is evaluated on each call here rather than cached.
        if( isDebugEnabled ) {
            // Each polygon prints as its id and label joined by a dash, separated by commas: ids 3
            // and 7 with labels A and B give "3-A, 7-B"; a null list prints "[]", an empty list
            // prints nothing.
            val message=StringBuilder()
                .append("Destination polygons: ")
                .append(polygonsState.destinationPolygons?.joinToString(", ") {"${it.id}-${it.label}"} ?: "[]")
            showToast(message)
        }
    }

    /**
     * Call this to show origin and destination polygons info.
     */
    @JvmStatic
    fun showOriginToast() {
        if( isDebugEnabled ) {
            // Builds three sections separated by blank lines; the aggregation flag prints as true
            // or false.
            val message=StringBuilder()
                .append("Origin polygons: ")
                .append(polygonsState.destinationPolygons?.joinToString(", ") {"${it.id}-${it.label}"} ?: "[]")
                .append("\n\nPermitted destination polygons: ")
                .append(polygonsState.permittedDestinationPolygons?.joinToString(", ") {"${it.id}-${it.label}"} ?: "[]")
                .append("\n\nIs destination polygons aggregated: ")
                .append(polygonsState.destinationPolygonsAggregated)
            showToast(message)
        }
    }

    /**
     * Use this to set the polygons that contain the pickup location.
     */
    @JvmStatic
    fun setContainingPolygons(polygons: List<ServicePolygon>?) {
        polygonsState.containingPolygons=polygons
    }

    /**
     * Use this to set the polygons allowed for the pickup location.
     */
    @JvmStatic
    fun setAllowedPolygons(polygons: List<ServicePolygon>?) {
        polygonsState.allowedPolygons=polygons
    }

    /**
     * Use this to set whether multiple origin polygons are used.
     */
    @JvmStatic
    fun setUseMultipleOriginPolygons(useMultipleOriginPolygons: Boolean) {
        polygonsState.useMultipleOriginPolygons=useMultipleOriginPolygons
    }

    /**
     * Call this to show the pickup polygons info collected since the last toast.
     */
    @JvmStatic
    fun refresh() {
        if( isDebugEnabled ) {
            // With nothing set since the last toast this prints "[]", "[]" and false.
            val message=StringBuilder()
                .append("Containing polygons: ")
                .append(polygonsState.containingPolygons?.joinToString(", ") {"${it.id}-${it.label}"} ?: "[]")
                .append("\n\nAllowed polygons: ")
                .append(polygonsState.allowedPolygons?.joinToString(", ") {"${it.id}-${it.label}"} ?: "[]")
                .append("\n\nUse multiple origin polygons: ")
                .append(polygonsState.useMultipleOriginPolygons)
            showToast(message)
        }
    }

    private fun showToast(message: StringBuilder) {
        val context=ViaRiderApplication.getInstance()
        // Uses the application instance as context, so no activity needs to be passed in.
        val toast=Toast.makeText(context, message, Toast.LENGTH_LONG )

        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
        showNotification( message )
        logger.debug("Toast: $message")

        // Clearing after all three outputs means each toast shows only values set since the
        // previous one.
        polygonsState.reset()
    }

    private fun showNotification(message: StringBuilder) {
        val context=ViaRiderApplication.getInstance().applicationContext
        val builder= NotificationCompat.Builder(context, POLYGONS_INFO_CHANNEL_ID )
            .setSmallIcon(R.drawable.ic_via_logo_white)
            .setContentTitle( context.getString(R.string.polygons_debug_info_notification_title) )
            .setContentText( message )
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)

        // On Android 8.0 and later a notification posted to a missing channel is not shown, so the
        // channel must exist before notify.
        ensureNotificationChannel(context)

        with(NotificationManagerCompat.from(context)) {
            notify( POLYGONS_INFO_NOTIFICATION_ID, builder.build() )
        }
    }

    private fun ensureNotificationChannel(context: Context) {
        val notificationManager=context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below API 26 there are no channels and this is skipped; from then on the channel is
        // created once and later calls find it and do nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(POLYGONS_INFO_CHANNEL_ID) == null) {
                logger.debug("MessagingService, create POLYGONS_INFO_CHANNEL_ID notification channel")
                notificationManager.createNotificationChannel(NotificationChannel(
                    POLYGONS_INFO_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ))
            }
        }
    }

}

package via.rider.managers

/**
 * Kiosk mode as Java callers read it through KioskManager.INSTANCE; the platform configuration
 * decides, as in PlatformConfigManager.KioskModeHelper.
 */
object KioskManager {

    /**
     * Not cached here; every call asks the configuration helper again.
     */
    fun isKioskMode(): Boolean = PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()
}

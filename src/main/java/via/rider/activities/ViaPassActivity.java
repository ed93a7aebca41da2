package via.rider.activities;

/**
 * Pass screen, opened from ride credit and from pass announcements.
 */
public class ViaPassActivity extends ViaRiderActivity {
}

package via.rider.activities;

/**
 * Screen shown while a booked ride waits for a driver; the map view model opens it with the
 * proposal and ride details in its extras.
 */
public class SearchingForDriverActivity extends ViaRiderActivity {
}

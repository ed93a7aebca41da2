package via.rider;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.location.LatLng;

public class RiderConsts {

  public static class Constants {
    public static final Long invalidId = -1L;
  }

  /**
   * A shared instance. Code that compares against it by reference relies on this single object,
   * not on its coordinate values.
   */
  public static final LatLng zeroLocation = new LatLng(0.0, 0.0);

  /**
   * Boxed types are used for these constants, so unboxing a value into an int or float happens at
   * each use site.
   */
  public static final Integer maxWaitSeconds = 120;

  public static final Float fullAlpha = 1f;
  public static final Float noAlpha = 0f;
  public static final Float halfAlpha = 0.5f;
  public static final Float MAX_ALPHA_VALUE = fullAlpha;
  public static final Float DISABLED_BUTTON_ALPHA = halfAlpha;

  public static final String EMPTY_STRING = "";

  /** Request code of the multi-leg route screen. */
  public static final int MULTI_LEG_REQUEST_CODE = 20;
  public static final Float lowAlpha = 0.2f;

  public static final Integer shortDelay = 15;
  public static final Integer mediumDelay = 20;
  public static final Integer smallDelay = 10;
  public static final Integer tinyDelay = 5;

  /**
   * Aliases smallDelay, so the default is 10 in the same unit as the other delays.
   */
  public static final Integer defaultDelay = smallDelay;

  /**
   * An anonymous ArrayList subclass filled in its instance initializer. The list is mutable, so
   * any caller can add or remove keys for the whole process. Its ten keys run from "rider_ab01" to
   * "rider_ab10".
   */
  public static final List<String> abTestKeys = new ArrayList<String>() {
    {
      add("rider_ab01");
      add("rider_ab02");
      add("rider_ab03");
      add("rider_ab04");
      add("rider_ab05");
      add("rider_ab06");
      add("rider_ab07");
      add("rider_ab08");
      add("rider_ab09");
      add("rider_ab10");
    }
  };

  static {
    new CreditCard("2223 0000 4840 0011", 11, 2022, "476", "000", "");
  }

  /**
   * Static fields initialise in textual order. This works because tinyDelay is declared above.
   * Moving it below would leave minDelay null.
   */
  public static final Integer minDelay = tinyDelay;
  /**
   * The bounds are 5 for the minimum and 50 for the maximum. defaultDelay, at 10, and mediumDelay,
   * at 20, both fall inside them.
   */
  public static final Integer maxDelay = 50;

  /**
   * Battery level, in percent, at or below which battery efficient mode starts when the device is
   * not charging; the A/B variable battery_efficient_mode_threshold overrides it.
   */
  public static final Integer DEFAULT_BATTERY_EFFICIENT_MODE_THRESHOLD = 20;

  /**
   * Radius, in meters, within which a location counts as the same place as a favorite or a recent
   * address.
   */
  public static final Integer MIN_DISTANCE_METERS_FROM_FAVORITES = 100;
}

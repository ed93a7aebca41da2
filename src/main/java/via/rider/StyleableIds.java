package via.rider;

/**
 * Attribute id arrays used by styleable views.
 */

public final class StyleableIds {
    /**
     * SupportCenterListItem: icon, top divider, action description, text (declared in this order,
     * so the ids ascend).
     */
    /** DriverInfoView: its layout type (1 vertical, else horizontal). */
    public static final int[] driverInfoView = {
            hall.georgia.R.attr.driverInfoLayoutType
    };

    /** CustomRatingBar: read only, rating, supplier type (ids ascend in this order). */
    public static final int[] customRatingBar = {
            hall.georgia.R.attr.ratingReadOnly,
            hall.georgia.R.attr.ratingValue,
            hall.georgia.R.attr.ratingSupplierType
    };

    /**
     * TippingView: allow opt out, show sub header, default driver photo, driver image size,
     * ellipsize header, expandable, expanded, option size, show driver photo, item margin,
     * show upper separator, show upper shadow (ids ascend in this order).
     */
    public static final int[] attrGroupR = {
            hall.georgia.R.attr.tippingAllowOptOut,
            hall.georgia.R.attr.tippingShowSubHeader,
            hall.georgia.R.attr.tippingDefaultDriverPhoto,
            hall.georgia.R.attr.tippingDriverImageSize,
            hall.georgia.R.attr.tippingEllipsizeHeader,
            hall.georgia.R.attr.tippingExpandable,
            hall.georgia.R.attr.tippingExpanded,
            hall.georgia.R.attr.tippingOptionSize,
            hall.georgia.R.attr.tippingShowDriverPhoto,
            hall.georgia.R.attr.tippingItemMargin,
            hall.georgia.R.attr.tippingShowUpperSeparator,
            hall.georgia.R.attr.tippingShowUpperShadow
    };

    public static final int[] supportCenterListItem = {
            hall.georgia.R.attr.supportItemIcon,
            hall.georgia.R.attr.supportItemTopDivider,
            hall.georgia.R.attr.supportItemActionDescription,
            hall.georgia.R.attr.supportItemText
    };

  /**
   * The values in this array, like all of them, are kept sorted ascending.
   */
  public static final int[] ATTRS_7F040151 =
      {
          2130968913,
          2130969061,
          2130969300,
          2130969390,
          2130969458,
      };

    public static final int[] ATTRS_7F0400A9 =
            {2130968745};

    public static final int[] ATTRS_7F040069 =
            {2130968681, 2130968682};

    public static final int[] ATTRS_7F04016A =
            {
                    2130968938,
                    2130968939,
                    2130968940,
                    2130968941
            };

    public static final int[] ATTRS_7F040149 =
            {2130968905, 2130968906, 2130969468};

    public static final int[] ATTRS_7F040033 =
            {
                    2130968627,
                    2130968830,
                    2130969403
            };

    public static final int[] ATTRS_7F0401EA =
            {2130969066, 2130969097, 2130969420
            };

    public static final int[] ATTRS_7F0402D7 =
            {2130969303};

    public static final int[] ATTRS_7F04017E =
            {2130968958};

    public static final int[] ATTRS_7F0400D0 =
            {2130968784};

    public static final int[] ATTRS_7F040090 =
            {2130968720, 2130968721, 2130968722};

    public static final int[] ATTRS_7F0402CA =
            {2130969290};

    public static final int[] ATTRS_7F040327 =
            {2130969383, 2130969384, 2130969385};

    public static final int[] ATTRS_7F040317 =
            {
                    2130969367,
                    2130969368,
                    2130969369,
                    2130969370,
                    2130969371,
                    2130969372,
                    2130969373,
                    2130969374,
                    2130969375,
                    2130969376
            };

    public static final int[] ATTRS_7F04014E =
            {2130968910};

    public static final int[] ATTRS_7F0403A1 =
            {
                    2130969505,
                    2130969506,
                    2130969507,
                    2130969508
            };

    public static final int[] ATTRS_7F0400F4 =
            {2130968820, 2130968821};

    /**
     * This array skips some ids between its neighbours. Only the listed ids are read, and index
     * positions follow this list, not consecutive ids.
     */
    public static final int[] ATTRS_7F04002A =
            {
                    2130968618,
                    2130968620,
                    2130968956,
                    2130968957,
                    2130968968,
                    2130968989,
                    2130968991,
                    2130969294,
                    2130969366,
                    2130969596,
                    2130969646,
                    2130969647
            };

    /**
     * This is the longest array. Its fourteen entries are consecutive ids, so index n maps to the
     * nth attribute of the run.
     */
    public static final int[] ATTRS_7F04043F =
      {
          2130969663,
          2130969664,
          2130969665,
          2130969666,
          2130969667,
          2130969668,
          2130969669,
          2130969670,
          2130969671,
          2130969672,
          2130969673,
          2130969674,
          2130969675,
          2130969676
      };

    /**
     * Autofit text and layout: font family, max height, min text size, precision, size to fit
     * (ids ascend in this order).
     */
    public static final int[] autofitText = {
            hall.georgia.R.attr.autofitFontFamily,
            hall.georgia.R.attr.autofitMaxHeight,
            hall.georgia.R.attr.autofitMinTextSize,
            hall.georgia.R.attr.autofitPrecision,
            hall.georgia.R.attr.autofitSizeToFit
    };
    public static final int[] autofitLayout = autofitText;

    /** CustomTextInputLayout: its icon size. */
    public static final int[] customTextInputLayout = {
            hall.georgia.R.attr.textInputIconSize
    };

    /** MaxHeightNestedScrollView: its max height. */
    public static final int[] attrGroupL = {
            hall.georgia.R.attr.scrollMaxHeight
    };

    /** PaymentMethodItem: drawable left, text, title (ids ascend in this order). */
    public static final int[] attrGroupM = {
            hall.georgia.R.attr.paymentItemDrawableLeft,
            hall.georgia.R.attr.paymentItemText,
            hall.georgia.R.attr.paymentItemTitle
    };

    /** ScalableImageView: its scale type name. */
    public static final int[] SCALABLE_IMAGE_VIEW = {
            hall.georgia.R.attr.scalableScaleType
    };

    // Names the custom views read these arrays by.
    public static final int[] checkableView = ATTRS_7F0400A9;
    public static final int[] drawableMaxSize = ATTRS_7F0400F4;
    public static final int[] customTextView = ATTRS_7F040033;
    public static final int[] KioskLogoutButton = ATTRS_7F0401EA;
    /** Attributes of the schedule picker, read by index 0 to 9. */
    public static final int[] schedulePickerAttrs = ATTRS_7F040317;
}

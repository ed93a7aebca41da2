package via.rider;

/**
 * Attribute id arrays used by styleable views.
 */

public final class StyleableIds {
  /**
   * The values in this array, like all of them, are kept sorted ascending.
   */
  public static final int[] ATTRS_7F040151 =
      {
          2130772305,
          2130772453,
          2130772692,
          2130772782,
          2130772850,
      };

    public static final int[] ATTRS_7F0400A9 =
            {2130772137};

    public static final int[] ATTRS_7F040069 =
            {2130772073, 2130772074};

    public static final int[] ATTRS_7F04016A =
            {
                    2130772330,
                    2130772331,
                    2130772332,
                    2130772333
            };

    public static final int[] ATTRS_7F040149 =
            {2130772297, 2130772298, 2130772860};

    public static final int[] ATTRS_7F040033 =
            {
                    2130772019,
                    2130772222,
                    2130772795
            };

    public static final int[] ATTRS_7F0401EA =
            {2130772458, 2130772489, 2130772812
            };

    public static final int[] ATTRS_7F0402D7 =
            {2130772695};

    public static final int[] ATTRS_7F04017E =
            {2130772350};

    public static final int[] ATTRS_7F0400D0 =
            {2130772176};

    public static final int[] ATTRS_7F040090 =
            {2130772112, 2130772113, 2130772114};

    public static final int[] ATTRS_7F0402CA =
            {2130772682};

    public static final int[] ATTRS_7F040327 =
            {2130772775, 2130772776, 2130772777};

    public static final int[] ATTRS_7F040317 =
            {
                    2130772759,
                    2130772760,
                    2130772761,
                    2130772762,
                    2130772763,
                    2130772764,
                    2130772765,
                    2130772766,
                    2130772767,
                    2130772768
            };

    public static final int[] ATTRS_7F04014E =
            {2130772302};

    public static final int[] ATTRS_7F0403A1 =
            {
                    2130772897,
                    2130772898,
                    2130772899,
                    2130772900
            };

    public static final int[] ATTRS_7F0400F4 =
            {2130772212, 2130772213};

    /**
     * This array skips some ids between its neighbours. Only the listed ids are read, and index
     * positions follow this list, not consecutive ids.
     */
    public static final int[] ATTRS_7F04002A =
            {
                    2130772010,
                    2130772012,
                    2130772348,
                    2130772349,
                    2130772360,
                    2130772381,
                    2130772383,
                    2130772686,
                    2130772758,
                    2130772988,
                    2130773038,
                    2130773039
            };

    /**
     * This is the longest array. Its fourteen entries are consecutive ids, so index n maps to the
     * nth attribute of the run.
     */
    public static final int[] ATTRS_7F04043F =
      {
          2130773055,
          2130773056,
          2130773057,
          2130773058,
          2130773059,
          2130773060,
          2130773061,
          2130773062,
          2130773063,
          2130773064,
          2130773065,
          2130773066,
          2130773067,
          2130773068
      };

    // Names the custom views read these arrays by. aapt 1 puts attrs at type 0x01, so the ids
    // above keep their entry numbers (fixed in res/values/public.xml) under 0x7f01 in place of 0x7f04.
    public static final int[] autofitText = ATTRS_7F040151;
    public static final int[] autofitLayout = ATTRS_7F040151;
    public static final int[] schedulePickerAttrs = ATTRS_7F040317;
    public static final int[] attrGroupR = ATTRS_7F04002A;
    public static final int[] checkableView = ATTRS_7F0400A9;
    public static final int[] customTextInputLayout = ATTRS_7F0400D0;
    public static final int[] driverInfoView = ATTRS_7F04014E;
    public static final int[] attrGroupL = ATTRS_7F04017E;
    public static final int[] SCALABLE_IMAGE_VIEW = ATTRS_7F0402CA;
    public static final int[] drawableMaxSize = ATTRS_7F0400F4;
    public static final int[] customTextView = ATTRS_7F040033;
    public static final int[] KioskLogoutButton = ATTRS_7F0401EA;
    public static final int[] attrGroupM = ATTRS_7F040149;
    public static final int[] customRatingBar = ATTRS_7F040327;
    public static final int[] supportCenterListItem = ATTRS_7F0403A1;
}

/*
 * Maps each screen an action can start from to the fixed string sent as an analytics parameter
 * value, which callers read through getValue; the phone number screen impression log uses the
 * WelcomeScreen constant this way.
 */
package via.rider.analytics.enums;

public enum AccessFromScreenEnum {

    NotAvailable("N/A"),
    SignUp("SignUpPaymentMethods"),
    WaitForRide("Wait_for_ride"),
    ViaPass("ViaPass"),
    ViaPassActive("viapass_active"),
    ViaPassList("viapass_list"),
    ViaPassItem("viapass_item"),
    InRide("In_ride"),
    Proposal("proposal"),
    Billing("Billing"),
    SetPickup("Set_PU"),
    SetDropoff("Set_DO"),
    Account("Account"),
    RideCredit("Ride_Credit"),
    WelcomeScreen("welcome_screen"),
    SmsVerification("sms_verification"),
    PhoneNumberScreen("phone_number_screen"),
    SignUpInfo("sign_up_info"),
    Login("login_screen"),
    Map("map"),
    SchedulePicker("scheduled_picker"),
    MyNextJourneys("my_next_journeys"),
    SupportCenter("support_center"),
    Booking("booking"),
    SideMenu("side_menu"),
    OtherTicket("other_ticket"),
    FreeRides("free_rides"),
    Share("share"),
    ScanTicket("scan_ticket");


    /**
     * The wire value keeps its own casing and spelling for each constant, so editing one changes
     * what is reported for that screen.
     */
    private final String value;

    AccessFromScreenEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Groups the feature sections of the app configuration JSON. Jackson builds it through the
 * annotated constructor, matching each snake_case key to the parameter with the same JsonProperty
 * name. The getters carry the same names, so writing the object out uses the keys it was read
 * from. Every field is final and set only in the constructor. A section missing from the JSON
 * leaves its field null, so callers must check before using it.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Features implements Serializable {

    private final LocationManager locationManager;
    private final NotificationCenter notificationCenter;
    private final SignUp signUp;
    private final RideCredit rideCredit;
    private final Profile profile;
    private final ViaPass viaPass;
    private final ReferFriends referFriends;
    private final About about;
    private final Proposal proposal;
    private final SetPickupDropoff setPickupDropoff;
    /**
     * Each JSON string must match a Frameworks constant name. With Jackson's default settings, an
     * unknown name makes deserialization fail.
     */
    private final ArrayList<Frameworks> frameworks;
    private final Toolbar toolbar;
    private final ChangePasswordConfig changePassword;
    private final Login login;
    private final KioskMode kioskMode;
    private final AddressConfiguration addressConfiguration;
    /**
     * Sub-service names are kept as raw strings, with no enum check.
     */
    private final ArrayList<String> subServices;

    /**
     * The parameter order differs from the field order (proposal comes before about). For JSON
     * this does no harm, because Jackson matches by JsonProperty name, not by position. Java
     * callers must still pass the arguments in this order.
     */
    @JsonCreator
    public Features(@JsonProperty("location_manager") LocationManager locationManager,
                    @JsonProperty("notification_center") NotificationCenter notificationCenter,
                    @JsonProperty("signup") SignUp signUp,
                    @JsonProperty("ride_credit") RideCredit rideCredit,
                    @JsonProperty("profile") Profile profile,
                    @JsonProperty("via_pass") ViaPass viaPass,
                    @JsonProperty("refer_friends") ReferFriends referFriends,
                    @JsonProperty("proposal") Proposal proposal,
                    @JsonProperty("about") About about,
                    @JsonProperty("set_pu_do") SetPickupDropoff setPickupDropoff,
                    @JsonProperty("frameworks") ArrayList<Frameworks> frameworks,
                    @JsonProperty("toolbar") Toolbar toolbar,
                    @JsonProperty("change_password") ChangePasswordConfig changePassword,
                    @JsonProperty("login") Login login,
                    @JsonProperty("kiosk_mode") KioskMode kioskMode,
                    @JsonProperty("address_configuration") AddressConfiguration addressConfiguration,
                    @JsonProperty("sub_services") ArrayList<String> subServices) {
        this.locationManager = locationManager;
        this.notificationCenter = notificationCenter;
        this.signUp = signUp;
        this.rideCredit = rideCredit;
        this.profile = profile;
        this.viaPass = viaPass;
        this.referFriends = referFriends;
        this.about = about;
        this.proposal = proposal;
        // Filled from the short JSON key set_pu_do.
        this.setPickupDropoff = setPickupDropoff;
        this.frameworks = frameworks;
        this.toolbar = toolbar;
        this.changePassword = changePassword;
        this.login = login;
        this.kioskMode = kioskMode;
        this.addressConfiguration = addressConfiguration;
        this.subServices = subServices;
    }

    @JsonProperty("about")
    public About getAbout() {
        return about;
    }

    @JsonProperty("address_configuration")
    public AddressConfiguration getAddressConfiguration() {
        return addressConfiguration;
    }

    @JsonProperty("change_password")
    public ChangePasswordConfig getChangePassword() {
        return changePassword;
    }

    @JsonProperty("frameworks")
    public ArrayList<Frameworks> getFrameworks() {
        return frameworks;
    }

    @JsonProperty("kiosk_mode")
    public KioskMode getKioskMode() {
        return kioskMode;
    }

    @JsonProperty("location_manager")
    public LocationManager getLocationManager() {
        return locationManager;
    }

    @JsonProperty("login")
    public Login getLogin() {
        return login;
    }

    @JsonProperty("notification_center")
    public NotificationCenter getNotificationCenter() {
        return notificationCenter;
    }

    @JsonProperty("profile")
    public Profile getProfile() {
        return profile;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("refer_friends")
    public ReferFriends getReferFriends() {
        return referFriends;
    }

    @JsonProperty("ride_credit")
    public RideCredit getRideCredit() {
        return rideCredit;
    }

    @JsonProperty("set_pu_do")
    public SetPickupDropoff getSetPickupDropoff() {
        return setPickupDropoff;
    }

    @JsonProperty("signup")
    public SignUp getSignUp() {
        return signUp;
    }

    @JsonProperty("sub_services")
    public ArrayList<String> getSubServices() {
        // Returns the stored list itself, as getFrameworks does; it may be null when the key is
        // absent.
        return subServices;
    }

    @JsonProperty("toolbar")
    public Toolbar getToolbar() {
        return toolbar;
    }

    @JsonProperty("via_pass")
    public ViaPass getViaPass() {
        return viaPass;
    }
}

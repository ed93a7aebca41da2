package via.rider.model;

/**
 * Each constant's name is its own text, so renaming a constant changes the key it stands for.
 */
public enum PreferenceKey {
    pref_server_base_url,
    pref_test_server_apis_url,
    pref_server_apis_base_url,
    pref_custom_server_base_url,
    pref_phone_verification,
    pref_coachmarks,
    pref_enable_distance_pricing,
    pref_support_shared_taxi,
    pref_support_via_express,
    pref_sms_verification_qa_mode,
    pref_battery_level_mock_mode,
    pref_mocked_battery_level,
    pref_keep_screen_turned_on,
    pref_show_debug_popups, // add dialogs to show debug info to user
    pref_show_polygons_debug_popups, // add dialogs to show polygons debug info to user
    pref_use_zendesk_live_keys, // choose between Zendesk live and test keys
    pref_send_logs, // should the app send its logs
    pref_use_trip_state_machine, // use the trip state machine
    pref_use_dropoff_first, // use dropoff first flow
}

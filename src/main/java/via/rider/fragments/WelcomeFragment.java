/*
 * The fragment builds the welcome view in each onCreateView call, wiring the pager and two
 * buttons, and logs an impression every time it resumes. Both buttons navigate through the host
 * activity, which is cast to ViaRiderActivity. Hosting the fragment in any other activity
 * therefore fails with a ClassCastException on click. Sign-up goes through openSignUp, and log-in
 * goes through LoginFlow.
 */
package via.rider.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hall.georgia.R;

import via.rider.activities.SignUpActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.EducationalPagerAdapter;
import via.rider.analytics.enums.WelcomeScreenEntryPoint;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.WelcomeScreenImpressionAnalyticsLog;
import via.rider.tracking.MParticleTracker;
import via.rider.util.config.LoginFlow;

/**
 * Welcome screen shown to a rider who is not signed in: the onboarding pages above, sign up opens
 * the sign-up screen, log in the phone number screen.
 */
public class WelcomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching it here as well would give the view two parents and fail.
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ((ViewPager) view.findViewById(R.id.welcome_pager)).setAdapter(new EducationalPagerAdapter(getChildFragmentManager()));
        view.findViewById(R.id.welcome_sign_up_button).setOnClickListener(v -> openSignUp());
        // The cast happens at click time, so a wrong host type surfaces only when the button is
        // pressed.
        view.findViewById(R.id.welcome_sign_in_button).setOnClickListener(v -> LoginFlow.openPhoneLoginPage((ViaRiderActivity) requireActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again on every return, for example back from sign-up,
        // so one visit can log several impressions; the entry point is derived from this fragment.
        MParticleTracker.getInstance().trackAnalyticsLog(new WelcomeScreenImpressionAnalyticsLog(WelcomeScreenEntryPoint.from(this)));
    }

    private void openSignUp() {
        Intent intent = new Intent(requireContext(), SignUpActivity.class);
        // The extra key is a literal string, so whoever reads this extra must use identical text;
        // the value marks the welcome screen as the entry point.
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen);
        ((ViaRiderActivity) requireActivity()).startActivitySlide(intent);
    }
}

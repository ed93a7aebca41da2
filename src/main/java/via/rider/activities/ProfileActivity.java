package via.rider.activities;

import android.os.Bundle;

import hall.georgia.R;

/**
 * The rider's profile screen with the avatar. It is the one photo screen that keeps the picked
 * photo in userPhotoRepository under the signed-in rider's id.
 */
public class ProfileActivity extends BaseUserPhotoActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getScreenName() {
        return "profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only after super.onCreate has set up the base screen; the saved state is passed on
        // so a recreated screen can restore its avatar.
        initAvatar(savedInstanceState);
    }
}

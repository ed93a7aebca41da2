/*
 * Shows a passenger count with add and remove buttons, inflated from its layout in the
 * constructor, where the three child views are looked up once. Callers set the number through
 * setPassengersCountText, which keeps the int and the shown text in step, and they wire the
 * buttons through the click listener setters. The bubble never changes the count itself.
 * Visibility changes either at once through setState or with a fade through show and hide.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

/**
 * The bubble above the pickup marker with the passengers count and the add / remove buttons.
 */
public class PassengersBubble extends LinearLayout {

    private ImageView ivAddPassenger;
    private ImageView ivRemovePassenger;
    private TextView tvPassengersCount;
    /**
     * The last number set; it is 0 until the first setPassengersCountText, while the text still
     * shows whatever the layout holds.
     */
    private int passengersCount;
    private boolean showing;

    public PassengersBubble(Context context) {
        this(context, null);
    }

    public PassengersBubble(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengersBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.passengers_bubble, this);
        ivAddPassenger = findViewById(R.id.ivAddPassenger);
        ivRemovePassenger = findViewById(R.id.ivRemovePassenger);
        tvPassengersCount = findViewById(R.id.tvPassengersCount);
    }

    public int getAddPassengerIconVisibility() {
        return ivAddPassenger.getVisibility();
    }

    public int getRemovePassengerIconVisibility() {
        return ivRemovePassenger.getVisibility();
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    /**
     * Read back from the view, so it gives what is on screen, not the stored int.
     */
    public String getSTPassengersCountText() {
        return tvPassengersCount.getText().toString();
    }

    public void setPassengersCountText(int passengersCount) {
        this.passengersCount = passengersCount;
        tvPassengersCount.setText(String.valueOf(passengersCount));
    }

    /**
     * Shows or hides the bubble; when showing is off the bubble only takes the state, without
     * changing what is on screen.
     */
    public void setState(boolean visible, boolean isShowing) {
        setShowing(isShowing);
        // With isShowing false, visibility is left as it is: setState(true, false) stores the flag
        // and keeps a gone bubble gone.
        if (isShowing) {
            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * The buttons get their own calls because setEnabled on a parent does not pass down to its
     * children.
     */
    public void setBubbleEnabled(boolean enable) {
        setEnabled(enable);
        ivAddPassenger.setEnabled(enable);
        ivRemovePassenger.setEnabled(enable);
    }

    public void setAddPassengerButtonVisibility(int visibility) {
        ivAddPassenger.setVisibility(visibility);
    }

    public void setRemovePassengerButtonVisibility(int visibility) {
        ivRemovePassenger.setVisibility(visibility);
    }

    public void show() {
        setPassengersBubbleAnimatedVisibility(VISIBLE);
    }

    public void hide() {
        setPassengersBubbleAnimatedVisibility(GONE);
    }

    public void setPassengersBubbleAnimatedVisibility(int visibility) {
        // The view is made visible at alpha 0 before fading in, since a gone view is not drawn
        // during the animation.
        if (visibility == VISIBLE) {
            setAlpha(0f);
            setVisibility(VISIBLE);
            animate().alpha(1f).start();
        } else {
            // The final visibility is set only in the end action, so the view stays on screen
            // while alpha runs to 0. Alpha is left at 0, which the next fade in starts from
            // anyway.
            animate().alpha(0f).withEndAction(() -> setVisibility(visibility)).start();
        }
    }

    public void setAddPassengerIcon(@DrawableRes int drawableResource) {
        ivAddPassenger.setImageResource(drawableResource);
    }

    public void setRemovePassengerIcon(@DrawableRes int drawableResource) {
        ivRemovePassenger.setImageResource(drawableResource);
    }

    public void setAddPassengersClicklListener(@NonNull View.OnClickListener listener) {
        ivAddPassenger.setOnClickListener(listener);
    }

    public void setRemovePassengersClicklListener(@NonNull View.OnClickListener listener) {
        ivRemovePassenger.setOnClickListener(listener);
    }
}

/*
 * Shows a five-star rating and keeps the star images, their enabled state and the accessibility
 * texts in step with the rating field. A tap goes from onStarClicked to setRate, which redraws
 * through applyRating and then tells the listener. setRideSupplier swaps the star drawables and
 * redraws. animateRatingChange instead builds an AnimatorSet that fills the stars up to the rating
 * at once and fades the higher ones in or out, depending on read-only mode; the caller has to
 * start it. Every star text embeds the bar's own description, so that description must be updated
 * before the stars.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.StyleableIds;

/**
 * A rating bar of five star images.
 * <p>
 * This view has two modes:
 * <p>
 * 1. Selectable mode: the user can tap a star to set the rating,
 * the stars up to the tapped one are filled.
 * <p>
 * 2. Read-only mode:
 * the user cannot select stars, instead this view print stars by the rating value.
 */
public class CustomRatingBar extends LinearLayout {

    /**
     * The five star views, found by id in the inflated layout; star n is filled when rating is at
     * least n.
     */
    private ImageView rateOne;
    private ImageView rateTwo;
    private ImageView rateThree;
    private ImageView rateFour;
    private ImageView rateFive;
    /**
     * When true, taps are ignored, unfilled stars are hidden on redraw, and the star animators
     * fade out instead of in.
     */
    private boolean readOnly = false;
    /**
     * Number of filled stars. applyRating and createRatingAnimator handle only 0 to 5; any other
     * value updates the description but leaves the star images as they are.
     */
    private int rating = 0;
    private OnRatingChangeListener ratingListener;
    /**
     * Picks the drawable set: 1 selects the shared-taxi star drawables, and any other value
     * selects the default ones.
     */
    private int supplierType = 0;

    /**
     * One listener is shared by all five stars; onStarClicked tells them apart by view id.
     */
    private View.OnClickListener starClickListener = v -> onStarClicked(v);

    public interface OnRatingChangeListener {
        void onRatingChanged(int ratingChange);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        if (attrs != null) {
            // Attribute indexes: 0 is read-only, 1 is the starting rating and 2 is the supplier
            // type. The array must be recycled once it has been read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.customRatingBar);
            supplierType = a.getInteger(2, 0);
            readOnly = a.getBoolean(0, false);
            rating = a.getInteger(1, 0);
            a.recycle();
        }

        inflate(getContext(), R.layout.custom_rating_bar, this);

        rateOne = findViewById(R.id.ivRateOne);
        rateTwo = findViewById(R.id.ivRateTwo);
        rateThree = findViewById(R.id.ivRateThree);
        rateFour = findViewById(R.id.ivRateFour);
        rateFive = findViewById(R.id.ivRateFive);

        rateOne.setOnClickListener(starClickListener);
        rateTwo.setOnClickListener(starClickListener);
        rateThree.setOnClickListener(starClickListener);
        rateFour.setOnClickListener(starClickListener);
        rateFive.setOnClickListener(starClickListener);
        // Only the bar-level description is set here; the star images keep what the layout defines
        // until the first redraw.
        updateContentDescription();
    }

    private void onStarClicked(View view) {

        if (readOnly) {
            return; // setting rating is disabled in read only mode.
        }

        // Maps the tapped star to its position, so the third star gives setRate(3); ids other than
        // the five stars are ignored.
        switch (view.getId()) {
            case R.id.ivRateOne:
                setRate(1);
                break;
            case R.id.ivRateTwo:
                setRate(2);
                break;
            case R.id.ivRateThree:
                setRate(3);
                break;
            case R.id.ivRateFour:
                setRate(4);
                break;
            case R.id.ivRateFive:
                setRate(5);
                break;
        }
    }

    private void updateContentDescription() {
        // Exactly 1 uses the singular string; 0 and 2 to 5 use the plural one, with the rating
        // filled in.
        int contentRes = rating == 1 ? R.string.talkback_overall_rating_star : R.string.talkback_overall_rating_stars;
        setContentDescription(getResources().getString(contentRes, rating));
    }

    /**
     * Draws a star as unfilled. In read-only mode it is hidden; otherwise it is visible and
     * enabled.
     */
    private void updateStarView(ImageView imageView) {
        imageView.setImageResource(getUnselectedStarRes(supplierType));
        imageView.setVisibility(readOnly ? GONE : VISIBLE);
        imageView.setEnabled(true);
        setStarContentDescription(imageView);
    }

    private void setStarContentDescription(ImageView imageView) {

        // updating content description by the image tag.
        try {
            // The star's tag holds its position. A missing or non-numeric tag makes parseInt
            // throw, and the catch leaves the description unchanged. Tags of zero or below are
            // skipped as well.
            int value = Integer.parseInt(String.valueOf(imageView.getTag()));
            if (value > 0) {
                int contentRes = value == 1 ? R.string.talkback_tap_to_rate_star : R.string.talkback_tap_to_rate_stars;
                // The bar's current description is passed in as well, so it must already be up to
                // date, as applyRating and createRatingAnimator ensure by updating it first.
                imageView.setContentDescription(getResources().getString(contentRes, value, getContentDescription()));
            }
        } catch (Exception exception) {
            //no-op
        }
    }

    private void setStarImage(ImageView imageView, int resId) {
        setStarImageEnabled(imageView, resId, true);
    }

    /**
     * Shows a filled star. A value of false is passed only for the star at the current rating; the
     * filled stars below it stay enabled.
     */
    private void setStarImageEnabled(ImageView imageView, int resId, boolean enabled) {
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
        imageView.setEnabled(enabled);
        setStarContentDescription(imageView);
    }

    private ObjectAnimator createStarAnimator(final ImageView imageView) {
        // Alpha runs from fullAlpha to noAlpha in read-only mode and the other way otherwise, so
        // the star fades out or fades in.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", (readOnly ? RiderConsts.fullAlpha :
                RiderConsts.noAlpha), (readOnly ? RiderConsts.noAlpha : RiderConsts.fullAlpha));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The star is reset to the unfilled image as the fade begins.
                imageView.setImageResource(getUnselectedStarRes(supplierType));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling both pin the final alpha, so a cancelled fade still leaves
                // the star fully shown or fully faded.
                imageView.setAlpha(readOnly ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageView.setAlpha(readOnly ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //no-op
            }
        });
        return objectAnimator;
    }


    /**
     * Redraws all five stars for newRating without animation. For example, a rating of 3 fills
     * stars one and two as enabled, fills star three as disabled, and redraws stars four and five
     * as unfilled.
     */
    private void applyRating(int newRating) {
        int selectImg = getSelectedStarRes(supplierType);
        rating = newRating;
        // This has to run before the star updates, because each star description includes the bar
        // description.
        updateContentDescription();
        switch (rating) {
            case 0:
                updateStarView(rateOne);
                updateStarView(rateTwo);
                updateStarView(rateThree);
                updateStarView(rateFour);
                updateStarView(rateFive);
                break;
            case 1:
                setStarImageEnabled(rateOne, selectImg, false);
                updateStarView(rateTwo);
                updateStarView(rateThree);
                updateStarView(rateFour);
                updateStarView(rateFive);
                break;
            case 2:
                setStarImage(rateOne, selectImg);
                setStarImageEnabled(rateTwo, selectImg, false);
                updateStarView(rateThree);
                updateStarView(rateFour);
                updateStarView(rateFive);
                break;
            case 3:
                setStarImage(rateOne, selectImg);
                setStarImage(rateTwo, selectImg);
                setStarImageEnabled(rateThree, selectImg, false);
                updateStarView(rateFour);
                updateStarView(rateFive);
                break;
            case 4:
                setStarImage(rateOne, selectImg);
                setStarImage(rateTwo, selectImg);
                setStarImage(rateThree, selectImg);
                setStarImageEnabled(rateFour, selectImg, false);
                updateStarView(rateFive);
                break;
            case 5:
                setStarImage(rateOne, selectImg);
                setStarImage(rateTwo, selectImg);
                setStarImage(rateThree, selectImg);
                setStarImage(rateFour, selectImg);
                setStarImageEnabled(rateFive, selectImg, false);
                break;
        }
    }

    /**
     * Works like applyRating, except that the stars above the rating get fade animators instead of
     * being redrawn; the stars at or below the rating are filled at once. For a rating of 5 the
     * set has no children.
     */
    private AnimatorSet createRatingAnimator(int newRating) {
        int selectedStarResId = getSelectedStarRes(supplierType);
        rating = newRating;
        updateContentDescription();
        AnimatorSet ratingAnimator = new AnimatorSet();
        // The set's duration is applied to each child animator, so every star fade lasts 500 ms.
        ratingAnimator.setDuration(500);

        switch (rating) {
            case 0:
                ratingAnimator.playTogether(createStarAnimator(rateOne),
                        createStarAnimator(rateTwo),
                        createStarAnimator(rateThree),
                        createStarAnimator(rateFour),
                        createStarAnimator(rateFive));
                break;
            case 1:
                setStarImageEnabled(rateOne, selectedStarResId, false);
                ratingAnimator.playTogether(createStarAnimator(rateTwo),
                        createStarAnimator(rateThree),
                        createStarAnimator(rateFour),
                        createStarAnimator(rateFive));
                break;
            case 2:
                setStarImage(rateOne, selectedStarResId);
                setStarImageEnabled(rateTwo, selectedStarResId, false);
                ratingAnimator.playTogether(createStarAnimator(rateThree),
                        createStarAnimator(rateFour),
                        createStarAnimator(rateFive));
                break;
            case 3:
                setStarImage(rateOne, selectedStarResId);
                setStarImage(rateTwo, selectedStarResId);
                setStarImageEnabled(rateThree, selectedStarResId, false);
                ratingAnimator.playTogether(createStarAnimator(rateFour),
                        createStarAnimator(rateFive));
                break;

            case 4:
                setStarImage(rateOne, selectedStarResId);
                setStarImage(rateTwo, selectedStarResId);
                setStarImage(rateThree, selectedStarResId);
                setStarImageEnabled(rateFour, selectedStarResId, false);
                ratingAnimator.playTogether(createStarAnimator(rateFive));
                break;
            case 5:
                setStarImage(rateOne, selectedStarResId);
                setStarImage(rateTwo, selectedStarResId);
                setStarImage(rateThree, selectedStarResId);
                setStarImage(rateFour, selectedStarResId);
                setStarImageEnabled(rateFive, selectedStarResId, false);
                break;
        }

        return ratingAnimator;
    }

    /**
     * Builds the animation of the stars above the current rating.
     *
     * @param isReadOnly is true if the rating bar will be read only
     * @return the {@link AnimatorSet} we are using to animate the changes
     */
    public AnimatorSet animateRatingChange(boolean isReadOnly) {
        // The mode is stored before the set is built, because createStarAnimator reads it to
        // choose the fade direction. The listener is not notified, and the returned set still has
        // to be started.
        readOnly = isReadOnly;
        return createRatingAnimator(rating);
    }

    public int getRating() {
        return rating;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        ratingListener = listener;
    }

    /**
     * An equal value is ignored, so the listener fires only on a real change and receives the new
     * rating.
     */
    public void setRate(int newRate) {
        if (rating != newRate) {
            applyRating(newRate);
            if (ratingListener != null) {
                ratingListener.onRatingChanged(rating);
            }
        }
    }

    public void setRideSupplier(RideSupplier supplier) {
        // Only SHARED_TAXI maps to type 1. The current rating is then redrawn with the matching
        // drawables.
        supplierType = supplier == RideSupplier.SHARED_TAXI ? 1 : 0;
        applyRating(getRating());
    }

    //region Supplier Type utils

    @DrawableRes
    protected int getUnselectedStarRes(int supplierType) {
        switch (supplierType) {
            case 1:
                return R.drawable.ic_feedback_star_unselected_st;
            default:
                return R.drawable.ic_feedback_star_unselected;
        }
    }

    @DrawableRes
    protected int getSelectedStarRes(int supplierType) {
        switch (supplierType) {
            case 1:
                return R.drawable.ic_feedback_star_selected_st;
            default:
                return R.drawable.ic_feedback_star_selected;
        }
    }

    //endregion
}

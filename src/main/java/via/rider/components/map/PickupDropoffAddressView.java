/*
 * Shows the pickup and dropoff rows of a ride request and switches one row at a time into an
 * editing mode with a text input, a suggestions list and a progress bar, then animates back to the
 * resting layout. setAddressType runs the opening: it grows the address view from zero height,
 * fades the row's text and left button out and its input in, and for dropoff also shrinks the
 * container by the pickup row's height, then calls enableAddressEditing when the grow animation
 * ends. animateAddressView plays the reverse, reusing the pickup height saved during the dropoff
 * opening, and finishes with resetAddressViews and updateEmailWarning. initViews looks up every
 * child view and computes screenWidth and screenHeight, which the measuring methods use, so the
 * other methods depend on it having run. One shared TextWatcher is attached to both inputs and is
 * detached around programmatic text changes.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressInputView;
import via.rider.components.CirclesView;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EmailVerificationWarningView;
import via.rider.eventbus.event.AddressEvent;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.AddressType;
import via.rider.repository.SearchedAddressRepository;
import via.rider.util.SelectorDrawables;

public class PickupDropoffAddressView extends BaseAddressView implements AddressInputView {
	private static final ViaLogger logger = ViaLogger.getLogger(PickupDropoffAddressView.class);

	/**
	 * Outer container of both rows; its height is fixed frame by frame while the dropoff
	 * animations run, and the closing animation resets it to match-parent width and wrap-content
	 * height.
	 */
	private View addressContainer;
	private ImageView clearPickupButton;
	private ImageView clearDropoffButton;
	/**
	 * Height of the pickup row, saved when dropoff editing opens and the row is collapsed away;
	 * the closing animation grows the container back by the same amount, so it stays 0 until a
	 * dropoff opening has run.
	 */
	private int pickupDescribeHeight;
	protected View pickupDescribeView;
	protected View dropoffDescribeView;
	protected ImageView pickupDescriptionIcon;
	protected ImageView dropoffDescriptionIcon;
	protected CirclesView dropoffDottedCircles;
	private CustomTextView pickupTitleView;
	private CustomTextView dropoffTitleView;
	protected CustomTextView pickupAddressView;
	protected CustomTextView dropoffAddressView;
	protected ImageView pickupFavoritesButton;
	protected ImageView dropoffFavoritesButton;
	/**
	 * Pixel size of the row icons, read once in initViews and used by layoutDescribeViews to place
	 * the dotted circles between the two icons.
	 */
	protected int iconSize;
	private EmailVerificationWarningView emailWarningView;

	/**
	 * Container holding the suggestions list and progress bar; it is visible only while editing,
	 * and that visibility gates back-key handling and the address events posted by
	 * setPickupAddress and setDropoffAddress.
	 */
	private View addressView;
	/**
	 * Receives onDone when the back key is pressed while the address view is shown; when it is
	 * null the back key is passed on as usual.
	 */
	private AddressSearchActivity.Callback2 keyBackListener;
	private SearchedAddressRepository addressRepository;
	private CustomEditText pickupInputText;
	private CustomEditText dropoffInputText;
	/**
	 * The single watcher shared by both inputs; kept so setAddressText can detach and re-attach
	 * it.
	 */
	private TextWatcher textWatcher;
	private RecyclerView suggestionsList;
	private ProgressBar progressBar;
	/**
	 * When false, setDescribeDropoffVisibility makes no spoken announcement even if a screen
	 * reader is on.
	 */
	private boolean accessibilityEnabled = true;

	public PickupDropoffAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pickupDescribeHeight = 0;
		accessibilityEnabled = true;
	}

	/**
	 * Update step of the closing root animator: applies the animated int as a fixed pixel height
	 * of the container, and setLayoutParams requests a new layout on every frame.
	 */
	private void setRootHeight(ValueAnimator animation) {
		int height = (Integer)animation.getAnimatedValue();
		ViewGroup.LayoutParams params = addressContainer.getLayoutParams();
		params.height = height;
		addressContainer.setLayoutParams(params);
	}

	/**
	 * Update step of the opening grow animation; writes each animated value as the address view's
	 * fixed height.
	 */
	private void setAddressViewHeight(ValueAnimator animation) {
		int height = (Integer)animation.getAnimatedValue();
		ViewGroup.LayoutParams params = addressView.getLayoutParams();
		params.height = height;
		addressView.setLayoutParams(params);
	}

	/**
	 * Update step of the opening root animator, which shrinks the container while the pickup row
	 * collapses for dropoff editing.
	 */
	private void setRootHeightAnimated(ValueAnimator animation) {
		int height = (Integer)animation.getAnimatedValue();
		ViewGroup.LayoutParams params = addressContainer.getLayoutParams();
		params.height = height;
		addressContainer.setLayoutParams(params);
	}

	/**
	 * Clearing with setText while the shared watcher is attached lets the watcher react to the now
	 * empty input; the stored pickup search term is deleted as well.
	 */
	private void onClearPickupClicked(View v){
		pickupInputText.setText("");
		addressRepository.deletePickupSearchTerm();
	}

	/**
	 * Same as the pickup case but for the dropoff input and its stored search term.
	 */
	private void onClearDropoffClicked(View v){
		dropoffInputText.setText("");
		addressRepository.deleteDropoffSearchTerm();
	}

	/**
	 * The keyboard is hidden only when the field holds text, so an action on an empty field keeps
	 * the keyboard open; returning true marks every action as handled.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(!TextUtils.isEmpty(v.getText())){
			KeyboardUtils.hideKeyboard(getContext(), v);
		}
		return true;
	}

	/**
	 * Called with the dropoff row's new visibility: VISIBLE announces the dropoff string, any
	 * other value announces the pickup string.
	 */
	private void announceAddressType(int visibility) {
		String addressType;
		if (visibility == View.VISIBLE) {
			addressType = getResources().getString(R.string.talkback_dropoff);
		} else {
			addressType = getResources().getString(R.string.talkback_pickup);
		}

		announceForAccessibility(addressType);
	}

	/**
	 * The view must be visible before the set starts so the height animation has something to
	 * draw; the scrollbar is off while the list grows and enableAddressEditing turns it back on.
	 */
	private void showAddressView(AnimatorSet animatorSet) {
		addressView.setVisibility(View.VISIBLE);
		dropoffDottedCircles.setVisibility(View.GONE);
		suggestionsList.setVerticalScrollBarEnabled(false);
		animatorSet.start();
	}

	/**
	 * Update step of the closing collapse animation, which shrinks the address view toward zero.
	 */
	private void setAddressViewHeightAnimated(ValueAnimator animation) {
		int height = (Integer)animation.getAnimatedValue();
		ViewGroup.LayoutParams params = addressView.getLayoutParams();
		params.height = height;
		addressView.setLayoutParams(params);
	}

	/**
	 * Only clears focusability; switching on a null type throws NullPointerException, and types
	 * other than PICKUP and DROPOFF change nothing.
	 */
	public void disableInputFocus(AddressType addressType) {
		switch (addressType) {
			case PICKUP:
				pickupInputText.setFocusable(false);
				break;
			case DROPOFF:
				dropoffInputText.setFocusable(false);
				break;
		}
	}

	/**
	 * Undoes disableInputFocus; focusable in touch mode implies focusable.
	 */
	public void enableInputFocus(AddressType addressType) {
		switch (addressType) {
			case PICKUP:
				pickupInputText.setFocusableInTouchMode(true);
				break;
			case DROPOFF:
				dropoffInputText.setFocusableInTouchMode(true);
				break;
		}
	}

	@Override public void setAddressEnabled(boolean enabled, AddressType addressType) {
		// not implemented
	}

	/**
	 * Measures both rows at the exact screen width with height at most the screen height, then
	 * sizes and places the dotted circles between the pickup and dropoff icons.
	 */
	public void layoutDescribeViews() {
		int pickupMeasureWidth, pickupMeasureHeight, dropoffMeasureWidth, dropoffMeasureHeight;

		pickupMeasureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
		pickupMeasureHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

		dropoffMeasureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
		dropoffMeasureHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

		pickupDescribeView.measure(pickupMeasureWidth, pickupMeasureHeight);
		dropoffDescribeView.measure(dropoffMeasureWidth, dropoffMeasureHeight);

		pickupDescriptionIcon.measure(pickupMeasureWidth, pickupMeasureHeight);
		dropoffDescriptionIcon.measure(dropoffMeasureWidth, dropoffMeasureHeight);

		// With integer maths, a 100 px pickup row, 24 px icons and a 16 px margin give a top
		// margin of (100+24)/2 + 16/2 = 62 + 8 = 70; if the icons are centred in their rows this
		// is just below the pickup icon.
		int circleTopMargin = (pickupDescribeView.getMeasuredHeight() + iconSize) / 2 + getResources().getDimensionPixelSize(R.dimen.pu_do_margin) / 2;
		// The gap from the bottom of the pickup icon to the top of the dropoff icon: with rows of
		// 100 and 80 px and 24 px icons, (100-24)/2 + (80-24)/2 = 38 + 28 = 66 px.
		int circleHeight = (pickupDescribeView.getMeasuredHeight() - iconSize) / 2 + (dropoffDescribeView.getMeasuredHeight() - iconSize) / 2;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dropoffDottedCircles.getLayoutParams();
		lp.height = circleHeight;
		lp.setMargins(getResources().getDimensionPixelSize(R.dimen.pu_do_margin), circleTopMargin, 0, 0);
		dropoffDottedCircles.setLayoutParams(lp);
	}

	/**
	 * Final step of opening, run when the grow animation ends or is cancelled: swaps the chosen
	 * row's text for its input, focuses it and forces the keyboard up. For dropoff the pickup row
	 * and dotted circles are also hidden, so only the dropoff row stays on screen.
	 */
	public void enableAddressEditing(AddressType addressType) {
		switch (addressType) {
			case PICKUP:
				pickupAddressView.setVisibility(View.GONE);
				pickupDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				pickupInputText.setVisibility(View.VISIBLE);
				pickupFavoritesButton.setVisibility(View.GONE);

				pickupInputText.setFocusable(true);
				pickupInputText.setFocusableInTouchMode(true);
				// requestFocusFromTouch also leaves touch mode aside so the input really takes
				// focus after a tap on the row.
				pickupInputText.requestFocus();
				pickupInputText.requestFocusFromTouch();

				KeyboardUtils.forceShowKeyboard(pickupInputText, getContext());
				// Moves screen reader focus onto the input, since its row was made unimportant for
				// accessibility just above.
				pickupInputText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
				break;
			case DROPOFF:
				pickupDescribeView.setVisibility(View.GONE);
				dropoffDottedCircles.setVisibility(View.GONE);
				dropoffAddressView.setVisibility(View.GONE);
				dropoffDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				dropoffInputText.setVisibility(View.VISIBLE);
				dropoffFavoritesButton.setVisibility(View.GONE);

				dropoffInputText.setFocusable(true);
				dropoffInputText.setFocusableInTouchMode(true);
				dropoffInputText.requestFocus();
				dropoffInputText.requestFocusFromTouch();

				KeyboardUtils.forceShowKeyboard(dropoffInputText, getContext());
				dropoffInputText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
				break;
		}

		int ABStylePadding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
		// Bottom padding is set to 0 while editing; the closing animation restores full padding on
		// all four sides.
		setPadding(ABStylePadding, ABStylePadding, ABStylePadding, 0);

		// Replacing the layout params drops the fixed pixel height written by the grow animation,
		// so the address view wraps its content again and sits below the card.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.address_suggestions_margin_top), 0, 0);
		params.addRule(RelativeLayout.BELOW, R.id.pu_do_card_view);

		addressView.setLayoutParams(params);

		suggestionsList.setVerticalScrollBarEnabled(true);
	}

	/**
	 * Enables the refresh button before expanding, so the warning always opens with a usable
	 * button.
	 */
	public void showEmailWarning() {

		setRefreshEmailVerificationButtonEnabled(true);
		emailWarningView.expand();
	}

	/**
	 * Only a pickup type changes the warning: it expands when an account is loaded, has an email
	 * verification state and that state is NOT_VERIFIED, and collapses otherwise, including when
	 * no account is loaded. Dropoff leaves it unchanged.
	 */
	public void updateEmailWarning(AddressType addressType) {
		if(AddressType.PICKUP.equals(addressType)) {
			GetAccountResponse account = ViaRiderApplication.getInstance2().getAppSettings().getAccountResponse();
			boolean isEmailNotVerifedYet = account != null &&
			                               account.getRiderAccount().getEmailVerificationState() != null &&
			                               VerificationState.NOT_VERIFIED.equals(account.getRiderAccount().getEmailVerificationState().getState());
			if(isEmailNotVerifedYet) {
				emailWarningView.expand();
			} else {
				emailWarningView.collapse();
			}
		}
	}

	/**
	 * Opens editing for one row. PICKUP uses 150 ms and every other type 200 ms; the grow, fade
	 * and, for dropoff, shrink animators all play together, and editing mode is entered when the
	 * grow animator ends.
	 */
	@Override public void setAddressType(final AddressType addressType) {
		final int animDuration = addressType == AddressType.PICKUP ? 150 : 200;
		AnimatorSet animationSet = null;

		// Set in place without requesting layout so the view starts collapsed once showAddressView
		// makes it visible; the measured target height below does not depend on this value.
		addressView.getLayoutParams().height = 0;
		final ValueAnimator heightAnimator = ValueAnimator.ofInt(0, getAddressViewHeight());

		heightAnimator.addUpdateListener(valueAnimator -> setAddressViewHeight(valueAnimator));
		heightAnimator.setDuration(animDuration);

		// Both cancel and end enter editing mode, so a cancelled animation still leaves the row
		// editable.
		heightAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				enableAddressEditing(addressType);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				enableAddressEditing(addressType);
			}
		});

		ValueAnimator rootHeightAnimator = null;
		ObjectAnimator addressViewAlphaAnimator = null, buttonFavoritesFadeAnimator = null, inputFadeAnimator = null;

		switch (addressType) {
			case PICKUP:
				addressViewAlphaAnimator = ObjectAnimator
						.ofFloat(pickupAddressView, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				buttonFavoritesFadeAnimator = ObjectAnimator
						.ofFloat(pickupFavoritesButton, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				inputFadeAnimator = ObjectAnimator
						.ofFloat(pickupInputText, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				break;
			case DROPOFF:
				// The pickup row is about to be collapsed away, so its height is saved here for
				// animateAddressView to add back later.
				pickupDescribeHeight = pickupDescribeView.getMeasuredHeight();

				// Shrinks the container by the pickup row height over half the duration: a 300 px
				// container with a 120 px pickup row goes from 300 to 180 px in 100 ms.
				rootHeightAnimator = ValueAnimator.ofInt(addressContainer.getMeasuredHeight(),
						addressContainer.getMeasuredHeight() - pickupDescribeHeight);
				rootHeightAnimator.addUpdateListener(valueAnimator -> setRootHeightAnimated(valueAnimator));
				rootHeightAnimator.setDuration(animDuration / 2);

				rootHeightAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
						pickupDescribeView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						pickupDescribeView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
					}
				});

				addressViewAlphaAnimator = ObjectAnimator
						.ofFloat(dropoffAddressView, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				buttonFavoritesFadeAnimator = ObjectAnimator
						.ofFloat(dropoffFavoritesButton, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				inputFadeAnimator = ObjectAnimator
						.ofFloat(dropoffInputText, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				break;
		}

		// All three fades are only built for PICKUP and DROPOFF, so any other type starts no
		// animation and the address view stays at zero height.
		if (addressViewAlphaAnimator != null && inputFadeAnimator != null && buttonFavoritesFadeAnimator != null) {
			addressViewAlphaAnimator.setDuration(100);
			buttonFavoritesFadeAnimator.setDuration(100);
			// Each fade lasts 100 ms and the input fade starts 50 ms late, so the old text is
			// partly gone before the input appears; the fades end at 150 ms.
			inputFadeAnimator.setStartDelay(50);
			inputFadeAnimator.setDuration(100);

			animationSet = new AnimatorSet();

			if (rootHeightAnimator == null) {
				animationSet.playTogether(addressViewAlphaAnimator, buttonFavoritesFadeAnimator, inputFadeAnimator, heightAnimator);
			} else {
				animationSet.playTogether(addressViewAlphaAnimator, buttonFavoritesFadeAnimator, inputFadeAnimator, heightAnimator, rootHeightAnimator);
			}

			// animationSet is assigned twice and so is not effectively final; this copy is what
			// the anonymous listener can capture.
			AnimatorSet finalAnimationSet = animationSet;
			// For pickup the email warning collapses first, and the address view only appears when
			// that transition ends or is cancelled; dropoff starts at once.
			if(AddressType.PICKUP.equals(addressType)) {
				emailWarningView.collapse(new TransitionListenerAdapter() {
					@Override
					public void onTransitionCancel(@NonNull Transition transition) {
						super.onTransitionCancel(transition);
						showAddressView(finalAnimationSet);
					}

					@Override
					public void onTransitionEnd(@NonNull Transition transition) {
						super.onTransitionEnd(transition);
						showAddressView(finalAnimationSet);
					}
				});
			} else {
				showAddressView(finalAnimationSet);
			}
		}
	}

	/**
	 * Detaching the watcher keeps programmatic text from being handled as user typing. The clear
	 * button is shown for non-empty text but never hidden here, and the cursor is moved to the end
	 * of the new text.
	 */
	@Override public void setAddressText(AddressType addressType, String text) {
		switch (addressType) {
			case PICKUP:
				pickupInputText.removeTextChangedListener(textWatcher);
				pickupInputText.setText(text);
				if(!TextUtils.isEmpty(text)){
					setClearPickupVisibility(VISIBLE);
				}
				pickupInputText.addTextChangedListener(textWatcher);
				if(!TextUtils.isEmpty(text)){
					pickupInputText.setSelection(text.length());
				}
				break;
			case DROPOFF:
				dropoffInputText.removeTextChangedListener(textWatcher);
				dropoffInputText.setText(text);
				if(!TextUtils.isEmpty(text)){
					setClearDropoffVisibility(VISIBLE);
				}
				dropoffInputText.addTextChangedListener(textWatcher);
				if(!TextUtils.isEmpty(text)){
					dropoffInputText.setSelection(text.length());
				}
				break;
		}
	}

	/**
	 * Runs before the keyboard sees the key, so the first back press while editing reaches onDone
	 * instead of only closing the keyboard. Only the down event is consumed; the up event and
	 * every other key go on to the default handling.
	 */
	@Override public boolean dispatchKeyEventPreIme(KeyEvent ev) {
		if (addressView.getVisibility() == View.VISIBLE && ev.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				ev.getAction() == KeyEvent.ACTION_DOWN && keyBackListener != null) {
			logger.debug("CHECK_BACK_ADDRESS, onKeyBackPressed");
			keyBackListener.onDone();
			return true;
		}

		return super.dispatchKeyEventPreIme(ev);
	}

	/**
	 * Returns the input's full text, possibly empty; types other than PICKUP and DROPOFF return
	 * null.
	 */
	@Override public String getAddressText(AddressType addressType) {
		switch (addressType) {
			case PICKUP:
				return pickupInputText.getText().toString();
			case DROPOFF:
				return dropoffInputText.getText().toString();
		}

		return null;
	}

	/**
	 * Chooses the pickup input when it is visible and otherwise the dropoff input, whatever the
	 * dropoff input's visibility; empty text gives "", never null.
	 */
	@Override public String getAddressInput() {
		AppCompatEditText et = null;

		if (pickupInputText.getVisibility() == View.VISIBLE) {
			et = pickupInputText;
		} else {
			et = dropoffInputText;
		}

		if (et != null && !TextUtils.isEmpty(et.getText())) {
			return et.getText().toString();
		}

		return "";
	}

	@Override public View getAddressView() {
		return addressView;
	}

	/**
	 * Measures the address view at most the screen size in each direction and returns its content
	 * height; this re-measures the view as a side effect and is the target of the opening grow
	 * animation.
	 */
	public int getAddressViewHeight() {
		int adWidth, adHeight;
		adWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
		adHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

		addressView.measure(adWidth, adHeight);
		return addressView.getMeasuredHeight();
	}

	@Override protected int getLayoutResourceId() {
		return R.layout.pickup_dropoff_view;
	}

	public String getDropoffAddress() {
		return dropoffAddressView.getText().toString();
	}

	public CustomTextView getDropoffAddressTextView() {
		return dropoffAddressView;
	}

	/**
	 * Total height of both rows: with a dropoff row of 80 px and a pickup height of 132 px from
	 * getPickupViewHeight, this returns 212.
	 */
	public int getDropoffViewHeight() {
		int adWidth, adHeight;
		adWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
		adHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

		dropoffDescribeView.measure(adWidth, adHeight);
		return dropoffDescribeView.getMeasuredHeight() + getPickupViewHeight();
	}

	public String getPickupAddress() {
		return pickupAddressView.getText().toString();
	}

	public CustomTextView getPickupAddressTextView() {
		return pickupAddressView;
	}

	/**
	 * Pickup row height plus top and bottom vertical padding and the bottom margin: a 100 px row
	 * with 12 px padding and an 8 px margin gives 100 + 2*12 + 8 = 132.
	 */
	public int getPickupViewHeight() {
		int adWidth, adHeight, extraOffset;
		adWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
		adHeight = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
		extraOffset = 2 * getResources().getDimensionPixelOffset(R.dimen.pu_do_vertical_padding) +
				getResources().getDimensionPixelOffset(R.dimen.pu_do_margin_bottom);

		pickupDescribeView.measure(adWidth, adHeight);

		return pickupDescribeView.getMeasuredHeight() + extraOffset;
	}

	@Override public void setAddressInputVisibility(int visibility) {
			sendAccessibilityEvent(visibility);
	}

	/**
	 * Closes editing by reversing setAddressType. The collapse lasts twice the opening time (300
	 * ms for PICKUP, 400 ms otherwise) after a 50 ms delay; when it ends or is cancelled the rows
	 * are reset and the email warning is updated. The caller's listener is attached to the outer
	 * set and fires when everything has finished.
	 */
	@Override public void animateAddressView(AddressType addressType, AnimatorListenerAdapter listenerAdapter) {
		final int animDuration = 2 * (addressType == AddressType.PICKUP ? 150 : 200);
		final ValueAnimator heightAnimator = ValueAnimator.ofInt(addressView.getMeasuredHeight(), 0);
		heightAnimator.addUpdateListener(valueAnimator -> setAddressViewHeightAnimated(valueAnimator));
		heightAnimator.setStartDelay(50);
		heightAnimator.setDuration(animDuration);

		heightAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				resetAddressViews();
				updateEmailWarning(addressType);

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				resetAddressViews();
				updateEmailWarning(addressType);

			}
		});

		ValueAnimator rootHeightAnimator = null;
		ObjectAnimator addressViewAlphaAnimator = null, buttonFavoritesFadeAnimator = null, inputFadeAnimator = null;

		switch (addressType) {
			case PICKUP:
				addressViewAlphaAnimator = ObjectAnimator
						.ofFloat(pickupInputText, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				inputFadeAnimator = ObjectAnimator
						.ofFloat(pickupAddressView, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				buttonFavoritesFadeAnimator = ObjectAnimator
						.ofFloat(pickupFavoritesButton, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				break;
			case DROPOFF:

				// Grows the container back by the height saved in setAddressType; no duration is
				// set here, so ValueAnimator's default applies.
				rootHeightAnimator = ValueAnimator.ofInt(addressContainer.getMeasuredHeight(),
						addressContainer.getMeasuredHeight() + pickupDescribeHeight);
				rootHeightAnimator.addUpdateListener(valueAnimator -> setRootHeight(valueAnimator));

				rootHeightAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						super.onAnimationCancel(animation);
						dropoffDottedCircles.setVisibility(VISIBLE);
						pickupDescribeView.setVisibility(VISIBLE);
						// Fresh params return the container to wrap-content height, removing the
						// fixed height from the last animated frame.
						addressContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						dropoffDottedCircles.setVisibility(VISIBLE);
						pickupDescribeView.setVisibility(VISIBLE);
						addressContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						// The pickup row is shown as growth begins so it fills the space the
						// container gains.
						pickupDescribeView.setVisibility(VISIBLE);
				}
				});

				// Here the fade-out runs on the input, while inputFadeAnimator fades the address
				// text in and the favorites button fades in with it.
				addressViewAlphaAnimator = ObjectAnimator.ofFloat(dropoffInputText, "alpha", RiderConsts.fullAlpha, RiderConsts.noAlpha);
				inputFadeAnimator = ObjectAnimator.ofFloat(dropoffAddressView, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				buttonFavoritesFadeAnimator = ObjectAnimator.ofFloat(dropoffFavoritesButton, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
				break;
		}

		if (addressViewAlphaAnimator != null && inputFadeAnimator != null) {
			addressViewAlphaAnimator.setDuration(100);
			inputFadeAnimator.setDuration(100);
			inputFadeAnimator.setStartDelay(50);
			buttonFavoritesFadeAnimator.setDuration(100);
			buttonFavoritesFadeAnimator.setStartDelay(50);

			// When the delayed fade-in starts, both address texts and both favorites buttons
			// become visible and full padding returns, undoing enableAddressEditing's zero bottom
			// padding.
			inputFadeAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					dropoffAddressView.setVisibility(VISIBLE);
					pickupAddressView.setVisibility(VISIBLE);
					dropoffFavoritesButton.setVisibility(VISIBLE);
					pickupFavoritesButton.setVisibility(VISIBLE);
					int ABStylePadding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
					setPadding(ABStylePadding, ABStylePadding, ABStylePadding, ABStylePadding);
				}
			});

			// The inner set groups the fades and the optional root animator; the outer set plays
			// it alongside the collapse so both phases run together.
			AnimatorSet animatorSet1 = new AnimatorSet();
			AnimatorSet animatorSet2 = new AnimatorSet();

			if (rootHeightAnimator == null) {
				animatorSet2.playTogether(addressViewAlphaAnimator, inputFadeAnimator, buttonFavoritesFadeAnimator);
			} else {
				animatorSet2.playTogether(addressViewAlphaAnimator, inputFadeAnimator, buttonFavoritesFadeAnimator, rootHeightAnimator);
			}

			// Restores padding when the collapse actually begins after its 50 ms delay, in case
			// the fade listener has not yet run.
			heightAnimator.addListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					int ABStylePadding = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
					setPadding(ABStylePadding, ABStylePadding, ABStylePadding, ABStylePadding);
				}
			});

			animatorSet1.playTogether(heightAnimator, animatorSet2);
			animatorSet1.addListener(listenerAdapter);
			animatorSet1.start();
		}
	}

	/**
	 * Restores the resting layout: the keyboard is hidden, both inputs are cleared and made
	 * INVISIBLE so they keep their layout space, the address view is removed, and the clear
	 * buttons are hidden. The dotted circles come back only if the dropoff row is visible.
	 */
	public void resetAddressViews()
	{
		KeyboardUtils.hideKeyboard(getContext());

		pickupDescribeView.setVisibility(VISIBLE);
		if(dropoffDescribeView.getVisibility() == VISIBLE) {
			dropoffDottedCircles.setVisibility(VISIBLE);
		}
		// The shared watcher is still attached here, so clearing the inputs is delivered to it.
		pickupInputText.setText("");
		dropoffInputText.setText("");
		pickupAddressView.setVisibility(VISIBLE);
		pickupDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		dropoffAddressView.setVisibility(VISIBLE);
		dropoffDescribeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		pickupInputText.setVisibility(View.INVISIBLE);
		pickupFavoritesButton.setVisibility(VISIBLE);
		dropoffInputText.setVisibility(View.INVISIBLE);
		dropoffFavoritesButton.setVisibility(VISIBLE);
		addressView.setVisibility(View.GONE);
		clearDropoffButton.setVisibility(View.GONE);
		clearPickupButton.setVisibility(View.GONE);
		// Left buttons go back to the edit icons, whatever image was set while editing.
		setPickupLeftImage(R.drawable.ic_pu_edit);
		setDropoffLeftImage(R.drawable.ic_do_edit);
	}

	/**
	 * true hides the suggestions list.
	 */
	@Override public void setSuggestionsListHidden(boolean shouldHideList) {
		// Shows or hides only the list; the progress bar is controlled separately by
		// setSearchAddressProgressVisibility.
		suggestionsList.setVisibility(shouldHideList ? View.GONE : View.VISIBLE);
	}

	/**
	 * Looks up every child view and sets values that other methods read, so this must run before
	 * them. Clear buttons get their click handlers here; no other method wires them.
	 */
	@Override protected void initViews() {
		super.initViews();
		addressRepository = new SearchedAddressRepository();

		addressContainer = findViewById(R.id.rlPickupDropoff);
		clearPickupButton = findViewById(R.id.ivClearPickupInput);
		clearDropoffButton = findViewById(R.id.ivClearDropoffInput);
		dropoffDottedCircles = findViewById(R.id.cvDropoffDotted);
		pickupDescribeView = findViewById(R.id.llDescribePickup);
		dropoffDescribeView = findViewById(R.id.llDescribeDropoff);
		pickupAddressView = findViewById(R.id.tvPickupLocationAddress);
		dropoffAddressView = findViewById(R.id.tvDropoffLocationAddress);
		pickupTitleView = findViewById(R.id.tvPickupTitle);
		dropoffTitleView = findViewById(R.id.tvMapDropoffTitle);
		pickupFavoritesButton = findViewById(R.id.ivPickupShowFavoritesBtn);
		dropoffFavoritesButton = findViewById(R.id.ivDropoffShowFavoritesBtn);
		pickupDescriptionIcon = findViewById(R.id.ivPickupDescriptionIcon);
		dropoffDescriptionIcon = findViewById(R.id.ivDropoffDescriptionIcon);

		final StateListDrawable pickupSelector = SelectorDrawables.createSecondaryVectorSelector(getContext());
		// A selector is only applied when one was built; otherwise the icon keeps the drawable
		// from its layout.
		if (pickupSelector != null) {
			pickupDescriptionIcon.setImageDrawable(pickupSelector);
		}
		final StateListDrawable dropoffSelector = SelectorDrawables.createVectorSelector(getContext());
		if (dropoffSelector != null) {
			dropoffDescriptionIcon.setImageDrawable(dropoffSelector);
		}

		iconSize = getResources().getDimensionPixelSize(R.dimen.pu_do_image_size);

		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Usable width is the display width minus margin_left_ab_style on both sides, matching the
		// editing padding: a 1080 px display with a 48 px margin gives 984 px.
		screenWidth = size.x - 2 * getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
		screenHeight = size.y;

		addressView = findViewById(R.id.rlAddress);
		suggestionsList = (RecyclerView) findViewById(R.id.address_suggestions_list_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_addresses);
		pickupInputText = (CustomEditText)findViewById(R.id.pickup_input_text);
		dropoffInputText = (CustomEditText)findViewById(R.id.dropoff_input_text);

		clearPickupButton.setOnClickListener(v -> onClearPickupClicked(v));
		clearDropoffButton.setOnClickListener(v -> onClearDropoffClicked(v));

		emailWarningView = findViewById(R.id.cvEmailNotVerified);
	}

	public void disableDescribeClicks() {
		pickupDescribeView.setClickable(false);
		dropoffDescribeView.setClickable(false);
	}

	public void enableDescribeClicks() {
		pickupDescribeView.setClickable(true);
		dropoffDescribeView.setClickable(true);
	}

	/**
	 * A new vertical LinearLayoutManager is installed with each adapter.
	 */
	@Override public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		suggestionsList.setLayoutManager(layoutManager);
		suggestionsList.setAdapter(adapter);
	}

	/**
	 * The pickup icon stays enabled whenever the dropoff row is visible, whatever the flag; the
	 * dropoff icon follows the flag directly. Both icons use state selectors, so this changes how
	 * they are drawn.
	 */
	public void setCategoryIconEnabled(boolean enable) {
		pickupDescriptionIcon.setEnabled(isDropoffDescribeVisible() || enable);
		dropoffDescriptionIcon.setEnabled(enable);
	}

	public void setClearDropoffVisibility(int visibility){
		clearDropoffButton.setVisibility(visibility);
	}

	public void setClearPickupVisibility(int visibility){
		clearPickupButton.setVisibility(visibility);
	}

	/**
	 * Announcements wait 500 ms and happen only when the flag is on and a screen reader is
	 * running. Making the row visible also recomputes the dotted circle geometry, since the row
	 * heights may have changed while it was hidden.
	 */
	public void setDescribeDropoffVisibility(int visibility) {
		dropoffDescribeView.setVisibility(visibility);
		if (accessibilityEnabled && AccessibilityUtils.isVoiceOverEnabled()){
			ActivityUtil.scheduleOnMainThread(()-> announceAddressType(visibility), 500);
		}
		if (visibility == View.VISIBLE) {
			dropoffDottedCircles.setVisibility(visibility);
			layoutDescribeViews();
		}  else {
			dropoffDottedCircles.setVisibility(visibility);
		}
	}

	/**
	 * Shows the dropoff address and sets the row's spoken description. The second check decides
	 * the final description: only a non-empty, non-default address while not editing keeps the
	 * requested text, switches to the edit icon and posts a dropoff AddressEvent; otherwise the
	 * row reads as having no address. A null address is shown as empty.
	 */
	public void setDropoffAddress(@Nullable String dropoffAddress) {
			String dropoffDefaultAddressTmp = this.getContext().getString(R.string.dropoff_default_address);

			dropoffAddressView.setText(dropoffAddress);
			if (TextUtils.isEmpty(dropoffAddress) || dropoffAddress.equals(dropoffDefaultAddressTmp)) {
				dropoffDescribeView
						.setContentDescription(getResources().getString(R.string.talkback_do_no_address_selected));
			} else {
				dropoffDescribeView
						.setContentDescription(String.format(getResources().getString(R.string.talkback_do_requested), dropoffAddress));
			}

			if (!TextUtils.isEmpty(dropoffAddressView.getText()) &&
					!dropoffAddressView.getText().equals(dropoffDefaultAddressTmp) &&
					!isAddressViewVisible()) {
				setDropoffLeftImage(R.drawable.ic_do_edit);
				dropoffDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_do_requested), dropoffAddressView.getText()));
				ViaRiderApplication.getInstance2().getEventBus().post(new AddressEvent(AddressType.DROPOFF, dropoffAddressView.getText().toString()));
			} else {
				dropoffDescribeView.setContentDescription(getResources().getString(R.string.talkback_do_no_address_selected));
			}
	}

	public void setDropoffAddressTitle(String title) {
		dropoffTitleView.setText(title);
	}

	/**
	 * The caller's key listener is paired with the shared editor listener so IME actions also pass
	 * through onEditorAction.
	 */
	public void setDropoffEtKeyListener(View.OnKeyListener keyListener) {
		dropoffInputText.setOnKeyListener(keyListener);
		dropoffInputText.setOnEditorActionListener(editorActionListener);
	}

	public void setDropoffLeftImage(@DrawableRes int resId) {
		dropoffFavoritesButton.setImageResource(resId);
	}

	public void setEmailVerificationWarningText(String warningText) {
		emailWarningView.setEmailVerificationWarningText(warningText);
	}

	@Override public void setKeyBackListener(AddressSearchActivity.Callback2 callback2) {
		keyBackListener = callback2;
	}

	public void setOnDescribeDropoffClickListener(@NonNull OnClickListener clickListener) {
		dropoffDescribeView.setOnClickListener(clickListener);
	}

	public void setOnDescribePickupClickListener(@NonNull OnClickListener clickListener) {
		pickupDescribeView.setOnClickListener(clickListener);
	}

	/**
	 * Unlike the dropoff case there is no fallback description: the requested description is
	 * always set, and the edit icon and pickup AddressEvent follow only for a non-empty,
	 * non-default address while not editing.
	 */
	public void setPickupAddress(@Nullable String pickupAddress) {
		pickupAddressView.setText(pickupAddress);
		pickupDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_pu_requested), pickupAddress));
		String pickupDefaultAddressTmp = this.getContext().getString(R.string.pickup_default_address);
		if (!TextUtils.isEmpty(pickupAddressView.getText()) &&
				!pickupAddressView.getText().equals(pickupDefaultAddressTmp) &&
				!isAddressViewVisible()) {
			setPickupLeftImage(R.drawable.ic_pu_edit);
			pickupDescribeView.setContentDescription(String.format(getResources().getString(R.string.talkback_pu_requested), pickupAddressView.getText()));
			ViaRiderApplication.getInstance2().getEventBus().post(new AddressEvent(AddressType.PICKUP, pickupAddressView.getText().toString()));
		}
	}

	public void setPickupAddressTitle(@StringRes int stringResId) {
		pickupTitleView.setText(stringResId);
	}

	public void setPickupEtKeyListener(View.OnKeyListener keyListener) {
		pickupInputText.setOnKeyListener(keyListener);
		pickupInputText.setOnEditorActionListener(editorActionListener);
	}

	public void setPickupLeftImage(@DrawableRes int resId) {
		pickupFavoritesButton.setImageResource(resId);
	}

	public void setRefreshEmailClickListener(View.OnClickListener onClickListener) {
		emailWarningView.setRefreshEmailClickListener(onClickListener);
	}

	public void setRefreshEmailVerificationButtonEnabled(boolean isEnabled) {
		emailWarningView.setRefreshEmailVerificationButtonEnabled(isEnabled);
	}

	@Override public void setSearchAddressProgressVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public void setShouldPlayAccessibility(boolean shouldPlay){
		this.accessibilityEnabled = shouldPlay;
	}

	/**
	 * Adds the same watcher to both inputs and keeps it so setAddressText can detach it around
	 * programmatic changes.
	 */
	@Override public void setTextChangeListener(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
		pickupInputText.addTextChangedListener(textWatcher);
		dropoffInputText.addTextChangedListener(this.textWatcher);
	}

	public void hideEmailWarning() {
		emailWarningView.collapse();
	}

	/**
	 * Collapses the warning and reports transition events to the caller, as setAddressType does
	 * before opening pickup editing.
	 */
	public void animateEmailWarning(TransitionListenerAdapter listener) {
		emailWarningView.collapse(listener);
	}

	public boolean isAddressViewVisible() {
		return addressView.getVisibility() == View.VISIBLE;
	}

	public boolean isEmailWarningVisible() {
		return emailWarningView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Handles IME actions from whichever inputs the set*EtKeyListener methods were called for.
	 */
	private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
		return onEditorAction(v, actionId, event);
	};

	public boolean isDropoffDescribeVisible() {
		return dropoffDescribeView.getVisibility() == View.VISIBLE;
	}
}

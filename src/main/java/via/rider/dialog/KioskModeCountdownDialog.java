/*
 * Shows a full-window, non-cancelable countdown over a blurred snapshot of the activity's content
 * view. The texts for each of the two kiosk cases come from a KioskDialogType. onCreate binds the
 * texts, blurs the background and then starts a once-a-second countdown on the main thread. Each
 * tick rewrites the message with the seconds left, shown bold and dark. Either button notifies the
 * CountdownListener and dismisses the dialog, and dismiss disposes the countdown so no further
 * ticks reach the views. When the count reaches zero the stream just ends after showing 00, with
 * no callback.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.infra.logging.ViaLogger;
import via.rider.activities.MapActivity;
import via.rider.util.BlurUtils;
import via.rider.util.FontLoader;
import via.rider.util.ImagePickerUtils;

public class KioskModeCountdownDialog extends Dialog implements View.OnClickListener {

	/**
	 * Each constant holds the string resource ids for the title, message, positive button and
	 * negative button. An id of -1 means hide the view or keep the layout's text, although both
	 * constants supply all four ids.
	 */
	public enum KioskDialogType {
		INACTIVITY(R.string.kiosk_mode_inactivity_title,
				R.string.kiosk_mode_inactivity_message,
				R.string.kiosk_mode_inactivity_btn_positive,
				R.string.kiosk_mode_inactivity_btn_negative),
		AFTER_BOOKING(R.string.kiosk_mode_after_booking_title,
				R.string.kiosk_mode_after_booking_message,
				R.string.kiosk_mode_after_booking_btn_positive,
				R.string.kiosk_mode_after_booking_btn_negative);

		private int titleId = -1;
		private int messageId = -1;
		private int positiveButtonId = -1;
		private int negativeButtonId = -1;

		KioskDialogType(int titleId, int messageId, int okButtonId, int cancelButtonId) {
			this.titleId = titleId;
			this.messageId = messageId;
			this.positiveButtonId = okButtonId;
			this.negativeButtonId = cancelButtonId;
		}

		public int getMessageId() {
			return messageId;
		}

		public int getNegativeButtonId() {
			return negativeButtonId;
		}

		public int getPositiveButtonId() {
			return positiveButtonId;
		}

		public int getTitleId() {
			return titleId;
		}
	}

	private static final ViaLogger logger = ViaLogger.getLogger(KioskModeCountdownDialog.class);

	private Activity activity;
	private ImageView blurredBackground;
	private CustomTextView positiveButton;
	private CustomTextView titleView;
	private CustomTextView messageView;
	private CustomTextView negativeButton;
	private Disposable countdownSubscription;
	private CountdownListener listener;
	private int countdownSeconds;
	private KioskDialogType dialogType;

	public KioskModeCountdownDialog(@NonNull Activity activity, KioskDialogType dialogType, int countdownSeconds, CountdownListener listener) {
		// The theme depends only on whether the host is a MapActivity.
		super(activity, activity instanceof MapActivity ? R.style.MapBlurredAnnouncementDialogTheme : R.style.DefaultAnnouncementDialogTheme);
		this.activity = activity;
		this.listener = listener;
		this.countdownSeconds = countdownSeconds;
		this.dialogType = dialogType;
	}

	/**
	 * An id of -1 hides the title or message view, while for the buttons it leaves the layout's
	 * own text in place. The view fields must already be found, which is why onCreate calls this
	 * after findViewById.
	 */
	private void bindTexts() {
		if (dialogType.getTitleId() != -1) {
			titleView.setText(activity.getString(dialogType.getTitleId()));
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (dialogType.getMessageId() != -1) {
			messageView.setText(activity.getString(dialogType.getMessageId()));
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
		if (dialogType.getPositiveButtonId() != -1) {
			positiveButton.setText(activity.getString(dialogType.getPositiveButtonId()));
		}
		if (dialogType.getNegativeButtonId() != -1) {
			negativeButton.setText(activity.getString(dialogType.getNegativeButtonId()));
		}
		// Without a title the message uses the regular typeface, and with a title it uses the
		// light one.
		messageView.setTypeface(FontLoader.getTypeface(activity,
				activity.getResources().getString(dialogType.getTitleId() == -1 ? R.string.typeface_regular : R.string.typeface_light)));
	}

	/**
	 * Turns a tick count into seconds left. With countdownSeconds 10, tick 0 gives 10 and tick 10
	 * gives 0. Tick 11 gives -1, which ends the stream in takeWhile.
	 */
	private Long remainingSeconds(Long elapsed) throws Exception {
		return countdownSeconds - elapsed;
	}

	private void blurBackground() {
		// If the capture returns null, nothing is blurred and the background image view keeps
		// whatever the layout gives it.
		Bitmap bitmap = ImagePickerUtils.captureView(activity.findViewById(android.R.id.content));
		if (bitmap != null) {
			// Dividing each side by 4 turns a 1080x1920 capture into 270x480, so the blur works on
			// one sixteenth of the pixels.
			float scale = 4F;
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() / scale),
					(int) (bitmap.getHeight() / scale),
					true);
			final Bitmap bluredBitmap = BlurUtils.blurBitmap(getContext(), scaledBitmap, 10);
			final Canvas canvas = new Canvas(bluredBitmap);
			// Paints the kiosk background color over the blurred pixels to tint them.
			canvas.drawColor(ContextCompat.getColor(getContext(), R.color.kiosk_dialog_background));
			blurredBackground.setImageBitmap(bluredBitmap);
			// Only the full-size capture is recycled. The blurred bitmap is now shown by the image
			// view and must stay alive.
			bitmap.recycle();
		}
	}

	/**
	 * Runs once from onCreate. The Disposable is kept so that dismiss can stop the ticks.
	 */
	private void startCountdown() {
		// Emits 0, 1, 2... once a second on the scheduler returned by AndroidSchedulers.mainThread(), maps each tick to
		// seconds left and stops at the first negative value, so the last value shown is 0.
		countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.map(this::remainingSeconds)
				.takeWhile(t -> t >= 0)
				.doOnNext(this::showCountdown)
				.subscribe();
	}

	/**
	 * Every dismissal, including the button clicks, goes through here and stops the countdown.
	 * Setting the field to null makes a second dismiss skip disposal.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
			countdownSubscription.dispose();
			countdownSubscription = null;
		}
	}

	public void showCountdown(Long secondsUntilKioskMode) {
		if (secondsUntilKioskMode != null) {
			// The "00" pattern pads to at least two digits: 5 becomes "05", 12 stays "12" and 120
			// stays "120".
			String seconds = new DecimalFormat("00").format(secondsUntilKioskMode);
			String message = getContext().getString(dialogType == KioskDialogType.AFTER_BOOKING ?
					R.string.kiosk_mode_after_booking_message :
					R.string.kiosk_mode_inactivity_message,
					seconds);
			SpannableStringBuilder spanText = new SpannableStringBuilder(message);
			// The span covers the first place the digits appear. If the message text already holds
			// the same digits earlier, the bold and color land there instead.
			int spanStart = message.indexOf(seconds);
			int spanEnd = spanStart + seconds.length();
			spanText.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(activity, R.string.typeface_bold)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAppDark)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageView.setText(spanText);
		}
	}

	@Override
	public void onClick(View v) {
		// In both cases the listener is called before dismiss, so it runs while the dialog is
		// still showing.
		switch (v.getId()) {
			case R.id.btnPositive:
				if (listener != null) {
					listener.onConfirm();
				}
				dismiss();
				break;
			case R.id.btnNegative:
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches are ignored, so within this class only the two buttons
		// close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(R.layout.user_inactivity_dialog);
		blurredBackground = findViewById(R.id.ivBlurredScreen);
		titleView = findViewById(R.id.tvTitle);
		messageView = findViewById(R.id.tvMessage);
		positiveButton = findViewById(R.id.btnPositive);
		negativeButton = findViewById(R.id.btnNegative);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		// Texts are bound before the countdown starts, so the first tick replaces the plain
		// message with the formatted one.
		bindTexts();
		blurBackground();
		startCountdown();
	}

	/**
	 * onConfirm goes with the positive button and onCancel with the negative one.
	 */
	public interface CountdownListener {
		void onConfirm();

		void onCancel();
	}
}

package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class FeedbackEditText extends CustomEditText {

    public interface BackListener {
        void onBack();
    }

    private BackListener backListener;

    public FeedbackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires only on key release, so one back press calls the listener once, not twice for down
        // and up.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (backListener != null) {
                backListener.onBack();
            }
        }

        // The event is always passed on after the listener runs, so the listener cannot consume
        // the back press.
        return super.dispatchKeyEvent(event);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }
}

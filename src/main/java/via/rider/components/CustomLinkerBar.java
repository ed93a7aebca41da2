package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tappable bar that links to another screen, showing a one-line hint of what is found there.
 */
public class CustomLinkerBar extends LinearLayout {

    private final TextView answerHint;

    public CustomLinkerBar(Context context) {
        this(context, null);
    }

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made in code, so the hint exists whichever constructor is used, with or without XML
        // attributes.
        answerHint = new TextView(context);
        addView(answerHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAnswerHint(String hint) {
        answerHint.setText(hint);
    }
}

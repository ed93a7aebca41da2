package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text to fit, set up from the autofit attributes of its XML.
 */
public class AutofitTextView extends AppCompatTextView {

    /**
     * Only the XML constructor exists, so this view is made from a layout, not from code.
     */
    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitTextHelper.createFromAttributes(this, attrs, 0);
    }
}

/*
 * Builds a DotsTextView through LayoutInflater.createView with an empty attribute set, the way
 * inflating a layout would. It then gives the view an exact 300 by 50 size, lays it out and asks
 * it to update its dots. The resulting text must be non-empty and made of dots alone.
 */
package via.rider.components;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A dots line inflated as a layout would make it fills its width with dots once laid out. */
@RunWith(RobolectricTestRunner.class)
public class DotsTextViewTest {

    @Test
    public void anInflatedDotsLineFillsItsWidthWithDots() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DotsTextView dots = (DotsTextView) LayoutInflater.from(activity).createView(
                DotsTextView.class.getName(), null, Robolectric.buildAttributeSet().build());
        activity.setContentView(dots);
        // Measuring and laying out first gives the view a 300-pixel width for updateDots to fill.
        dots.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        dots.layout(0, 0, 300, 50);

        dots.updateDots();

        String text = dots.getText().toString();
        // The text is quoted in the failure message, so a stray character shows up; the check
        // rejects both empty text and any character that is not a dot.
        assertTrue("'" + text + "'", text.length() > 0 && text.replace(".", "").isEmpty());
    }
}

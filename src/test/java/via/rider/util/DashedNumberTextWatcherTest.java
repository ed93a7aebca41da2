/*
 * Types digits one at a time into an EditText with a DashedNumberTextWatcher attached, then checks
 * the final text. Because each append fires the watcher, dashes are inserted while typing, just as
 * in the app.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashedNumberTextWatcherTest {

    private static String type(String digits) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new DashedNumberTextWatcher(editText));
        for (char c : digits.toCharArray()) {
            // Each append triggers the watcher, which can insert a dash into this same Editable
            // before the next digit arrives.
            editText.getText().append(c);
        }
        return editText.getText().toString();
    }

    @Test
    public void numberStartingWithZeroGetsDashesAfterThirdAndEighthCharacters() {
        // The result reads "050", a dash, "1234", a dash, then "567".
        assertEquals("050-1234-567", type("0501234567"));
    }

    @Test
    public void otherNumbersGetDashesAfterSecondAndSeventhCharactersAndStopAtEleven() {
        // Ten digits go in but only nine come out: the result is 11 characters long, so the final
        // '0' is not kept.
        assertEquals("12-3456-789", type("1234567890"));
    }
}

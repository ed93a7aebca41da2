/*
 * Delivers a chosen Date with its source view and whether the schedule label was clicked.
 */
package via.rider.callbacks;

import android.view.View;

import java.util.Date;

public interface DateSelectionListener {

    void onDateSet(View view, Date date, boolean isScheduleLabelClicked);
}

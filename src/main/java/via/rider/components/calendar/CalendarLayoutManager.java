package via.rider.components.calendar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout of the rides calendar pages: one month per page, laid out in a row.
 */
public class CalendarLayoutManager extends LinearLayoutManager {

    public CalendarLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Orientation and direction come from the caller; nothing else differs from
        // LinearLayoutManager.
        super(context, orientation, reverseLayout);
    }
}

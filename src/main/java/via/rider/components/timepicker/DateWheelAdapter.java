package via.rider.components.timepicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels shown by a {@link WheelPicker}, one string per wheel row.
 */
public class DateWheelAdapter {

    private final List<String> data = new ArrayList<>();
    private Runnable onDataChanged;

    public DateWheelAdapter() {
    }

    public DateWheelAdapter(List<String> data) {
        setData(data);
    }

    /** The wheel showing these labels shows them again after each {@link #setData}. */
    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }

    public void setData(List<String> data) {
        // The labels are copied into this adapter's own list. A null list leaves the adapter
        // empty, and later changes to the caller's list are not seen.
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (onDataChanged != null) {
            // Runs after every setData, an empty one included. In the constructor no listener is
            // set yet, so nothing runs there.
            onDataChanged.run();
        }
    }

    public int getItemCount() {
        return data.size();
    }

    public String getItemText(int position) {
        // A position out of range gives an empty string instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : "";
    }
}

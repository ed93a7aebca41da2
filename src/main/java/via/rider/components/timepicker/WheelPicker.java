package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import hall.georgia.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A wheel of text rows built on {@link NumberPicker}; the rows come from a {@link DateWheelAdapter}
 * and subclasses turn positions into their own values.
 */
public abstract class WheelPicker<T> extends NumberPicker {

    /** Number of empty rows put before and after the real rows by the subclasses. */
    private static final int EMPTY_ITEMS_COUNT = 10;

    /** Marker time (1 ms) that stands for "now" in the slot lists. */
    protected Date specialDate = new Date(1L);

    protected DateWheelAdapter adapter;

    private boolean showNow;
    private int visibleItemCount;
    private int itemTextColor;
    @Nullable
    private PickerInitializationListener pickerInitializationListener;

    public interface PickerInitializationListener {
        void onPickerInitialized();
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Without wrapping, the first and last rows are hard ends of the wheel.
        setWrapSelectorWheel(false);
        // No child, the picker's text field included, can take focus, so rows are only chosen by
        // scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Fires for each row passing the centre. The selection itself is reported only once
        // scrolling goes idle.
        setOnValueChangedListener((picker, oldVal, newVal) -> onItemCurrentScroll(newVal, getText(newVal)));
        setOnScrollListener((view, scrollState) -> {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                onItemSelected(getValue(), getText(getValue()));
            }
        });
    }

    protected abstract String getCurrentTimeText();

    public abstract int getDefaultItemPosition();

    protected String formatItem(T item) {
        return String.valueOf(item);
    }

    protected String getItemText(T value) {
        return formatItem(value);
    }

    public void setAdapter(DateWheelAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(() -> {
            // An adapter replaced by a later setAdapter still holds this callback. The identity
            // check keeps it from redrawing the wheel with stale labels.
            if (this.adapter == adapter) {
                showItems();
            }
        });
        showItems();
    }

    /**
     * Shows the adapter's labels and reports the wheel ready once the caller has finished setting
     * it up (its default position included).
     */
    private void showItems() {
        int count = adapter.getItemCount();
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = adapter.getItemText(i);
        }
        // NumberPicker rejects a label array shorter than its range. Clearing the labels first,
        // then setting the range, then the new labels keeps the two from disagreeing in between.
        setDisplayedValues(null);
        setMinValue(0);
        // With no labels the range is 0..0 and no labels are set, so the wheel shows its plain
        // value.
        setMaxValue(Math.max(count - 1, 0));
        setDisplayedValues(count > 0 ? values : null);
        // Posted on every data change, so the listener is told again each time. The listener is
        // read when the task runs, not when it is posted.
        post(() -> {
            if (pickerInitializationListener != null) {
                pickerInitializationListener.onPickerInitialized();
            }
        });
    }

    public void setSelectedItemPosition(int position) {
        // NumberPicker clamps the value to the range, and the description is read back from the
        // clamped value. setValue does not fire the value-change listener, so onItemSelected and
        // its corrections do not run here.
        setValue(position);
        setSelectedItemContentDescription(getText(getValue()));
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /**
     * Returns the position of the row showing the given item, or -1 when no row shows it.
     */
    public int findItemPosition(T item) {
        String text = formatItem(item);
        // Without an adapter there are no rows, so the result is -1.
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            // Matched by text, so formatItem must produce exactly the adapter's labels. Among
            // equal labels the first one wins.
            if (text.equals(adapter.getItemText(i))) {
                return i;
            }
        }
        return -1;
    }

    public void reset() {
        setSelectedItemPosition(getDefaultItemPosition());
    }

    /** Called while the wheel moves, for each row that comes to the centre. */
    protected void onItemCurrentScroll(int position, String itemText) {
    }

    /** Called when the wheel comes to rest on a row. */
    protected void onItemSelected(int position, String text) {
        setSelectedItemContentDescription(text);
        // Listeners hear of the row before a subclass may correct it, so they can see a row that
        // is then moved off.
        notifyItemSelected(position, text);
        onItemSelectionCorrected(position, text);
    }

    protected void notifyItemSelected(int position, String text) {
        notifySelectionListener(position, text);
    }

    protected void notifySelectionListener(int position, String text) {
    }

    /** Lets a subclass move the selection off a row that may not stay selected. */
    protected void onItemSelectionCorrected(int position, String text) {
    }

    protected void setSelectedItemContentDescription(String text) {
        setContentDescription(text);
    }

    public void onPickerTouched() {
    }

    public void onOtherPickerTouched() {
    }

    public boolean isShowNow() {
        return showNow;
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    protected Locale getCurrentLocale() {
        // The first of the configured locales, i.e. the preferred one.
        return getResources().getConfiguration().getLocales().get(0);
    }

    protected List<String> getEmptyItems() {
        // Ten copies of the empty label. nCopies is fixed-size, so it is wrapped in an ArrayList
        // that callers can add to.
        return new ArrayList<>(Collections.nCopies(EMPTY_ITEMS_COUNT, getResources().getString(R.string.scheduler_empty_item)));
    }

    protected <V> void subscribe(Single<V> single, Consumer<? super V> consumer) {
        single.subscribe(consumer);
    }

    protected void loadItems(Observable<String> items, Consumer<List<String>> consumer) {
        // toList collects every item, so the consumer runs once, with all labels, when the source
        // completes.
        subscribe(items.toList(), consumer);
    }

    public void setPickerInitializationFinishedListener(PickerInitializationListener listener) {
        this.pickerInitializationListener = listener;
    }

    public void setItemTextSize(int textSize) {
        setTextSize(textSize);
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setSelectedItemTextColor(int color) {
        setTextColor(color);
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    private String getText(int position) {
        // Without an adapter the text is empty, as it is for a position out of range.
        return adapter != null ? adapter.getItemText(position) : "";
    }
}

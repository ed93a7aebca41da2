/*
 * Lists RecurringOption titles on a wheel and reports the chosen option to an
 * OnRepeatOptionListener. The options list is kept parallel to the adapter rows, so a wheel
 * position indexes both. Selection by RecurringType goes through onItemSelectionCorrected, which
 * clamps the position, selects it and notifies the listener. Whenever no loaded option applies, a
 * new OT option with empty strings is returned or sent instead.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.DateWheelAdapter;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;

/**
 * A wheel picker for selecting a ride repeat option.
 */
public class WheelRepeatPicker extends WheelPicker<RecurringOption>{

    private static final ViaLogger LOGGER = ViaLogger.getLogger(WheelRepeatPicker.class);
    @Nullable
    private OnRepeatOptionListener repeatOptionListener;
    private List<RecurringOption> options;

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String formatItem(RecurringOption item) {
        // Null options and null titles render as empty rows rather than failing.
        return item != null && item.getTitle() != null? item.getTitle() : "";
    }

    @Override
    public int getDefaultItemPosition() {
        return 0;
    }

    public void setRecurringOptions(@NonNull List<RecurringOption> items, @Nullable RecurringType type, @Nullable Date date){
        LOGGER.debug("Repeat: set options");
        this.options = items;
        DateWheelAdapter adapter = new DateWheelAdapter();

        // A new adapter is built on each call, with one row per option in list order.
        adapter.setData((List<String>) Observable.fromIterable(items)
                .map(this::formatItem)
                .toList()
                .blockingGet());
        setAdapter(adapter);
        // Selection runs after setAdapter, so it acts on the new rows.
        selectOptionByType(items, type);
    }

    private void selectOptionByType(@NonNull List<RecurringOption> items, @Nullable RecurringType type) {
        // With no type or no items, the first row is selected. Otherwise the first option whose
        // type equals the requested type wins, and no match also falls back to row 0.
        if(type==null || ListUtils.isEmpty(items))
        {
            onItemSelectionCorrected(0,"");
            return;
        }
        for(int i=0;i<items.size();i++){
            if(type.equals(items.get(i).getType())){
                onItemSelectionCorrected(i,items.get(i).getTitle());
                return;
            }
        }
        onItemSelectionCorrected(0,"");
    }

    public RecurringOption getSelectedItem(){
        // A position that is out of range, or one reached before any options are loaded, yields a
        // new OT option with empty strings.
        if(options!=null && getCurrentItemPosition()>=0 && options.size()>getCurrentItemPosition())
            return options.get(getCurrentItemPosition());

        return new RecurringOption(RecurringType.OT,"","");
    }

    @Override
    protected String getCurrentTimeText() {
        return null;
    }

    @Override
    protected void notifyItemSelected(int position, String name) {
        LOGGER.debug("Repeat: onItemSelected, pos = "+position+"; item = "+name);
        if (repeatOptionListener != null) {
            // With options loaded, position indexes options directly; with none, a new OT option
            // is sent.
            RecurringOption option = options != null && !options.isEmpty() ? options.get(position) : new RecurringOption(RecurringType.OT,"","");
            repeatOptionListener.onRepeatOptionSelected(option);
        }
    }

    @Override
    protected void onItemSelectionCorrected(int currentItemPosition, String currentItem) {
        if(options ==null || options.isEmpty()){
            return;
        }

        // Example: with three options, position 5 or -1 becomes 0 while position 2 stays 2.
        // Nothing happens when no options are loaded.
        int pos = currentItemPosition < 0 || options.size() <= currentItemPosition ? 0 : currentItemPosition;
        setSelectedItemPosition(pos);
        notifyItemSelected(pos, currentItem);
    }

    public RecurringOption findOptionByType(@NonNull RecurringType type){
        if(options ==null || options.isEmpty()){
            // Returns null when nothing is loaded or when no option has the requested type.
            return null;
        }
        for(RecurringOption option: options){
            if (type.equals(option.getType())){
                return option;
            }
        }
        return null;
    }


    public interface OnRepeatOptionListener {
        void onRepeatOptionSelected(@NonNull RecurringOption repeatModel);
    }

    public void setRepeatOptionSelectionListener(OnRepeatOptionListener repeatOptionListener) {
        this.repeatOptionListener = repeatOptionListener;
    }
    public void setSelectedItem(@Nullable RecurringType defaultType) {
        // Reuses the loaded options, so the result depends on the last setRecurringOptions call.
        selectOptionByType(options, defaultType);
    }
}

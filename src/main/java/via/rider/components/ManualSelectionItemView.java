/*
 * A card row for a manual-selection list. It inflates its layout and sets its title through
 * bindHeader. A click anywhere on the inflated content reports the last bound position to the
 * listener.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import hall.georgia.R;

public class ManualSelectionItemView extends CardView implements View.OnClickListener{
    private int position;
    /**
     * Public field set by the owner. It is called without a null check, so it must be assigned
     * before the first click.
     */
    public ManualSelectionListener listener;

    private View contentView;

    public ManualSelectionItemView(Context context) {
        super(context);
        inflateLayout(context);
    }


    private void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.manual_selection_list_item, this, true);
        contentView.setOnClickListener(this);
    }

    public void bindHeader(String header, int position) {
        // Stored so that a reused view reports the position of its latest binding.
        this.position = position;
        TextView manualSelectionHeader = contentView.findViewById(R.id.tvManualSelectionHeader);
        manualSelectionHeader.setText(header);

    }

    @Override
    public void onClick(View v) {
        listener.onItemSelected(position);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface ManualSelectionListener {
        void onItemSelected(int position);
    }
}

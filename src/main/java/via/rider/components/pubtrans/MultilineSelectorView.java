/*
 * Row view that inflates its own layout into itself and shows a single title, replaced as styled
 * spannable text by setTitle.
 */
package via.rider.components.pubtrans;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import hall.georgia.R;

/**
 *
 * Displays a multiline selector row.
 * */
public class MultilineSelectorView extends ConstraintLayout {

  private TextView titleView;

  public MultilineSelectorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout();
  }

  /**
   * Called from the constructor. titleView is null until this runs, so setTitle depends on it.
   */
  public void inflateLayout() {
    ViewGroup.inflate(getContext(), R.layout.view_multiline_selector, this);
    titleView = (TextView) findViewById(R.id.tvTitle);
  }

  public void setTitle(SpannableString title) {
    titleView.setText(title);
  }
}

/*
 * Lists the suggestion items from an OptionGroup, shows the group's title when it is non-empty,
 * and offers a close icon. Choosing an item reports its text to the SuggestionsListener and locks
 * the list: the list is disabled, tagged DISABLE_CLICK and a progress bar appears. Further taps
 * are ignored until resetClickState unlocks it. The close icon hides the progress bar and tells
 * the listener, but does not dismiss; dismissal is left to dismissIfActive.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.adapters.SuggestionListAdapter;
import via.rider.frontend.entity.ride.OptionGroup;
import via.rider.frontend.entity.ride.SuggestionItem;

public class SuggestionsDialog extends ConditionalDialog {

	/**
	 * These values are stored as the list view's tag and act as the gate for item clicks.
	 */
	enum LIST_STATES {
		ENABLE_CLICK,
		DISABLE_CLICK
	}

	private TextView titleView;
	private ListView suggestionsList;
	private SuggestionListAdapter adapter;
	private ImageView closeButton; 

	private Activity activity;
	private SuggestionsListener listener;
	private OptionGroup suggestions;
	private ProgressBar progressBar;

	public interface SuggestionsListener {
		void onSuggestionSelected(String suggestion);

		void onClose();
	}

	public SuggestionsDialog(Activity activity, OptionGroup suggestions, SuggestionsListener listener) {
		super(activity, R.style.CustomDialogTheme);
		this.activity = activity;
		this.listener = listener;
		this.suggestions = suggestions;
	}
	
	/**
	 * The item is read before the gate check. The click is reported only if a listener exists and
	 * the tag is ENABLE_CLICK, so a second tap before resetClickState does nothing.
	 */
	private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		SuggestionItem suggestion = adapter.getItem(position);
		if (listener != null && suggestionsList.getTag().equals(LIST_STATES.ENABLE_CLICK)) {
			suggestionsList.setEnabled(false);
			suggestionsList.setTag(LIST_STATES.DISABLE_CLICK);
			progressBar.setVisibility(View.VISIBLE);
			listener.onSuggestionSelected(suggestion.getText());
		}
	}

	/**
	 * With no listener, the progress bar is left as it is.
	 */
	private void onCloseClicked(View view) {
		if (listener != null) {
			progressBar.setVisibility(View.GONE);
			listener.onClose();
		}
	}

	@Override
	public boolean isAvailable() {
		// A non-null but empty options list still counts as available.
		return suggestions != null && suggestions.getOptions() != null;
	}

	public void dismissIfActive() {
		// Dismisses only when the activity is still alive and the dialog is showing.
		if (activity != null && !activity.isFinishing()) {
			if (isShowing()) {
				this.dismiss();
			}
		}
	}

	/**
	 * Reopens the click gate after a selection. It needs onCreate to have run, because progressBar
	 * and suggestionsList are found there.
	 */
	public void resetClickState() {
		progressBar.setVisibility(View.GONE);
		suggestionsList.setTag(LIST_STATES.ENABLE_CLICK);
		suggestionsList.setEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_suggestions_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Window.setStatusBarColor exists only from API 21.
			getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
		}
		titleView = (TextView) findViewById(R.id.tvTitle);
		if (suggestions != null && !TextUtils.isEmpty(suggestions.getTitle())) {
			titleView.setText(suggestions.getTitle());
		}
		suggestionsList = (ListView) findViewById(R.id.lvSuggestions);
		// The tag must be set before the item listener is attached, because onItemClicked compares
		// it with equals and a null tag would throw.
		suggestionsList.setTag(LIST_STATES.ENABLE_CLICK);
		suggestionsList.setEnabled(true);
		List<SuggestionItem> suggestionItems = new ArrayList<>();
		// Null suggestions or options give the adapter an empty list.
		if (suggestions != null && suggestions.getOptions() != null) {
			suggestionItems.addAll(suggestions.getOptions());
		}
		progressBar = (ProgressBar) findViewById(R.id.progress_in_dialog);
		adapter = new SuggestionListAdapter(activity, suggestionItems);
		suggestionsList.setAdapter(adapter);
		suggestionsList.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
		closeButton = (ImageView) findViewById(R.id.ivCloseIcon);
		closeButton.setOnClickListener((view) -> onCloseClicked(view));
	}
}

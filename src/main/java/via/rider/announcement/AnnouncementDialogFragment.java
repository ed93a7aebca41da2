/*
 * Shows an announcement in a dialog fragment. The builder puts the announcement and icon URL into
 * the fragment's argument bundle and hands the two listeners straight to fields. onCreateDialog
 * reads the arguments back and passes them, with the listeners, to an AnnouncementDialog.
 * Listeners are held only in fields, so a fragment that the framework re-creates through its
 * no-argument constructor gets null listeners, while its arguments survive.
 */
package via.rider.announcement;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import via.rider.dialog.AnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.callbacks.AnnouncementActionListener;

public class AnnouncementDialogFragment extends DialogFragment {

	/**
	 * Set by the builder before the dialog exists; read only once, when onCreateDialog builds the
	 * AnnouncementDialog.
	 */
	private AnnouncementActionListener actionListener;
	private View.OnClickListener clickListener;

	public static AnnouncementDialogBuilder newBuilder() {
		return new AnnouncementDialogBuilder();
	}

	/**
	 * This method sets the given actionListener
	 *
	 * @param actionListener a reference to an actionListener which will be triggered on certain
	 *                       actions.
	 */
	public void setActionListener(AnnouncementActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		// Needs arguments set by build(); without them getArguments() is null. If setIconUrl was
		// never called, build() stores null under "icon_url", and getString with a default returns
		// "" for a null value, so the dialog receives an empty URL rather than null.
		return new AnnouncementDialog(getActivity(),
				(Announcement) getArguments().getSerializable("announcement"),
				getArguments().getString("icon_url", ""), clickListener, actionListener);
	}

	public static class AnnouncementDialogBuilder {

		private String iconUrl;
		private Announcement announcement;
		private AnnouncementActionListener actionListener;
		private View.OnClickListener clickListener;

		private AnnouncementDialogBuilder() {
			// do nothing
		}

		/**
		 * Serializable data goes into the bundle so it outlives re-creation; listeners cannot be
		 * bundled and are set on the instance instead.
		 */
		public AnnouncementDialogFragment build() {
			AnnouncementDialogFragment result = new AnnouncementDialogFragment();

			Bundle arguments = new Bundle();
			arguments.putString("icon_url", iconUrl);
			arguments.putSerializable("announcement", announcement);

			result.setActionListener(actionListener);
			result.setClickListener(clickListener);
			result.setArguments(arguments);

			return result;
		}

		public AnnouncementDialogBuilder setAnnouncement(Announcement announcement) {
			this.announcement = announcement;
			return this;
		}

		/**
		 * Sets the actionListener that is passed on to the dialog.
		 *
		 * @param actionListener actionListener which will be notified on certain actions
		 * @return a reference to AnnouncementDialogBuilder.
		 */
		public AnnouncementDialogBuilder setActionListener(AnnouncementActionListener actionListener) {
			this.actionListener = actionListener;
			return this;
		}

		public AnnouncementDialogBuilder setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}
	}
}

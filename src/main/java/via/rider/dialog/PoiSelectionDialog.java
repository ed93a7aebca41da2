/*
 * Fills a point-of-interest popup with one POI's icon, title, description, optional identifier and
 * optional link. The views and the action button come from PoiSelectionDialog2. It also styles the
 * action button for setting a pickup or a dropoff. The constructor only stores the POI, the
 * selection state and the superclass's callback field. All binding happens in the populateContent
 * override. A valid link opens in GenericWebViewActivity through the host activity's slide
 * transition.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.LocationSelectionState;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.UrlUtils;

public class PoiSelectionDialog extends PoiSelectionDialog2 {

    private static final ViaLogger logger = ViaLogger.getLogger(PoiSelectionDialog.class);

    private PoiEntity poi;
    private LocationSelectionState selectionState;

    public PoiSelectionDialog(@NonNull Activity activity, @NonNull PoiEntity poi, @NonNull LocationSelectionState selectionState,
                              @Nullable PoiSelectionCallback callback) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.poi = poi;
        this.selectionState = selectionState;
        this.callback = callback;
    }

    /**
     * An invalid URL is only logged and nothing opens. An empty link title falls back to the app
     * name for the web view's title. The cast requires the superclass's mActivity to be a
     * ViaRiderActivity.
     */
    private void openLink(String url, String activityTitle, View clicked) {
        if (UrlUtils.isValidUrl(url)) {
            // The extras are added in an instance initializer of an anonymous Intent subclass.
            // Intent has no getContext, so getContext() in that block resolves to the dialog's
            // method.
            Intent intent = new Intent(getContext(), GenericWebViewActivity.class) {
                {
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                    String title = TextUtils.isEmpty(activityTitle) ? getContext().getString(R.string.app_name) : activityTitle;
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title);
                }
            };
            ((ViaRiderActivity) mActivity).startActivitySlide(intent);
        } else {
            logger.error("Couldn't open link, url is invalid: " + url);
        }
    }

    @Override
    public void populateContent() {
        typeIcon.setImageResource(poi.getPoiType().getPopupIconResId());
        // Any exception from tinting is swallowed, and the icon then shows untinted.
        try {
            typeIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.map_button_disabled)));
        } catch (Exception e) {
        }
        titleView.setText(poi.getTitle());
        descriptionView.setText(poi.getDescription());

        // The identifier row and the divider are hidden when the identifier is null, empty or only
        // whitespace, so "  " hides them.
        if (TextUtils.isEmpty(poi.getDetailedIdentifier()) || TextUtils.isEmpty(poi.getDetailedIdentifier().trim())) {
            poiIdView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            poiIdView.setText(poi.getDetailedIdentifier());
        }

        String link = poi.getLinkUrl();
        String linkTitle = poi.getLinkTitle();
        // The link row appears only for a non-empty URL. Its text prefers the link title and falls
        // back to the raw URL.
        if (!TextUtils.isEmpty(link)) {
            if (TextUtils.isEmpty(linkTitle)) {
                linkView.setText(link);
            } else {
                linkView.setText(linkTitle);
            }
            linkView.setOnClickListener((v) -> openLink(link, linkTitle, v));
            linkView.setVisibility(View.VISIBLE);
        }

        // Only PICKUP and DROPOFF restyle the button and divider. Any other state keeps the layout
        // defaults.
        switch (selectionState) {
            case PICKUP:
                actionButton.setText(R.string.set_pickup);
                actionButton.setBackgroundResource(R.drawable.custom_dialog_btn_bg);
                dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        		break;
            case DROPOFF:
                actionButton.setText(R.string.set_dropoff);
                actionButton.setBackgroundResource(R.drawable.custom_dialog_btn_accent_bg);
                dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
        }
    }
}

/*
 * Builds the action row under a concession form from one ConcessionDetails. When the concession's
 * isEnabled flag is true it shows only an edit label; otherwise it shows a send button and a
 * discard label. Each label uses the concession's own button text, or a string resource when that
 * text is empty. Callers reach the three inner views through the getters to attach listeners, and
 * switch state with showEditField and showSendFields. setSendButtonEnabled changes the send
 * button's colours, clickability and spoken description.
 */
package via.rider.components.concession;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.concessions.ConcessionDetails;

public class DynamicConcessionButtonView extends FrameLayout {

    /**
     * Read again by every show method and by the description builder, so label texts are looked up
     * on each call rather than stored.
     */
    private final ConcessionDetails concession;

    public DynamicConcessionButtonView(@NonNull Context context, ConcessionDetails concession) {
        super(context);
        // Must be assigned before initViews, which reads the concession's enabled flag and button
        // texts.
        this.concession = concession;
        initViews();
    }

    /**
     * Produces the spoken label for the send button. It uses the concession's send text or the
     * default resource, and when disabled it puts the disabled phrase in front with a comma. For
     * example, send text "Submit" while disabled gives the disabled phrase, then ",Submit".
     */
    private String buildSendContentDescription(boolean isEnabled) {
        String sendString;
        if (!TextUtils.isEmpty(concession.getSendButton())) {
            sendString = concession.getSendButton();
        } else {
            sendString = getResources().getString(R.string.concession_send_button);
        }

        if (!isEnabled) {
            sendString = getResources().getString(R.string.talkback_setting_button_disabled) + "," + sendString;
        }
        return sendString;
    }

    private void initViews() {
        // Attaches the layout to this view, and must come before every findViewById call in the
        // class.
        inflate(getContext(), R.layout.view_concession_dynamic_input_button, this);
        // A true isEnabled flag selects the edit state and a false one selects the send state.
        if (concession.getIsEnabled()) {
            showEditField();
        } else {
            showSendFields();
        }
    }

    public void showSendFields() {
        // The edit label is hidden first so the two states are never visible together.
        findViewById(R.id.tvEditDynamicConcessionsFields).setVisibility(View.GONE);
        // TextUtils.isEmpty treats null and "" alike, so a missing send text also falls back to
        // the default resource.
        if (!TextUtils.isEmpty(concession.getSendButton())) {
            ((CustomButton) findViewById(R.id.btnSendDynamicConcessionsFields)).setText(concession.getSendButton());
        } else {
            ((CustomButton) findViewById(R.id.btnSendDynamicConcessionsFields)).setText(getResources().getString(R.string.concession_send_button));
        }
        if (!TextUtils.isEmpty(concession.getDiscardButton())) {
            ((CustomTextView) findViewById(R.id.tvDiscardDynamicConcessionsFields)).setText(concession.getDiscardButton());
        } else {
            ((CustomTextView) findViewById(R.id.tvDiscardDynamicConcessionsFields)).setText(getResources().getString(R.string.concession_discard_button));
        }
        // The container and both children are made visible one by one, because showEditField hides
        // each of them separately.
        findViewById(R.id.sendDynamicConcessionsFieldsContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSendDynamicConcessionsFields).setVisibility(View.VISIBLE);
        findViewById(R.id.tvDiscardDynamicConcessionsFields).setVisibility(View.VISIBLE);
    }

    public void showEditField() {
        // The container and its two children are hidden one by one, matching showSendFields.
        findViewById(R.id.sendDynamicConcessionsFieldsContainer).setVisibility(View.GONE);
        findViewById(R.id.btnSendDynamicConcessionsFields).setVisibility(View.GONE);
        findViewById(R.id.tvDiscardDynamicConcessionsFields).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(concession.getEditButton())) {
            ((CustomTextView) findViewById(R.id.tvEditDynamicConcessionsFields)).setText(concession.getEditButton());
        } else {
            ((CustomTextView) findViewById(R.id.tvEditDynamicConcessionsFields)).setText(getResources().getString(R.string.concession_edit_details_button));
        }
        findViewById(R.id.tvEditDynamicConcessionsFields).setVisibility(View.VISIBLE);
    }

    public View getDiscardButton() {
        return findViewById(R.id.tvDiscardDynamicConcessionsFields);
    }

    public View getEditButton() {
        return findViewById(R.id.tvEditDynamicConcessionsFields);
    }

    public View getSendButton() {
        return findViewById(R.id.btnSendDynamicConcessionsFields);
    }

    /**
     * Only colours and clickability change here; the view's enabled state is left as it was.
     * Android's setOnClickListener makes a view clickable again, so attaching a listener after a
     * false call undoes the disabled state.
     */
    public void setSendButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            findViewById(R.id.btnSendDynamicConcessionsFields).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            ((CustomButton) findViewById(R.id.btnSendDynamicConcessionsFields)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            findViewById(R.id.btnSendDynamicConcessionsFields).setClickable(true);
        } else {
            findViewById(R.id.btnSendDynamicConcessionsFields).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.concession_light_grey));
            ((CustomButton) findViewById(R.id.btnSendDynamicConcessionsFields)).setTextColor(ContextCompat.getColor(getContext(), R.color.concession_grey));
            findViewById(R.id.btnSendDynamicConcessionsFields).setClickable(false);
        }

        // The description is rebuilt in both branches so screen readers follow the visual state.
        findViewById(R.id.btnSendDynamicConcessionsFields).setContentDescription(buildSendContentDescription(isEnabled));
    }
}

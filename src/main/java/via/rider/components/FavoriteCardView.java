/*
 * Draws one saved-place card whose look comes from three fields: state (0 empty, 1 set), viewType
 * (0 default, 1 work, 2 home) and stateMachineEnabled, which selects a second icon set. Every
 * setter stores its value and calls refreshViews. refreshViews rebuilds colors, icon, background,
 * texts, delete button and scale type from scratch, so setters may run in any order and the last
 * refresh decides what shows. The static map image is loaded separately with Glide, and
 * refreshViews does not touch it.
 */
package via.rider.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.util.RtlAwareResolver;
import via.rider.util.StaticMapUtils;

public class FavoriteCardView extends LinearLayout {

    private View leftLine;
    private ImageView iconView;
    private CustomTextView addressView;
    private CustomTextView nameView;
    private RelativeLayout containerLayout;
    private AppCompatImageButton favoriteDeleteButton;
    private ImageView mapImage;
    private ImageView backgroundView;

    private String addressText;
    private String nameText;
    /**
     * 0 means empty and 1 means set. Any other value is treated as set for icons, backgrounds and
     * the delete button, but the color step is skipped.
     */
    private int state;
    /**
     * 0 is default, 1 is work and 2 is home; any other value changes no icon or background.
     */
    private int viewType;
    private boolean stateMachineEnabled = false;

    public FavoriteCardView(Context context) {
        super(context);
        // State and viewType both start at 0, so the first refresh draws an empty default card.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.favorite_card, this, true);

        iconView = contentView.findViewById(R.id.favorite_icon);
        favoriteDeleteButton = contentView.findViewById(R.id.favorite_delete);
        addressView = contentView.findViewById(R.id.favorite_address);
        nameView = contentView.findViewById(R.id.favorite_name);
        containerLayout = contentView.findViewById(R.id.favorite_item_container);
        mapImage = contentView.findViewById(R.id.fav_map_static_img);
        backgroundView = contentView.findViewById(R.id.ivFavBackground);
        // Looked up on this view rather than on contentView. Because the layout was inflated into
        // this view, both find the same child.
        leftLine = findViewById(R.id.leftLine);

        refreshViews();
    }

    private void refreshViews() {

        switch (state) {
            // An empty card gets the disabled name color and a disabled left line.
            case 0: // empty
                addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_address_color));
                nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_name_disabled_color));
                leftLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.favorites_disabled_color));
                break;

            case 1: // set
                addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_address_color));
                nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.favorites_name_color));
                leftLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.favorites_name_color));
                break;
        }

        switch (viewType) {
            case 0: // default
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        stateMachineEnabled ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_default, null));
                backgroundView.setImageResource(R.drawable.ic_fav_default_bg);
                break;

            case 1: // work
                // Example: work with state 0 and stateMachineEnabled false gives
                // ic_fav_work_disabled; work with state 1 and stateMachineEnabled true gives
                // ic_pickup_fav_work.
                int resourceId = state == 0 ? stateMachineEnabled ? R.drawable.ic_disabled_fav_work : R.drawable.ic_fav_work_disabled :
                                                stateMachineEnabled ? R.drawable.ic_pickup_fav_work : R.drawable.ic_fav_work;

                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceId, null));
                // Work and home cards overwrite nameText on every refresh, so a name passed to
                // setName is replaced for these types. An empty card also replaces addressText
                // with a hint.
                nameText = getResources().getString(R.string.favorites_work_address);
                if (state == 0) {
                    nameText = getResources().getString(R.string.favorites_set_work_address);
                    addressText = getResources().getString(R.string.favorites_add_work_address_hint);
                }

                backgroundView.setImageResource(state == 0 ? R.drawable.ic_fav_work_empty_bg : R.drawable.ic_fav_work_bg);
                break;

            case 2: // home
                int homeResourceId = state == 0 ?
                        stateMachineEnabled ? R.drawable.ic_disabled_fav_home : R.drawable.ic_fav_home_disabled :
                        stateMachineEnabled ? R.drawable.ic_pickup_fav_home : R.drawable.ic_fav_home;

                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), homeResourceId, null));
                nameText = getResources().getString(R.string.favorites_home_address);
                if (state == 0) {
                    nameText = getResources().getString(R.string.favorites_set_home_address);
                    addressText = getResources().getString(R.string.favorites_add_home_address_hint);
                }

                backgroundView.setImageResource(state == 0 ? R.drawable.ic_fav_home_empty_bg : R.drawable.ic_fav_home_bg);
                break;
        }

        // An empty card has nothing to delete, so the button is hidden.
        favoriteDeleteButton.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        // The TalkBack label embeds nameText as it was worked out just above.
        favoriteDeleteButton.setContentDescription(String.format(getContext().getString(R.string.talkback_delete_favorite), nameText));
        nameView.setText(nameText);
        addressView.setText(addressText);

        // set rtl dependent scale types
        backgroundView.setScaleType(RtlAwareResolver.resolveByRtl(getContext(), new RtlAwareResolver.RtlChoice<ImageView.ScaleType>() {
            @Override
            public ImageView.ScaleType getLtrValue() {
                return ImageView.ScaleType.FIT_END;
            }

            @Override
            public ImageView.ScaleType getRtlValue() {
                return ImageView.ScaleType.FIT_START;
            }
        }));
    }

    /**
     * Loads the static map into the favorite item using Glide
     */
    public void loadStaticMap(Context context, double latitude, double longitude) {
        // The passed context is used only to build the URL. Glide is bound to the application, so
        // the load is not tied to an activity.
        String url = StaticMapUtils.getStaticMapUrl(context, latitude, longitude);

        Glide.with(ViaRiderApplication.getInstance())
                .load(url)
                .centerCrop().dontAnimate()
                .into(mapImage);
    }

    public void setAddress(String address) {
        addressText = address;
        refreshViews();
    }

    public void setName(String name) {
        nameText = name;
        refreshViews();
    }

    public void setOnDeleteClickListener(OnClickListener clickListener) {
        favoriteDeleteButton.setOnClickListener(clickListener);
    }

    public void setOnEditClickListener(OnClickListener clickListener) {
        containerLayout.setOnClickListener(clickListener);
    }

    public void setState(int state) {
        this.state = state;
        refreshViews();
    }

    public void setStateMachineEnabled(boolean stateMachineEnabled) {
        this.stateMachineEnabled = stateMachineEnabled;
        refreshViews();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        refreshViews();
    }
}

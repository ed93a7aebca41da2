/*
 * Shows one tip choice, built from an inflated layout. A square clickable area holds the main
 * text, the secondary text and a progress bar, with spacers on the left and right whose widths set
 * the gap to neighbouring options. Selection is kept in the clickable area's selected flag, so its
 * background can react to selection. The custom-tip, expanded and position flags are only stored
 * here for callers and do not change the layout.
 */
package via.rider.components.tipping;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;

import hall.georgia.R;

import via.rider.components.CustomTextView;

public class TippingOptionItem extends RelativeLayout {
    private LinearLayout optionContainer;
    private RelativeLayout clickableArea;
    private CustomTextView mainText;
    private CustomTextView secondaryText;
    private ProgressBar progressBar;
    private Space leftSpace;
    private Space rightSpace;
    /**
     * Custom tip amount as an integer that is shown divided by 100; null until it is set.
     */
    private Integer customTipValue;
    private boolean viewExpanded = false;
    private boolean isCustomTip = false;
    /**
     * Integer.MIN_VALUE means no list position has been assigned yet.
     */
    private int position = Integer.MIN_VALUE;

    public TippingOptionItem(@NonNull Context context) {
        super(context);
        initViews(context,null, 0, 0);
    }

    /**
     * Only the one-argument constructor calls this, with no attributes, and the attribute and
     * style arguments are never read. The child views are looked up by id in the inflated layout.
     */
    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs,int defStyleAttr, int defStyleRes) {
        inflate(getContext(), R.layout.tipping_option_item, this);
        optionContainer = findViewById(R.id.llTippingOptionItem);
        leftSpace = findViewById(R.id.tippingLeftSpace);
        rightSpace = findViewById(R.id.tippingRightSpace);
        clickableArea = findViewById(R.id.rlTippingClickableArea);
        mainText = findViewById(R.id.tvTippingOptionMainText);
        secondaryText = findViewById(R.id.tvTippingOptionSecondatyText);
        progressBar = findViewById(R.id.pbTippingOptionProgress);
    }

    public boolean isCustomTip()
    {
        return isCustomTip;
    }

    public boolean isOptionSelected()
    {
        // Selection is read from the clickable area, the same view setOptionSelected writes to.
        return clickableArea.isSelected();
    }

    public boolean isViewExpanded()
    {
        return viewExpanded;
    }

    /**
     * stores the custom tip value and shows it as the secondary text
     * @param newTipValue new tip value
     */
    public void setCustomTipValue(Integer newTipValue, String currencyLabel)
    {
        customTipValue = newTipValue;
        // A null value is shown as 0. Otherwise the integer is divided by 100, so 250 is formatted
        // as 2.5 with the currency label through custom_tip_value_format.
        setSecondaryText(getResources().getString(R.string.custom_tip_value_format, currencyLabel, customTipValue != null ? customTipValue / 100d : 0));
    }

    /**
     * return the actual custom tip currency amount
     */
    public Integer getCustomTipValue()
    {
        return  customTipValue;
    }

    /**
     * return the left space size
     */
    public int getLeftSpace()
    {
        // Returns the width stored in the layout params, which is what setLeftSpaceWidth writes;
        // it is not a measured width.
        return leftSpace.getLayoutParams().width;
    }

    /**
     * return the position of the option within the options list
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * return the right space size
     */
    public int getRightSpace()
    {
        return rightSpace.getLayoutParams().width;
    }

    public String getSecondaryText()
    {
        return secondaryText.getText().toString();
    }

    /**
     * return the option size
     */
    public int getSize()
    {
        // Reads the clickable area's params width, which setSize keeps equal to its height.
        return clickableArea.getLayoutParams().width;
    }

    public void setIsCustomTip(boolean isCustomTip)
    {
        this.isCustomTip = isCustomTip;
    }

    public void setLeftSpaceWidth(int newValue)
    {
        // The layout params are changed in place, so requestLayout is needed before the new width
        // takes effect.
        leftSpace.getLayoutParams().width = newValue;
        leftSpace.requestLayout();
    }

    public void setMainText(@NonNull String text)
    {
        mainText.setText(text);
    }

    public void setMainTextColor(@NonNull ColorStateList textColorStateList)
    {
        mainText.setTextColor(textColorStateList);
    }

    public void setOptionBackground(@DrawableRes int resId)
    {
        clickableArea.setBackgroundResource(resId);
    }

    public void setOptionSelected(boolean selected)
    {
        clickableArea.setSelected(selected);
    }

    public void setPosition(int newPos)
    {
        position = newPos;
    }

    public void setProgressBarVisibility(int visibility)
    {
        progressBar.setVisibility(visibility);
    }

    public void setRightSpaceWidth(int newValue)
    {
        rightSpace.getLayoutParams().width = newValue;
        rightSpace.requestLayout();
    }

    public void setSecondaryText(@NonNull String text)
    {
        secondaryText.setText(text);
    }

    public void setSecondaryTextColor(@NonNull ColorStateList textColorStateList)
    {
        secondaryText.setTextColor(textColorStateList);
    }

    public void setSecondaryTippingVisibility(int visibility)
    {
        secondaryText.setVisibility(visibility);
    }

    /**
     * set the option size
     */
    public void setSize(int newSize)
    {
        // Applies one value to the height of this item, the container, the clickable area and both
        // spacers, and to the clickable area's width, so the option stays square. Spacer widths
        // are not touched. Each changed view requests a layout so the new params are used.
        getLayoutParams().height = newSize;
        optionContainer.getLayoutParams().height = newSize;
        clickableArea.getLayoutParams().width = newSize;
        clickableArea.getLayoutParams().height = newSize;
        leftSpace.getLayoutParams().height = newSize;
        rightSpace.getLayoutParams().height = newSize;
        optionContainer.requestLayout();
        clickableArea.requestLayout();
        leftSpace.requestLayout();
        rightSpace.requestLayout();
        requestLayout();
    }

    public void setViewExpanded(boolean expanded)
    {
       viewExpanded = expanded;
    }
}

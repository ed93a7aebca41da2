/*
 * Data binding adapters that push bound values into views. Most of them skip a null view, and
 * several also skip null values. List adapters act only when the RecyclerView's adapter has the
 * expected type. The map-marker progress adapter chooses between a Lottie animation and a plain
 * ProgressBar at run time. bindAnimatedVisibility is an instance method, which is why
 * AppBindingComponent hands data binding an instance of this class.
 */
package via.rider.binding;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.binding2.ItemBinder;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.util.ViewVisibilityUtils;

/**
 * A class that contains all view related bindings
 */

public class ViewBindingAdapters {

    @BindingAdapter("requestFocus")
    public static void bindRequestFocus(View view, boolean isRequested) {
        // Acts only on true; binding false leaves focus and keyboard as they are.
        if (view != null && isRequested) {
            view.requestFocus();
            if (view instanceof EditText) {
                KeyboardUtils.forceShowKeyboard(((EditText) view), view.getContext());
            }
        }
    }

    @BindingAdapter("android:src")
    public static void bindImageSrc(ImageView imageView, @DrawableRes int drawableResId) {
        imageView.setImageResource(drawableResId);
    }

    @BindingAdapter("inputText")
    public static void bindInputText(EditText editText, String inputText) {
        if (editText != null) {
            // Text is set only when it differs. Setting identical text would still fire text
            // watchers and reset the cursor, which can loop with two-way binding.
            if (!editText.getText().toString().equals(inputText)) {
                editText.setText(inputText);
            }

            if (!TextUtils.isEmpty(inputText)) {
                // Puts the cursor at the end of the text, so for "abc" the selection is 3. Empty
                // or null text skips this step.
                editText.setSelection(inputText.length());
            }
        }
    }

    @BindingAdapter("badgeVisibility")
    public static void bindBadgeVisibility(ToolbarViewNew toolbarView, int visibility) {
        if (toolbarView != null) {
            toolbarView.setToolbarBadgeVisibility(visibility);
        }
    }

    @BindingAdapter("recentExpenseCode")
    public static void bindRecentExpenseCode(
            ExpenseCodeMandatoryViewNew mandatoryView,
            RecentExpenseCode recentObj) {
        if (mandatoryView != null && recentObj != null) {
            mandatoryView.setRecentExpenseCode(recentObj);
        }
    }

    @SuppressWarnings("unchecked")
    @BindingAdapter({"recyclerViewItems"})
    public static <T> void bindRecyclerViewItems(@Nullable RecyclerView recyclerView, List<T> items) {
        // Other adapter types are ignored. Binding is posted to the view's queue, so it runs after
        // the current binding pass.
        if (recyclerView != null && recyclerView.getAdapter() instanceof ItemBinder) {
            // Bind the items from the view's message queue
            recyclerView.post(() -> ((ItemBinder) recyclerView.getAdapter()).bind(items, recyclerView));
        }
    }

    @BindingAdapter({"recyclerViewPagedList"})
    @SuppressWarnings("unchecked")
    public static <T> void bindRecyclerViewPagedList(@Nullable RecyclerView recyclerView,
                                                     @Nullable LiveData<PagedList<T>> items) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof PagedListAdapter) {
            if (items != null) {
                // Requires the RecyclerView's context to be a LifecycleOwner, so the observer
                // stops with that owner's lifecycle. Each emitted page list is handed to the
                // adapter's submitList.
                items.observe((LifecycleOwner) recyclerView.getContext(), (PagedList<T> itemPagedList) -> {
                    PagedListAdapter<T, ?> adapter =
                            (PagedListAdapter<T, ?>) recyclerView.getAdapter();
                    adapter.submitList(itemPagedList);
                });
            }
        }
    }

    @BindingAdapter("schedulerButtonVisibility")
    public static void bindSchedulerButtonVisibility(ProposalProfilePaymentView profilePaymentSummaryView,
                                                     int visibility) {
        if (profilePaymentSummaryView != null) {
            // Only VISIBLE shows the button; INVISIBLE and GONE both hide it.
            profilePaymentSummaryView.setSchedulerButtonVisible(visibility == View.VISIBLE);
        }
    }

    @BindingAdapter("textFont")
    public static void bindTextFont(CustomTextView textView, String typeFace) {
        if (textView != null) {
            textView.applyFont(typeFace);
        }
    }

    @BindingAdapter("mapMarkerProgressAnimationVisibility")
    public static void bindMapMarkerProgressVisibility(RelativeLayout mapMarkerProgressLayout, int visibility) {
        if (mapMarkerProgressLayout != null) {
            mapMarkerProgressLayout.setVisibility(visibility);

            LottieAnimationView lottieAnimationView = null;
            ProgressBar pbProgressBar = null;
            // Scans direct children only; if several children share a type, the last one found is
            // used.
            if (mapMarkerProgressLayout.getChildCount() > 0) {
                for (int i = 0; i < mapMarkerProgressLayout.getChildCount(); i++) {
                    View view = mapMarkerProgressLayout.getChildAt(i);

                    if (view instanceof LottieAnimationView) {
                        lottieAnimationView = (LottieAnimationView) view;
                    } else if (view instanceof ProgressBar) {
                        pbProgressBar = (ProgressBar) view;
                    }
                }
            }

            // Lottie is preferred when the asset exists and a Lottie child is present. Otherwise
            // the ProgressBar is used, and if neither is found only the layout's own visibility
            // changes.
            if (assetExists("lottie_loader_black.json") && lottieAnimationView != null) {

                lottieAnimationView.setAnimation("lottie_loader_black.json");
                lottieAnimationView.setVisibility(visibility);

                if (visibility == View.VISIBLE) {
                    lottieAnimationView.playAnimation();
                } else {
                    lottieAnimationView.cancelAnimation();
                }

            } else if (pbProgressBar != null) {


                pbProgressBar.setVisibility(visibility);
            }


        }
    }

    /**
     * Checks only the root of the app's assets; an IOException while listing counts as missing.
     */
    private static boolean assetExists(String fileName) {
        boolean fileExists = false;
        try {
            String[] list = ViaRiderApplication.getInstance2().getResources().getAssets().list("");
            if (list != null) {
                List<String> assets = Arrays.asList(list);
                fileExists = assets.contains(fileName);
            }
        } catch (IOException e) {
            // do nothing
        }
        return fileExists;
    }

    /**
     * Not static, so data binding calls it through the instance from the binding component.
     */
    @BindingAdapter("animatedVisibility")
    public void bindAnimatedVisibility(View view, AnimatedVisibility animatedVisibility) {
        ViewVisibilityUtils.applyVisibility(view, animatedVisibility);
    }

}

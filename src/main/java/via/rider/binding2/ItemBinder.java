package via.rider.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Binds a list of items to a view.
 */
public interface ItemBinder<T> {

    /**
     * Binds the given items to the given view.
     *
     * @param elements The items to bind, may be null.
     * @param holder   The view the items are bound to.
     */
    void bind(@Nullable List<T> elements, @NonNull View holder);
}

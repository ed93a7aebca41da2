package app.viewmodel;

/**
 * Marks states that are shown only through data binding (dialogs and overlays over the screen of
 * the state before them), so views that draw the underlying screen leave it as it is.
 */
public interface DataBindingState {
}

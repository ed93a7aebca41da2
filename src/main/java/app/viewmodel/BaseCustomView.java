package app.viewmodel;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.viewmodel.animation.TransitionAnimation;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.State;

/**
 * Base of the custom views driven by a {@link BaseViewModel}. The view inflates its data-binding
 * layout, is given its view model in a live data (the "viewModel" binding attribute), and follows
 * it: on every change of the view model's state it runs the transition animation between the two
 * states, if any, and calls {@link #onViewModelChanged(BaseViewModel)}.
 *
 * @param <Binding> the binding of the view's layout
 * @param <VM> the view model of the view
 */
public abstract class BaseCustomView<Binding extends ViewDataBinding, VM extends BaseViewModel>
        extends FrameLayout implements DimensionsProvider {

    private final Binding mBinding;
    private MutableLiveData<VM> mViewModelLiveData;
    private VM mBoundViewModel;
    private State mLastState;

    /** Display size in pixels, taken when the view is created; subclasses measure against it. */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Held in a field so that setViewModel removes the same observer instance it registered; a
     * fresh method reference would not match it.
     */
    private final Observer<VM> mViewModelObserver = this::onViewModelValue;

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set before inflating and before initViews, so both can read the screen size. initViews
        // runs from this constructor, before a subclass's own field initializers.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The layout is attached to this view, so its root becomes a child of this FrameLayout.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResourceId(), this, true);
        initViews();
    }

    /**
     * Unwraps ContextWrapper layers until it finds a LifecycleOwner, such as an activity. Gives
     * null when the chain ends without one.
     */
    private static LifecycleOwner findLifecycleOwner(Context context) {
        while (context != null) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * @return the data-binding layout of the view
     */
    protected abstract int getLayoutResourceId();

    /**
     * Hands the view model live data to the binding.
     */
    protected abstract void observeViewModel(MutableLiveData<VM> viewModel);

    /**
     * Called once the layout is inflated.
     */
    protected void initViews() {
    }

    public Binding getBinding() {
        return mBinding;
    }

    public MutableLiveData<VM> getViewModelLiveData() {
        return mViewModelLiveData;
    }

    public VM getViewModel() {
        return mViewModelLiveData != null ? mViewModelLiveData.getValue() : null;
    }

    /**
     * Binds the view to the view model in the live data and follows it.
     */
    public void setViewModel(MutableLiveData<VM> viewModel) {
        // The same live data, or null twice, changes nothing, so the observer and the binding are
        // not set up a second time.
        if (mViewModelLiveData == viewModel) {
            return;
        }
        if (mViewModelLiveData != null) {
            mViewModelLiveData.removeObserver(mViewModelObserver);
        }
        mViewModelLiveData = viewModel;
        // Also called with null, so implementations must accept a null live data.
        observeViewModel(viewModel);
        // A detached view waits for onAttachedToWindow. LiveData only accepts observers on the
        // main thread.
        if (viewModel != null && isAttachedToWindow()) {
            followViewModel();
        }
    }

    /**
     * The view and its binding follow the view model from when the view is in the window: a view
     * that hands the view model on to its children (after this class's setViewModel) has them
     * bound first, and a view not shown yet binds nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        followViewModel();
    }

    private void followViewModel() {
        if (mViewModelLiveData == null) {
            return;
        }
        LifecycleOwner lifecycleOwner = findLifecycleOwner(getContext());
        if (mBinding != null && lifecycleOwner != null) {
            mBinding.setLifecycleOwner(lifecycleOwner);
        }
        // With an owner, delivery stops once the owner is destroyed. Without one, the observer
        // stays until setViewModel swaps the live data. On re-attach the same observer is observed
        // again with the same owner, and LiveData ignores that.
        if (lifecycleOwner != null) {
            mViewModelLiveData.observe(lifecycleOwner, mViewModelObserver);
        } else {
            mViewModelLiveData.observeForever(mViewModelObserver);
        }
    }

    private void onViewModelValue(VM viewModel) {
        if (viewModel == null) {
            return;
        }
        // Registered on every value. The view model keeps each live data only once and sets it
        // again on state changes, which brings control back here.
        viewModel.bindLiveData(mViewModelLiveData);
        // A new view model sets the baseline state without animating. The same instance coming
        // back means its state may have changed. States are compared by reference.
        if (viewModel != mBoundViewModel) {
            mBoundViewModel = viewModel;
            mLastState = viewModel.getCurrentState();
            onViewModelAttached(viewModel);
            onViewModelBound(viewModel);
        } else if (mLastState != viewModel.getCurrentState()) {
            TransitionAnimation transitionAnimation = getTransitionAnimation(mLastState, viewModel.getCurrentState());
            // Updated before the animation starts, so a notification raised during start does not
            // run the same transition again.
            mLastState = viewModel.getCurrentState();
            if (transitionAnimation != null) {
                transitionAnimation.start(this);
            }
        }
        // Runs for every non-null value, even when the state is unchanged, as after
        // notifyStateListeners.
        onViewModelChanged(viewModel);
    }

    /**
     * Called when a view model is first given to the view.
     */
    public void onViewModelAttached(VM viewModel) {
    }

    /**
     * Called when a view model is first given to the view, after
     * {@link #onViewModelAttached(BaseViewModel)}.
     */
    public void onViewModelBound(VM viewModel) {
    }

    /**
     * Called when the view model is given to the view and on each change of its state.
     */
    public void onViewModelChanged(VM viewModel) {
    }

    /**
     * @return the animation to run when the state changes from one state to the other, or null
     */
    public TransitionAnimation getTransitionAnimation(State from, State to) {
        return null;
    }
}

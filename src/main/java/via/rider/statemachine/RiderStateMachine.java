/*
 * Builds the rider app's single state machine. The private constructor hands the base class
 * MapLoadingState as the starting state, an IdleStatePayload wrapping a fresh CorePayload, and
 * logging middleware tagged with the application's package name, then calls configure. configure
 * registers the event handlers, mParticle analytics with automatic state and event handlers,
 * error-level default analytics, the Jackson-based state serializer and the app-wide data binding
 * component. getInstance is the only way to obtain the machine.
 */
package via.rider.statemachine;

import androidx.databinding.DataBindingUtil;

import java.util.Arrays;

import app.viewmodel.ViewModelStateMachine;

import via.rider.ViaRiderApplication;
import via.rider.binding.AppBindingComponent;
import via.rider.statemachine.eventhandlers.AcceptedStateEventHandler;
import via.rider.statemachine.eventhandlers.BoardedStateEventHandler;
import via.rider.statemachine.eventhandlers.IdleEventHandler;
import via.rider.statemachine.eventhandlers.PrescheduleErrorEventHandler2;
import via.rider.statemachine.eventhandlers.ProposalDeeplinkEventHandler;
import via.rider.statemachine.eventhandlers.ProposalErrorEventHandler2;
import via.rider.statemachine.eventhandlers.ProposalEventHandler2;
import via.rider.statemachine.eventhandlers.ProposalEventHandler3;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.serialization.RiderStateSerializer;
import via.rider.statemachine.analytics.ErrorAnalyticsLogConfig;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.tracking.MParticleTracker;
import via.rider.util.LoggerAdapter;
import via.statemachine.analytics.AutoEventAnalyticsHandler;
import via.statemachine.analytics.AutoStateAnalyticsHandler;
import via.statemachine.analytics.DefaultAnalyticsLevel;
import via.statemachine.logging.LoggingMiddleware;

public class RiderStateMachine extends ViewModelStateMachine {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static RiderStateMachine instance;

    private RiderStateMachine() {
        super(MapLoadingState.class,
                new IdleStatePayload(new CorePayload()),
                new LoggingMiddleware(
                        new LoggerAdapter(),
                        ViaRiderApplication.class.getPackage().getName()));
        // Runs after the base constructor, so each handler and tracker is given a machine whose
        // initial state, payload and middleware are already set.
        configure();
    }

    public static RiderStateMachine getInstance() {
        if (null == instance)
            instance = new RiderStateMachine();
        return instance;
    }

    private void configure() {
        // Every handler is built with this machine, and the list fixes the order in which they are
        // registered.
        addEventHandlers(Arrays.asList(
                new IdleEventHandler(this),
                new ProposalEventHandler3(this),
                new ProposalErrorEventHandler2(this),
                new ProposalEventHandler2(this),
                new PrescheduleErrorEventHandler2(this),
                new AcceptedStateEventHandler(this),
                new BoardedStateEventHandler(this),
                new ProposalDeeplinkEventHandler(this)));

        setAnalyticsTracker(
                MParticleTracker.getInstance(),
                new AutoStateAnalyticsHandler(),
                new AutoEventAnalyticsHandler());

        // Only the ERRORS level is enabled, and its log config is given the application's package
        // name.
        enableDefaultAnalytics(DefaultAnalyticsLevel.ERRORS,
                new ErrorAnalyticsLogConfig(ViaRiderApplication.class.getPackage().getName()));

        setStateSerializer(new RiderStateSerializer());

        // set default binding component
        DataBindingUtil.setDefaultComponent(new AppBindingComponent());
    }
}

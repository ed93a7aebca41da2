/*
 * Wraps an arbitrary event name and string map as an analytics event, letting the map choose the
 * event type.
 */
package via.rider.tracking.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.tracking.BaseAnalyticsLog;

public class GenericEventLog extends BaseAnalyticsLog {

    String name;
    String eventType = MParticle.EventType.Other.toString();

    public GenericEventLog(@NonNull String eventName, @Nullable Map<String, String> extras) {
        this.name = eventName;

        // The "eventType" entry is removed from the caller's own map, so the caller sees that
        // change and the entry never reaches the parameters; without it the type stays Other.
        if(extras != null && extras.containsKey("eventType")){
            eventType = extras.get("eventType");
            extras.remove("eventType");
        }

        if (extras != null) {
            getParameters().putAll(extras);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return eventType;
    }
}

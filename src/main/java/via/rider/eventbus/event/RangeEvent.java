package via.rider.eventbus.event;

import androidx.annotation.Nullable;

/**
 * broadcasting an updated min and max value, either of which may be null
 */
public class RangeEvent {
    /**
     * Boxed, so either bound may be null, meaning that bound is absent.
     */
    private Integer minValue;
    private Integer maxValue;

    /**
     * Nothing checks that minValue is at most maxValue.
     */
    public RangeEvent(@Nullable Integer minValue,@Nullable Integer maxValue) {
        this.minValue =minValue;
        this.maxValue =maxValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public Integer getMinValue() {
        return minValue;
    }
}

package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Wheelchair-accessible-vehicle (WAV) state of the rider: whether WAV rides are on and the title of the option.
 */
public class WavInfo implements Serializable {

    private final boolean isWav;
    private final String wavTitle;

    /**
     * A missing "is_wav" key reads as false, so WAV rides stay off unless the server sends true.
     */
    @JsonCreator
    public WavInfo(@JsonProperty("is_wav") boolean isWav,
                   @JsonProperty("wav_title") String wavTitle) {
        this.isWav = isWav;
        this.wavTitle = wavTitle;
    }

    /**
     * Named explicitly because Jackson would otherwise take the key "wav" from this is-getter.
     */
    @JsonProperty("is_wav")
    public boolean isWav() {
        return isWav;
    }

    @JsonProperty("wav_title")
    public String getWavTitle() {
        return wavTitle;
    }
}

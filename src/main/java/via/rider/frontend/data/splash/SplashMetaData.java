package via.rider.frontend.data.splash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The splash screen setup that comes with the rider configuration. The app only stores it; no
 * field of it is read, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashMetaData implements Serializable {
}

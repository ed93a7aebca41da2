package via.rider.frontend.model.splash;

import java.io.Serializable;

public class SplashMetaData implements Serializable {
}
// SKELETON

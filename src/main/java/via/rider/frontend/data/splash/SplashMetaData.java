package via.rider.frontend.data.splash;

import java.io.Serializable;

public class SplashMetaData implements Serializable {
}
// SKELETON

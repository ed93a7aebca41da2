package via.rider.frontend.request.google;

import java.io.Serializable;

public class GoogleRequestBase implements Serializable {
}
// SKELETON

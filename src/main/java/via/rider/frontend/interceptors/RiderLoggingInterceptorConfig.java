package via.rider.frontend.interceptors;

import java.io.Serializable;

public class RiderLoggingInterceptorConfig implements Serializable {
}
// SKELETON

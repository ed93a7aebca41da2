package via.rider.frontend.security;

import java.io.Serializable;

public class RequestIdGenerator implements Serializable {
}
// SKELETON

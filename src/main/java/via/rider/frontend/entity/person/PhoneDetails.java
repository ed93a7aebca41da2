package via.rider.frontend.entity.person;

import java.io.Serializable;

public class PhoneDetails implements Serializable {
}
// SKELETON

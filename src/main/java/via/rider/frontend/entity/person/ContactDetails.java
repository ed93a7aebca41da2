package via.rider.frontend.entity.person;

import java.io.Serializable;

public class ContactDetails implements Serializable {
}
// SKELETON

package via.rider.frontend.entity.person;

import java.io.Serializable;

public class PersonName implements Serializable {
}
// SKELETON

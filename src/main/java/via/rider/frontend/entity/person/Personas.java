package via.rider.frontend.entity.person;

import java.io.Serializable;

public class Personas implements Serializable {
}
// SKELETON

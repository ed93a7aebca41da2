package via.rider.frontend.entity.google;

import java.io.Serializable;

public class AddressComponent implements Serializable {
}
// SKELETON

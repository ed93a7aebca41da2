package via.rider.frontend.entity.rider.dynamicmenu;

import java.io.Serializable;

public class MenuItem implements Serializable {
}
// SKELETON

package via.rider.frontend.entity.rider.dynamicmenu;

import java.io.Serializable;

public class MenuMetadata implements Serializable {
}
// SKELETON

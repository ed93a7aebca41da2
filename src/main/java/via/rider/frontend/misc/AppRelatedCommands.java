package via.rider.frontend.misc;

import java.io.Serializable;

public class AppRelatedCommands implements Serializable {
}
// SKELETON

package via.rider.frontend.entity.ride;

import java.io.Serializable;

public class SuggestionItem implements Serializable {
}
// SKELETON

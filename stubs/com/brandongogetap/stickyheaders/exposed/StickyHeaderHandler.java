// Stand-in for sticky-headers (com.brandongogetap.stickyheaders), which no reachable registry serves. Lists lay out as plain vertical lists; headers scroll with them.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}

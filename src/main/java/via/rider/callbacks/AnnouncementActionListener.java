/*
 * Reports which AnnouncementButtonAction an announcement button triggered.
 */
package via.rider.callbacks;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public interface AnnouncementActionListener {
    void onAnnouncementAction(AnnouncementButtonAction action);
}

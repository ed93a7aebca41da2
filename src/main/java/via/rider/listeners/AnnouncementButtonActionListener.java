package via.rider.listeners;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Told the action of the announcement button the rider tapped.
 */
public interface AnnouncementButtonActionListener {

    void onAction(AnnouncementButtonAction action);
}

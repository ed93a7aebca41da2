/*
 * Holds one entry of a support list as an immutable value. Each constructor fills one of the three
 * payload fields and sets the other two to null, so a reader tells the kind of row by which getter
 * returns non-null. Only the support-action form takes an enabled flag from the caller; the
 * contact and legal forms are enabled.
 */
package via.rider.model.support;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportLegalSection;

/**
 * One row of the support center list: a support action, a way to contact support, or a legal
 * section. Exactly one of the three is set.
 */
public class SupportListItem {

    /**
     * Caller-chosen only for support-action rows; the other two constructors fix it at true.
     */
    private final boolean enabled;
    private final SupportAction supportAction;
    private final ContactSupportItem contactSupportItem;
    private final ContactSupportLegalSection legalSection;

    public SupportListItem(boolean enabled, SupportAction supportAction) {
        this.enabled = enabled;
        this.supportAction = supportAction;
        // The unused payloads are assigned null explicitly because every final field must be set
        // in each constructor.
        this.contactSupportItem = null;
        this.legalSection = null;
    }

    public SupportListItem(ContactSupportItem contactSupportItem) {
        this.enabled = true;
        this.supportAction = null;
        this.contactSupportItem = contactSupportItem;
        this.legalSection = null;
    }

    public SupportListItem(ContactSupportLegalSection legalSection) {
        this.enabled = true;
        this.supportAction = null;
        this.contactSupportItem = null;
        this.legalSection = legalSection;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SupportAction getSupportAction() {
        return supportAction;
    }

    public ContactSupportItem getContactSupportItem() {
        return contactSupportItem;
    }

    public ContactSupportLegalSection getLegalSection() {
        return legalSection;
    }
}

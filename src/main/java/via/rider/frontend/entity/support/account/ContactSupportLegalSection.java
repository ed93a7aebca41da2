package via.rider.frontend.entity.support.account;

import java.io.Serializable;

public class ContactSupportLegalSection implements Serializable {
}
// SKELETON

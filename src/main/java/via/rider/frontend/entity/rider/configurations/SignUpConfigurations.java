package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;

public class SignUpConfigurations implements Serializable {
}
// SKELETON

package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Login settings. Read from the platform configuration; Jackson sets the fields.
 */
public class Login implements Serializable {
}

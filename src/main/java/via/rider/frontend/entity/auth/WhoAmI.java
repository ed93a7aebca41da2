/*
 * Immutable JSON value for the caller's identity. Jackson builds it through the annotated
 * constructor and writes it back through the getters under the same three snake_case keys, so
 * reading and writing share one key set.
 */
package via.rider.frontend.entity.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The caller's identity sent with each request: account type, account id and auth token.
 */
public class WhoAmI implements Serializable {

    private final AccountType accountType;
    private final Long id;
    private final String authToken;

    /**
     * All three parameters are reference types, so a key that is absent from the JSON leaves its
     * argument null rather than a default.
     */
    @JsonCreator
    public WhoAmI(@JsonProperty("account_type") AccountType accountType,
                  @JsonProperty("id") Long id,
                  @JsonProperty("auth_token") String authToken) {
        this.accountType = accountType;
        this.id = id;
        this.authToken = authToken;
    }

    @JsonProperty("account_type")
    public AccountType getAccountType() {
        return accountType;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return authToken;
    }
}

// Stand-in for the Smooch (Sunshine Conversations) Android SDK, which no reachable registry serves.
package io.smooch.core.model;

public class AppUserDto {
    private String externalId;
    private String email;

    public String getExternalId() {
        return externalId;
    }

    public String getEmail() {
        return email;
    }
}

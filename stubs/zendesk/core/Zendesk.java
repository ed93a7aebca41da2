// Stand-in for the Zendesk Support SDK (zendesk.*, com.zendesk.*), which no reachable registry serves. No Zendesk server is reached: settings are kept in memory and the help-center screens are empty activities.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        if (zendeskUrl == null || !zendeskUrl.startsWith("https://")) {
            throw new IllegalArgumentException("Invalid Zendesk URL: " + zendeskUrl);
        }
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

}

/*
 * Binds a server response holding a page URL, a success redirect URL, a title, a web view type and
 * a list of JavaScript-allowed domains, each under its snake_case key. Each value is returned as
 * received through a getter tagged with the same key. Only the constructor assigns fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import via.rider.infra.frontend.response.BaseResponse;

public class WebVerificationResponse extends BaseResponse {
    private String mUrl;
    private String mSuccessRedirectUrl;
    private String mTitle;
    /**
     * This is kept as a raw string, and no set of allowed values is checked here.
     */
    private String mWebViewType;
    private ArrayList<String> mJavaScriptAllowedDomains;

    @JsonCreator
    public WebVerificationResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("url") String url,
                                 @JsonProperty("success_redirect_url") String successRedirectUrl,
                                 @JsonProperty("title") String title,
                                 @JsonProperty("webview_type") String webviewType,
                                 @JsonProperty("java_script_allowed_domains") ArrayList<String> javaScriptAllowedDomains) {
        super(uuid);
        mUrl = url;
        mSuccessRedirectUrl = successRedirectUrl;
        mTitle = title;
        mWebViewType = webviewType;
        mJavaScriptAllowedDomains = javaScriptAllowedDomains;
    }

    /**
     * Returns the stored list itself, which is null when the key was absent; a caller that changes
     * the list changes this response.
     */
    @JsonProperty("java_script_allowed_domains")
    public ArrayList<String> getJavaScriptAllowedDomains() {
        return mJavaScriptAllowedDomains;
    }

    @JsonProperty("success_redirect_url")
    public String getSuccessRedirectUrl() {
        return mSuccessRedirectUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("webview_type")
    public String getWebViewType() {
        return mWebViewType;
    }

}

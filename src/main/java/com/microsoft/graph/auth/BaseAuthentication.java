/*
 * Holds an app's fixed sign-in settings next to the mutable token state that a provider reads and
 * updates through the setters. Nothing here checks expiry: startTime and expiresIn are only
 * stored. ClientCredentialProviderTest sets startTime in milliseconds since the epoch and
 * expiresIn in seconds.
 */
package com.microsoft.graph.auth;

import com.company.product.libs.office365.services.graph.model.CertificateInfo;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.graph.auth.enums.NationalCloud;

import java.util.List;

/**
 * The base of the app-only providers: what they sign in with, and the token they hold.
 */
public class BaseAuthentication {
    private final List<String> scopes;
    private final String clientId;
    private final String authority;
    private final NationalCloud nationalCloud;
    private final String tenant;
    private final String clientSecret;
    private final CertificateInfo certificate;

    /**
     * Holds an msal4j result, the type that ClientCertificateCredentialProvider.getAccessToken
     * returns.
     */
    private IAuthenticationResult certificateResponse;
    private String accessTokenCached;
    private long startTime;
    /**
     * A Long, so it stays null until a token's lifetime is set.
     */
    private Long expiresIn;

    public BaseAuthentication(List<String> scopes,
                              String clientId,
                              String authority,
                              NationalCloud nationalCloud,
                              String tenant,
                              String clientSecret,
                              CertificateInfo certificate) {
        this.scopes = scopes;
        this.clientId = clientId;
        this.authority = authority;
        this.nationalCloud = nationalCloud;
        this.tenant = tenant;
        this.clientSecret = clientSecret;
        this.certificate = certificate;
    }

    /**
     * Gets the authority of a tenant in a national cloud.
     *
     * @param nationalCloud the cloud
     * @param tenant        the tenant
     * @return the cloud's login host followed by the tenant, with no trailing slash
     */
    public static String GetAuthority(NationalCloud nationalCloud, String tenant) {
        switch (nationalCloud) {
            case China:
                return "https://login.chinacloudapi.cn/" + tenant;
            case Germany:
                return "https://login.microsoftonline.de/" + tenant;
            case UsGovernment:
                return "https://login.microsoftonline.us/" + tenant;
            default:
                return "https://login.microsoftonline.com/" + tenant;
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returned as given to the constructor; it is not rebuilt from nationalCloud and tenant.
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * @return the scopes joined by a space
     */
    public String getScopesAsString() {
        // ClientCertificateCredentialProvider.getAccessToken splits this string on spaces again,
        // so a scope containing a space would come back as two.
        return String.join(" ", scopes);
    }

    public CertificateInfo getCertificate() {
        return certificate;
    }

    public IAuthenticationResult getCertificateResponse() {
        return certificateResponse;
    }

    public void setCertificateResponse(IAuthenticationResult certificateResponse) {
        this.certificateResponse = certificateResponse;
    }

    public String getAccessTokenCached() {
        return accessTokenCached;
    }

    public void setAccessTokenCached(String accessTokenCached) {
        this.accessTokenCached = accessTokenCached;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }
}

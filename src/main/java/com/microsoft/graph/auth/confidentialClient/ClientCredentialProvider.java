/*
 * Supplies app-only access tokens to the Graph SDK through the client-credentials flow. If a
 * certificate is configured, tokens come from ClientCertificateCredentialProvider. Otherwise they
 * come from a direct form POST to the authority's token endpoint. Each path caches its result in
 * state held by BaseAuthentication, and later calls reuse it until it expires. reloadAccessToken
 * clears both caches before fetching, and getAuthorizationTokenAsync fetches synchronously through
 * getAccessToken.
 */
package com.microsoft.graph.auth.confidentialClient;

import com.company.product.libs.office365.services.graph.model.CertificateInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.graph.auth.BaseAuthentication;
import com.microsoft.graph.auth.enums.NationalCloud;
import com.microsoft.graph.authentication.IAuthenticationProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;

/**
 * The type Client credential provider.
 */
public class ClientCredentialProvider extends BaseAuthentication implements IAuthenticationProvider {

    /**
     * Instantiates a new Client credential provider.
     *
     * @param clientId      the client id
     * @param scopes        the scopes
     * @param clientSecret  the client secret
     * @param certificate   the certificate
     * @param tenant        the tenant
     * @param nationalCloud {@link NationalCloud}
     */
    public ClientCredentialProvider(String clientId,
                                    List<String> scopes,
                                    String clientSecret,
                                    CertificateInfo certificate,
                                    String tenant,
                                    NationalCloud nationalCloud) {
        // A null national cloud falls back to Global, both for building the authority and for the
        // stored cloud.
        super(scopes,
                clientId,
                GetAuthority((nationalCloud == null) ? NationalCloud.Global : nationalCloud, tenant),
                (nationalCloud == null) ? NationalCloud.Global : nationalCloud,
                tenant,
                clientSecret,
                certificate);
    }

    /**
     * Gets access token.
     *
     * @return the access token
     * @throws RuntimeException
     */
    public String getAccessToken() throws RuntimeException {
        // Checked exceptions from either path, such as IOException, are wrapped in
        // RuntimeException so callers need no throws clause.
        try {
            // Gets application access token, if null then gets a new one
            if (isUseClientCertificate()) {
                return getAccessTokenByClientCertificate();
            } else {
                return getAccessTokenByClientSecret();
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * 清除已缓存的 token, 并重新获取 access token
     *
     * @return the access token
     * @throws RuntimeException
     */
    public String reloadAccessToken() throws RuntimeException {
        try {
            // Clearing both caches forces a fetch whichever path runs: a null certificate response
            // fails the first test in the certificate path, and a null cached token fails the
            // first test in the secret path.
            this.setCertificateResponse(null);
            this.setAccessTokenCached(null);
            // Gets a new application access token
            if (isUseClientCertificate()) {
                return getAccessTokenByClientCertificate();
            } else {
                return getAccessTokenByClientSecret();
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private String getAccessTokenByClientCertificate() throws Exception {
        String accessToken;
        // The MSAL result is reused until its expiresOnDate. From that exact millisecond onward a
        // new token is requested, with no early-refresh margin.
        if (getCertificateResponse() == null || System.currentTimeMillis() >= getCertificateResponse().expiresOnDate().getTime()) {
            final IAuthenticationResult certificateResponse = ClientCertificateCredentialProvider.getAccessToken(
                    getClientId(), getAuthority(), getScopesAsString(), getCertificate());
            setCertificateResponse(certificateResponse);
            accessToken = certificateResponse.accessToken();
        } else {
            accessToken = getCertificateResponse().accessToken();
        }
        return accessToken;
    }

    private String getAccessTokenByClientSecret() throws IOException {
        long duration = System.currentTimeMillis() - getStartTime();
        // expires_in is in seconds and the elapsed time is in milliseconds. For example, with
        // expires_in 3599, a call 3,598,000 ms after startTime reuses the token, while one at
        // 3,599,000 ms fetches again. A call in the same millisecond as startTime also refetches,
        // because duration must be positive.
        if (Objects.nonNull(getAccessTokenCached()) && duration > 0 && duration < getExpiresIn() * 1000L) {
            return getAccessTokenCached();
        } else {
            // The lifetime is measured from before the request is sent, not from when the response
            // arrives; it is stored only once a token has been stored, so a failed refresh retries.
            final long startTime = System.currentTimeMillis();
            // This is the v2.0 token endpoint under the configured authority.
            String tokenUrl = getAuthority() + "/oauth2/v2.0/token";
            // 180000 ms is three minutes, applied to both connecting and waiting for the response.
            final RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(Timeout.ofMilliseconds(180000)) // 连接超时
                    .setResponseTimeout(Timeout.ofMilliseconds(180000)) // 响应超时
                    .setRedirectsEnabled(true) // 允许重定向
                    .build();
            // A new client is built for each refresh and closed by try-with-resources once the
            // token is stored.
            try (final CloseableHttpClient client = HttpClients
                    .custom()
                    .setDefaultRequestConfig(requestConfig).build()) {
                final HttpPost post = new HttpPost(tokenUrl);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                // URLEncoder encodes spaces as '+', so a space-separated scope list stays one form
                // value.
                String body = "grant_type=client_credentials&client_id=" + formEncode(getClientId()) + "&client_secret=" + formEncode(getClientSecret()) + "&scope=" + formEncode(getScopesAsString());
                post.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
                // The body is parsed whatever the HTTP status. An "error_description" field
                // becomes a RuntimeException carrying that text. A missing or JSON-null field is
                // stored as a null map value rather than failing.
                HttpClientResponseHandler<HashMap<String, String>> responseHandler = response -> {

                    HashMap<String, String> tokenInfo = new HashMap<>();
                    String jsonResponse = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
                    // A body that is not a JSON object makes getAsJsonObject throw before any
                    // field is read.
                    JsonObject json = JsonParser.parseString(jsonResponse).getAsJsonObject();
                    if (json.has("error_description")) {
                        throw new RuntimeException(json.get("error_description").getAsString());
                    }
                    String expiresInStr = null;
                    String accessTokenInner = null;
                    if (Objects.nonNull(json.get("expires_in")) && !json.get("expires_in").isJsonNull()) {
                        expiresInStr = json.get("expires_in").getAsString();
                    }
                    tokenInfo.put("expires_in", expiresInStr);
                    if (Objects.nonNull(json.get("access_token")) && !json.get("access_token").isJsonNull()) {
                        accessTokenInner = json.get("access_token").getAsString();
                    }
                    tokenInfo.put("access_token", accessTokenInner);
                    return tokenInfo;
                };

                HashMap<String, String> tokenInfo = client.execute(post, responseHandler);
                String accessToken = tokenInfo.get("access_token");
                // A null token is cached as null, so the nonNull check fails on the next call and
                // it requests again.
                setAccessTokenCached(accessToken);
                setExpiresIn(tokenInfo.get("expires_in") == null ? null : Long.parseLong(tokenInfo.get("expires_in")));
                setStartTime(startTime);
            }

        }
        // The same field serves both the reused case and the freshly fetched case.
        return getAccessTokenCached();
    }

    // form-urlencoded 参数值编码, null 保持原来拼接出的 "null"
    private static String formEncode(String value) throws UnsupportedEncodingException {
        // URLEncoder with UTF-8 produces the application/x-www-form-urlencoded form, which matches
        // the Content-Type header set on the request.
        return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Is use client certificate boolean.
     *
     * @return the boolean
     */
    public boolean isUseClientCertificate() {
        // The certificate alone picks the path, so a client secret is ignored whenever a
        // certificate is also present.
        return getCertificate() != null;
    }

    /**
     * @param requestUrl the request URL to authenticate (unused)
     * @return the access token
     */
    @Nonnull
    @Override
    public CompletableFuture<String> getAuthorizationTokenAsync(@Nonnull final URL requestUrl) {
        // Token failures surface as a RuntimeException thrown from this call, not as an
        // exceptionally completed future.
        final String accessToken = getAccessToken();
        return CompletableFuture.completedFuture(accessToken);
    }

}

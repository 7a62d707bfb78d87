/*
 * Runs ClientCredentialProvider's secret and certificate sign-in against TokenServer, which knows
 * only the client id and secret it is started with and issues a new random token per request.
 * Requests to login.microsoftonline.com reach it only with the JVM hosts-file and trust-store
 * settings that TokenServer describes.
 */
package com.microsoft.graph.auth.confidentialClient;

import com.company.product.libs.office365.services.graph.model.CertificateInfo;
import com.sun.net.httpserver.HttpsServer;
import login.TokenServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientCredentialProviderTest {
    private static HttpsServer server;

    @BeforeAll
    static void startSignIn() throws Exception {
        server = TokenServer.start("app-id", "app-secret");
    }

    @AfterAll
    static void stopSignIn() {
        // Zero means stop at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static ClientCredentialProvider provider(String secret, CertificateInfo certificate) {
        // Arguments are client id, scopes, secret, certificate and tenant; the last one is left
        // null.
        return new ClientCredentialProvider("app-id", Collections.singletonList("https://graph.microsoft.com/.default"),
                secret, certificate, "contoso.onmicrosoft.com", null);
    }

    @Test
    void clientSecretTokenIsCachedUntilReloaded() throws Exception {
        ClientCredentialProvider provider = provider("app-secret", null);
        String token = provider.getAuthorizationTokenAsync(new URL("https://graph.microsoft.com/v1.0/sites/root")).get();
        assertNotNull(token);
        // Equal only because it is cached; a new sign-in would get a different random token.
        assertEquals(token, provider.getAccessToken());
        String reloaded = provider.reloadAccessToken();
        // reloadAccessToken signs in again, and the fresh token becomes the cached one.
        assertNotEquals(token, reloaded);
        assertEquals(reloaded, provider.getAccessToken());
    }

    @Test
    void wrongSecretFailsWithTheSignInError() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> provider("other-secret", null).getAccessToken());
        assertTrue(e.getMessage().contains("wrong client secret"), e.getMessage());
    }

    @Test
    void failedRefreshDoesNotReturnTheExpiredToken() {
        ClientCredentialProvider provider = provider("other-secret", null);
        provider.setAccessTokenCached("expired-token");
        provider.setExpiresIn(3599L);
        // Started 3600 s ago with a 3599 s lifetime, the token expired a second ago, so
        // getAccessToken must sign in again and fails on the wrong secret.
        provider.setStartTime(System.currentTimeMillis() - 3600_000L);
        assertThrows(RuntimeException.class, provider::getAccessToken);
        // The second failure shows that the expired token is not handed back after a failed
        // refresh.
        assertThrows(RuntimeException.class, provider::getAccessToken);
    }

    @Test
    void certificateTokenIsCached() throws Exception {
        CertificateInfo certificate = new CertificateInfo(Files.readAllBytes(Paths.get("stubs/login.p12")), "changeit");
        // With no secret, success shows the certificate path ran, because TokenServer rejects a
        // request that carries neither a secret nor a client assertion.
        ClientCredentialProvider provider = provider(null, certificate);
        String token = provider.getAccessToken();
        assertNotNull(token);
        assertEquals(token, provider.getAccessToken());
    }
}

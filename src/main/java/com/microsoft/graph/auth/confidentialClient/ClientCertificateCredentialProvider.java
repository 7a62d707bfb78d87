package com.microsoft.graph.auth.confidentialClient;

import com.company.product.libs.office365.services.graph.model.CertificateInfo;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Gets app-only tokens with a client certificate, through msal4j.
 */
public class ClientCertificateCredentialProvider {

    /**
     * Gets an access token with the client certificate.
     *
     * @param clientId    the client id
     * @param authority   the authority, ex: https://login.microsoftonline.com/tenant
     * @param scopes      the scopes, separated by spaces
     * @param certificate the certificate
     * @return the authentication result
     * @throws Exception if the certificate cannot be read or the sign-in fails
     */
    public static IAuthenticationResult getAccessToken(String clientId, String authority, String scopes,
                                                       CertificateInfo certificate) throws Exception {
        ConfidentialClientApplication app = ConfidentialClientApplication.builder(clientId,
                        ClientCredentialFactory.createFromCertificate(
                                new ByteArrayInputStream(certificate.getPkcs12()), certificate.getPassword()))
                .authority(authority)
                .build();
        return app.acquireToken(ClientCredentialParameters.builder(new HashSet<>(Arrays.asList(scopes.split(" "))))
                .build()).get();
    }
}

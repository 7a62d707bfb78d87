package com.company.product.libs.office365.services.graph.model;

/**
 * The certificate that the app signs in with: the PKCS#12 (.pfx) content and its password.
 */
public class CertificateInfo {
    private final byte[] pkcs12;
    private final String password;

    public CertificateInfo(byte[] pkcs12, String password) {
        this.pkcs12 = pkcs12;
        this.password = password;
    }

    public byte[] getPkcs12() {
        return pkcs12;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Signs in with the client id, secret and tenant given as arguments and prints the token or the
 * sign-in error. It then runs DefaultLogger, the SharePoint site-id helpers and the licence check
 * on objects built in place, whether or not sign-in succeeded.
 */
import com.company.product.libs.office365.services.graph.service.DefaultLogger;
import com.company.product.libs.office365.services.graph.utils.ExchangeUtils;
import com.company.product.libs.office365.services.graph.utils.SharePointUtils;
import com.microsoft.graph.auth.confidentialClient.ClientCredentialProvider;
import com.microsoft.graph.models.AssignedLicense;
import com.microsoft.graph.models.Site;
import com.microsoft.graph.models.User;
import org.slf4j.LoggerFactory;

import java.net.URL;
import java.util.Collections;
import java.util.UUID;

/**
 * A caller's part: java example/Example.java <client-id> <client-secret> <tenant>, as the README runs it.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Arguments are client id, scopes, client secret, certificate and tenant; the certificate
        // is null, so the secret is what signs in.
        ClientCredentialProvider provider = new ClientCredentialProvider(args[0],
                Collections.singletonList("https://graph.microsoft.com/.default"), args[1], null, args[2], null);
        try {
            System.out.println("token: " + provider.getAuthorizationTokenAsync(new URL("https://graph.microsoft.com/v1.0/sites/root")).get());
        } catch (RuntimeException e) {
            // Catching here lets a failed sign-in print its cause while the rest of the example
            // still runs.
            System.out.println("sign-in failed: " + e.getCause().getMessage());
        }

        // The three loggers receive, in order, messages, debug dumps and exception stack traces.
        DefaultLogger logger = new DefaultLogger(LoggerFactory.getLogger("graph"), LoggerFactory.getLogger("graph.dump"),
                LoggerFactory.getLogger("graph.exception"), true);
        // Reaches "graph.dump" only while the logging level is DEBUG.
        logger.logDebug("GET https://graph.microsoft.com/v1.0/sites/root");
        logger.logError("request failed", new IllegalStateException("sample failure"));

        Site site = new Site();
        // A Graph site id is the host, the site collection id and the web id, joined by commas.
        site.id = "contoso.sharepoint.com,2c3b9c5e-8f2a-4b6c-9d1e-0f1a2b3c4d5e,7a8b9c0d-1e2f-4a3b-8c4d-5e6f7a8b9c0d";
        // Prints the part of the host before ".sharepoint.com".
        System.out.println("domain: " + SharePointUtils.extractDomainFromSharePointSiteId(site.id));
        System.out.println("valid site: " + SharePointUtils.isValidSite(site));

        AssignedLicense license = new AssignedLicense();
        license.skuId = UUID.fromString("314c4481-f395-4525-be8b-2ec4bb1e9d91"); // Office 365 A1 for students
        User student = new User();
        student.assignedLicenses = Collections.singletonList(license);
        // Prints true, since the user's only licence is a student one.
        System.out.println("ignore student in licence count: " + ExchangeUtils.shouldIgnoreLicenseCounting(student));
    }
}

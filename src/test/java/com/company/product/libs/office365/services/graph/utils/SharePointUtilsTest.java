/*
 * Checks how SharePointUtils takes apart Graph site ids and site URLs, classifies sites, and sorts
 * SharePointOnlineServiceException errors by status code and response text. A plain
 * RuntimeException never matches, even with the same text.
 */
package com.company.product.libs.office365.services.graph.utils;

import com.company.product.libs.office365.services.sharepointOnline.exception.SharePointOnlineServiceException;
import com.microsoft.graph.models.Site;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SharePointUtilsTest {
    /**
     * The two GUID parts that follow the host in a Graph site id; each test puts a host in front
     * of them.
     */
    private static final String IDS = ",2c3b9c5e-8f2a-4b6c-9d1e-0f1a2b3c4d5e,7a8b9c0d-1e2f-4a3b-8c4d-5e6f7a8b9c0d";

    private static Site site(String id, String webUrl) {
        Site site = new Site();
        site.id = id;
        site.webUrl = webUrl;
        return site;
    }

    @Test
    void siteIdsAndUrlsAreTakenApart() {
        assertEquals("contoso", SharePointUtils.extractDomainFromSharePointSiteId("contoso.sharepoint.com" + IDS));
        // The "-my" suffix of a personal-site host stays in the domain.
        assertEquals("contoso-my", SharePointUtils.extractDomainFromSharePointSiteId("contoso-my.sharepoint.com" + IDS));
        // A null id gives null rather than throwing.
        assertNull(SharePointUtils.extractDomainFromSharePointSiteId(null));
        // The site collection id is everything before the second comma: the host and the first
        // GUID.
        assertEquals("contoso.sharepoint.com,2c3b9c5e-8f2a-4b6c-9d1e-0f1a2b3c4d5e",
                SharePointUtils.extractSiteCollectionIdFromSiteId("contoso.sharepoint.com" + IDS));
        // The trailing Documents segment is dropped, and the host is joined to the /personal/ path
        // with ":", Graph's path-addressing form.
        assertEquals("contoso-my.sharepoint.com:/personal/adele_contoso_onmicrosoft_com",
                SharePointUtils.extractPersonalSitePath("https://contoso-my.sharepoint.com/personal/adele_contoso_onmicrosoft_com/Documents"));
    }

    @Test
    void sitesAreClassified() {
        // A "-my" host is personal; a plain tenant host is not.
        assertTrue(SharePointUtils.isPersonalSite(site("contoso-my.sharepoint.com" + IDS, "https://contoso-my.sharepoint.com/personal/adele")));
        assertFalse(SharePointUtils.isPersonalSite(site("contoso.sharepoint.com" + IDS, "https://contoso.sharepoint.com/")));
        // A null webUrl still passes, so here the id's sharepoint.com host is enough.
        assertTrue(SharePointUtils.isValidSite(site("contoso.sharepoint.com" + IDS, null)));
        assertFalse(SharePointUtils.isValidSite(site("contoso.example.com" + IDS, null)));
    }

    @Test
    void serviceErrorsAreClassified() {
        String expired = "{\"error\":{\"code\":\"InvalidAuthenticationToken\",\"message\":\"Access token validation failure.\"}}";
        String denied = "{\"error\":{\"code\":\"Authorization_RequestDenied\",\"message\":\"Insufficient privileges.\"}}";
        String full = "This site has exceeded its maximum file storage limit.";
        // Not authorized needs status 401 and the InvalidAuthenticationToken code together.
        assertTrue(SharePointUtils.isNotAuthorizedException(new SharePointOnlineServiceException(401, expired)));
        assertFalse(SharePointUtils.isNotAuthorizedException(new SharePointOnlineServiceException(401, denied)));
        assertFalse(SharePointUtils.isNotAuthorizedException(new RuntimeException(expired)));

        // Access denied is status 400 with the Authorization_RequestDenied code, or 403 even with
        // an empty JSON body.
        assertTrue(SharePointUtils.isAccessDeniedException(new SharePointOnlineServiceException(400, denied)));
        assertTrue(SharePointUtils.isAccessDeniedException(new SharePointOnlineServiceException(403, "{}")));
        assertFalse(SharePointUtils.isAccessDeniedException(new SharePointOnlineServiceException(401, expired)));
        assertFalse(SharePointUtils.isAccessDeniedException(new RuntimeException(denied)));

        assertTrue(SharePointUtils.isNotFoundException(new SharePointOnlineServiceException(404, "{}")));
        assertFalse(SharePointUtils.isNotFoundException(new SharePointOnlineServiceException(403, "{}")));

        // No free space needs status 507 and the storage-limit text; 507 with another body does
        // not match.
        assertTrue(SharePointUtils.isNoFreeSpaceException(new SharePointOnlineServiceException(507, full)));
        assertFalse(SharePointUtils.isNoFreeSpaceException(new SharePointOnlineServiceException(507, denied)));
        assertFalse(SharePointUtils.isNoFreeSpaceException(new RuntimeException(full)));
    }
}

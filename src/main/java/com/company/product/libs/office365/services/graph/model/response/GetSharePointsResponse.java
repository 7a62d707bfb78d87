package com.company.product.libs.office365.services.graph.model.response;

import com.company.product.libs.office365.services.sharepointOnline.service.SharePointOnlineService;
import com.microsoft.graph.models.Site;

import java.util.List;
import java.util.Map;

/**
 * the response of getting the SharePoint sites
 */
public class GetSharePointsResponse {
    // the root SharePoint sites
    private final List<Site> rootSites;
    // a map that map domain name -> SharePointService instance
    private final Map<String, SharePointOnlineService> domainSharePointOnlineServiceMap;

    /**
     * Keeps the caller's list and map themselves rather than copies, so a change made through any
     * reference is seen by every holder of this response.
     */
    public GetSharePointsResponse(List<Site> rootSites, Map<String, SharePointOnlineService> domainSharePointOnlineServiceMap) {
        this.rootSites = rootSites;
        this.domainSharePointOnlineServiceMap = domainSharePointOnlineServiceMap;
    }

    public List<Site> getRootSites() {
        return rootSites;
    }

    /**
     * Keys are domain names; this returns the stored map itself.
     */
    public Map<String, SharePointOnlineService> getDomainSharePointOnlineServiceMap() {
        return domainSharePointOnlineServiceMap;
    }
}

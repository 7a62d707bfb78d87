package com.company.product.libs.office365.services.sharepointOnline.service;

/**
 * The SharePoint Online service of one domain, as mapped in GetSharePointsResponse.
 */
public class SharePointOnlineService {
}

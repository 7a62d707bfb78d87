package com.company.product.libs.office365.services.graph.utils;

import com.company.product.libs.office365.services.sharepointOnline.exception.SharePointOnlineServiceException;
import com.microsoft.graph.models.Site;

import java.util.Objects;

import org.apache.hc.core5.http.HttpStatus;

public class SharePointUtils {

    private static final String PERSONAL_SITE_SUFFIX = "-my.sharepoint.com";
    private static final String COMMON_SITE_SUFFIX = ".sharepoint.com";


    /**
     * A null id gives null. For "tenantname.sharepoint.com,<spsite-id>,<spweb-id>" the result is
     * "tenantname", and a personal host gives "tenantname-my".
     */
    public static String extractDomainFromSharePointSiteId(String siteId) {
        return Objects.nonNull(siteId) ? getSharepointComPrefix(getSharePointHostname(siteId)) : null;
    }

    /**
     * 从 siteId 中提取出 site collection id
     * <p>
     * 比如, 对于 siteId:
     * [tenantname.sharepoint.com,<spsite-id>,<spweb-id>]
     * 返回:
     * [tenantname.sharepoint.com,<spsite-id>]
     *
     * @param siteId SharePoint site 的 id, 格式为:
     *               [<hostname>,<spsite-id>,<spweb-id>]
     * @return [<hostname>,<spsite-id>]
     */
    public static String extractSiteCollectionIdFromSiteId(String siteId) {
        // The id needs at least one comma. Without one, parts has a single element and parts[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = siteId.split(",");
        return parts[0] + "," + parts[1];
    }

    /**
     * 获取 SharePoint site 的 hostname 部分
     *
     * @param siteId SharePoint site 的 id, 格式为:
     *               [<hostname>,<spsite-id>,<spweb-id>]
     * @return hostname
     */
    private static String getSharePointHostname(String siteId) {
        return siteId.split(",")[0];
    }

    /**
     * 提取出 ***.sharepoint.com 这一部分的 *** 部分
     *
     * @param hostname a SharePoint site url's hostname, ex: tenantname-my.sharepoint.com
     * @return 提取 sharepoint 前面的部分, ex: tenantname-my, or tenantname
     */
    public static String getSharepointComPrefix(String hostname) {
        boolean ignorePersonalSuffix = false;
        if (ignorePersonalSuffix && hostname.contains(PERSONAL_SITE_SUFFIX)) {
            return hostname.split(PERSONAL_SITE_SUFFIX)[0];
        } else {
            // split reads the suffix as a regular expression. A hostname without the suffix comes
            // back whole, so "tenantname-my.sharepoint.com" gives "tenantname-my".
            return hostname.split(COMMON_SITE_SUFFIX)[0];
        }
    }

    /**
     * 提取用户的个人文件网站路径信息
     * <p>
     * 比如, 传入的 driveWebUrl 为:
     * https://tenantname-my.sharepoint.com/personal/user_tenantname_onmicrosoft_com/Documents
     * 返回的是:
     * tenantname-my.sharepoint.com:/personal/user_tenantname_onmicrosoft_com
     *
     * @param driveWebUrl 个人文件网站的 webUrl,已混合 api 返回的 encoding 情况
     * @return 变换后的用户个人文件网站路径信息
     */
    public static String extractPersonalSitePath(String driveWebUrl) {
        // Both "/personal/" and "/Documents" must be present, or substring throws
        // StringIndexOutOfBoundsException. lastIndexOf makes the last "/Documents" end the path.
        String domainName = driveWebUrl.substring(driveWebUrl.indexOf("//") + 2, driveWebUrl.indexOf("/personal/"));
        String path = driveWebUrl.substring(driveWebUrl.indexOf("/personal/"), driveWebUrl.lastIndexOf("/Documents"));
        return domainName + ":" + path;
    }

    /**
     * 是否是个人网站
     */
    public static boolean isPersonalSite(Site site) {
        // site.webUrl: https://tenantname-my.sharepoint.com/
        return site.webUrl.contains(PERSONAL_SITE_SUFFIX);
    }

    /**
     * 判断一个 Site 是否是有效 site
     */
    public static boolean isValidSite(Site site) {
        // Only the text before the first comma is tested; an id with no comma is tested whole. A
        // null site.id throws NullPointerException.
        String hostname = getSharePointHostname(site.id);
        return hostname != null && hostname.endsWith(COMMON_SITE_SUFFIX);
    }

    public static boolean isNotAuthorizedException(Throwable t) {
        // {"error":{"code":"InvalidAuthenticationToken","message":"Access token validation failure."}}
        return t instanceof SharePointOnlineServiceException && t.getMessage().contains("InvalidAuthenticationToken");
    }

    public static boolean isAccessDeniedException(Throwable t) {
        // {"code":"accessDenied","message":"Access denied. You do not have permission to perform this action or access this resource.
        // {"error":{"code":"Authorization_RequestDenied","message":"Insufficient privileges to complete the operation."}}
        return t instanceof SharePointOnlineServiceException && t.getMessage().contains("Authorization_RequestDenied") || t instanceof SharePointOnlineServiceException && ((SharePointOnlineServiceException) t).getStatusCode() == HttpStatus.SC_FORBIDDEN;
    }

    public static boolean isNotFoundException(Throwable t) {
        // This decides on the HTTP status alone and ignores the message.
        return t instanceof SharePointOnlineServiceException && ((SharePointOnlineServiceException) t).getStatusCode() == HttpStatus.SC_NOT_FOUND;
    }

    public static boolean isNoFreeSpaceException(Throwable t) {
        return t instanceof SharePointOnlineServiceException && (t.getMessage().contains("This site has exceeded its maximum file storage limit"));
    }
}

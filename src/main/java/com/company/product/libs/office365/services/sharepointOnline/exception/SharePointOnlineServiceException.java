package com.company.product.libs.office365.services.sharepointOnline.exception;

/**
 * The exception that a SharePoint Online call fails with, carrying the HTTP status of the response.
 */
public class SharePointOnlineServiceException extends RuntimeException {
    private final int statusCode;

    /**
     * @param statusCode the HTTP status code of the response
     * @param message    the error text of the response
     */
    public SharePointOnlineServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

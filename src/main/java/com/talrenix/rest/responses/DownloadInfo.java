/*
 * Read-only holder for a download's URL, password and cdnRouted flag.
 */
package com.talrenix.rest.responses;

public class DownloadInfo {
    String url;
    String password;
    boolean cdnRouted;

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCdnRouted() {
        return cdnRouted;
    }
}

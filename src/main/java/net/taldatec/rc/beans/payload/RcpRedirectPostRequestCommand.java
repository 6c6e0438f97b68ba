/*
 * Extends the timeout-bearing command payload with a redirect URL plus maps of headers and
 * parameters to send to it.
 */
package net.taldatec.rc.beans.payload;

import java.util.Map;

/**
 * ソケット接続IF RcpRedirectPostRequestCommandペイロード.
 */
public class RcpRedirectPostRequestCommand extends RcpCommand {

    /** リダイレクト先Url. */
    private String redirectUrl;

    /** リダイレクト先ヘッダ. */
    private Map<String, String> redirectHeaders;

    /** リダイレクト先パラメータ. */
    private Map<String, String> redirectParameters;

    /**
     * リダイレクト先Urlを設定.
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * @return リダイレクト先Url.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * リダイレクト先ヘッダを設定.
     */
    public void setRedirectHeaders(Map<String, String> redirectHeaders) {
        // The map reference is stored as given, not copied, so later changes by the caller show
        // through getRedirectHeaders; unlike the response headers it is null until set.
        this.redirectHeaders = redirectHeaders;
    }

    /**
     * @return リダイレクト先ヘッダを取得.
     */
    public Map<String, String> getRedirectHeaders() {
        return redirectHeaders;
    }

    /**
     * リダイレクト先パラメータを設定.
     */
    public void setRedirectParameters(Map<String, String> redirectParameters) {
        // As with the headers, the parameter map is kept by reference and may be null.
        this.redirectParameters = redirectParameters;
    }

    /**
     * @return リダイレクト先パラメータを取得.
     */
    public Map<String, String> getRedirectParameters() {
        return redirectParameters;
    }

}

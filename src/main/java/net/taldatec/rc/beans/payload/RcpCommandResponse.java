/*
 * Describes the response to a command: an int status code, a message and a map of string headers,
 * with constants for the OK and error codes and the mime-type header name. Because statusCode is a
 * primitive int, a new instance reports 0, which equals SC_OK, until setStatusCode is called.
 */
package net.taldatec.rc.beans.payload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ソケット接続IF RcpCommandResponseペイロード.
 */
public class RcpCommandResponse {

    /** ステータスコード 正常応答. */
    public static final int SC_OK = 0;

    /** ステータスコード エラー応答. */
    public static final int SC_ERROR = -1;

    /** ヘッダ名 mime-type. */
    public static final String H_MIME_TYPE = "mime-type";

    /** ステータスコード. */
    private int statusCode;

    /** レスポンスメッセージ. */
    private String responseMessage;

    /** ヘッダ. */
    private Map<String, String> headers;

    /**
     * コンストラクタ.
     */
    public RcpCommandResponse() {
        // LinkedHashMap keeps headers in insertion order; there is no setter, so headers are added
        // through the map returned by getHeaders.
        headers = new LinkedHashMap<String, String>();
    }

    /**
     * ステータスコードを設定.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return ステータスコードを取得.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * レスポンスメッセージを設定.
     */
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * @return レスポンスメッセージを取得.
     */
    public String getResponseMessage() {
        return this.responseMessage;
    }

    /**
     * @return ヘッダを取得.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

}

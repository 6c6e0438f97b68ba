/*
 * Holds the header of a relayed message: the destination customer, site and station codes, the
 * sending and receiving session IDs, and a payload described by an ID, a sequence number and a
 * total count, plus the payload text itself. All nine fields are plain get/set properties with no
 * validation. Nothing here ties payloadNo to payloadCount, so keeping the number within the count
 * is up to whoever fills the message.
 */
package net.taldatec.rc.beans;

/**
 * ソケット接続IF 中継メッセージのヘッダデータ.
 */
public class RcMessage {

    /** お客様コード. */
    private String toCustomerCd;

    /** サイトコード. */
    private String toSiteCd;

    /** 局コード. */
    private String toStationCd;

    /** セッションID（送信元）. */
    private String fromSessionId;

    /** セッションID（送信先）. */
    private String toSessionId;

    /** ペイロードID. */
    private Integer payloadId;

    /** ペイロード番号（連番）. */
    private Integer payloadNo;

    /** ペイロード数. */
    private Integer payloadCount;

    /** ペイロードデータ. */
    private String payload;

    /**
     * @return お客様コードを取得.
     */
    public String getToCustomerCd() {
        return toCustomerCd;
    }

    /**
     * お客様コードを設定.
     */
    public void setToCustomerCd(String toCustomerCd) {
        this.toCustomerCd = toCustomerCd;
    }

    /**
     * @return サイトコードを取得.
     */
    public String getToSiteCd() {
        return toSiteCd;
    }

    /**
     * サイトコードを設定.
     */
    public void setToSiteCd(String toSiteCd) {
        this.toSiteCd = toSiteCd;
    }

    /**
     * @return 局コードを取得.
     */
    public String getToStationCd() {
        return toStationCd;
    }

    /**
     * 局コードを設定.
     */
    public void setToStationCd(String toStationCd) {
        this.toStationCd = toStationCd;
    }

    /**
     * @return セッションID（送信元）を取得.
     */
    public String getFromSessionId() {
        return fromSessionId;
    }

    /**
     * セッションID（送信元）を設定.
     */
    public void setFromSessionId(String fromSessionId) {
        // Source and destination session IDs are separate fields; setting one never changes the
        // other.
        this.fromSessionId = fromSessionId;
    }

    /**
     * @return セッションID（送信先）を取得.
     */
    public String getToSessionId() {
        return toSessionId;
    }

    /**
     * セッションID（送信先）を設定.
     */
    public void setToSessionId(String toSessionId) {
        this.toSessionId = toSessionId;
    }

    /**
     * @return ペイロードIDを取得.
     */
    public Integer getPayloadId() {
        return payloadId;
    }

    /**
     * ペイロードIDを設定.
     */
    public void setPayloadId(Integer payloadId) {
        // The three payload numbers are boxed Integers, so they stay null until set, and unboxing
        // an unset one to int throws NullPointerException.
        this.payloadId = payloadId;
    }

    /**
     * @return ペイロード番号を取得.
     */
    public Integer getPayloadNo() {
        return payloadNo;
    }

    /**
     * ペイロード番号を設定.
     */
    public void setPayloadNo(Integer payloadNo) {
        this.payloadNo = payloadNo;
    }

    /**
     * @return ペイロード数を取得.
     */
    public Integer getPayloadCount() {
        return payloadCount;
    }

    /**
     * ペイロード数を設定.
     */
    public void setPayloadCount(Integer payloadCount) {
        this.payloadCount = payloadCount;
    }

    /**
     * @return ペイロードデータを取得.
     */
    public String getPayload() {
        return payload;
    }

    /**
     * ペイロードデータを設定.
     */
    public void setPayload(String payload) {
        // The payload is carried as a single String; any structure inside it is left to the code
        // that builds and reads it.
        this.payload = payload;
    }

}

/*
 * Holds the header of a login message as eight independent string fields: customer, site and
 * station codes, site and station names, a secret, a unique key and a version. Each field starts
 * null and is read and written only through its own getter and setter pair. There are no checks,
 * defaults or links between fields, so a caller must fill every value it needs before passing the
 * object on.
 */
package net.taldatec.rc.beans;

/**
 * ソケット接続IF ログインメッセージのヘッダデータ.
 */
public class RcLoginMessage {

    /** お客様コード. */
    private String customerCd;

    /** サイトコード. */
    private String siteCd;

    /** サイト名. */
    private String siteNm;

    /** 局コード. */
    private String stationCd;

    /** 局名. */
    private String stationNm;

    /** シークレット. */
    private String secret;

    /** 一意キー. */
    private String uniqueId;

    /** バージョン. */
    private String version;

    /**
     * 一意キーを設定.
     */
    public void setUniqueId(String uniqueId) {
        // Stored exactly as passed; null and empty keys are accepted, so any uniqueness must be
        // enforced by the caller.
        this.uniqueId = uniqueId;
    }

    /**
     * @return 一意キーを取得.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * @return お客様コードを取得.
     */
    public String getCustomerCd() {
        return customerCd;
    }

    /**
     * お客様コードを設定.
     */
    public void setCustomerCd(String customerCd) {
        this.customerCd = customerCd;
    }

    /**
     * @return サイトコードを取得.
     */
    public String getSiteCd() {
        return siteCd;
    }

    /**
     * サイトコードを設定.
     */
    public void setSiteCd(String siteCd) {
        this.siteCd = siteCd;
    }

    /**
     * @return 局コードを取得.
     */
    public String getStationCd() {
        return stationCd;
    }

    /**
     * 局コードを設定.
     */
    public void setStationCd(String stationCd) {
        this.stationCd = stationCd;
    }

    /**
     * @return シークレットを取得.
     */
    public String getSecret() {
        return secret;
    }

    /**
     * シークレットを設定.
     */
    public void setSecret(String secret) {
        // The secret is kept as a plain String field beside the other header values and is not
        // changed on set or get.
        this.secret = secret;
    }

    /**
     * @return サイト名を取得.
     */
    public String getSiteNm() {
        return siteNm;
    }

    /**
     * サイト名を設定.
     */
    public void setSiteNm(String siteNm) {
        this.siteNm = siteNm;
    }

    /**
     * @return 局名を取得.
     */
    public String getStationNm() {
        return stationNm;
    }

    /**
     * 局名を設定.
     */
    public void setStationNm(String stationNm) {
        this.stationNm = stationNm;
    }

    /**
     * @return バージョンを取得.
     */
    public String getVersion() {
        return version;
    }

    /**
     * バージョンを設定.
     */
    public void setVersion(String version) {
        this.version = version;
    }

}

/*
 * Builds server addresses and OAuth credentials from string resources. Each value is read through
 * the Context on every call and is not cached. Composite URLs join getHOST and a resource path by
 * plain concatenation, so the separator must already be in one of the two strings; the
 * package-private getters supply only those paths. The zip getters return fixed literal paths that
 * end in an empty access_token parameter, to which the caller appends the token.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;

import com.jaltatia.ecobici.R;

public class ConfigUtil {
    /**
     * The Context must stay usable for as long as this object is used, because every getter reads
     * resources through it.
     */
    Context context;

    public ConfigUtil(Context context) {
        this.context = context;
    }

    public String getCLIENT_SECRET() { return context.getString(R.string.client_secret_prod); }

    public String getHOST() { return context.getString(R.string.host_prod); }

    public String getAPI_HOST() { return context.getString(R.string.api_host_prod); }

    public String getAUTHORIZE() { return context.getString(R.string.authorize); }

    public String getUSER_REQUEST_TOKEN() { return context.getString(R.string.request_token); }

    public String getURL_STATIONS() { return context.getString(R.string.url_stations); }

    public String getURL_STATUS() { return context.getString(R.string.url_status); }

    public String getCLIENT_ID() { return context.getString(R.string.client_id_prod); }

    public String getREDIRECT_URL() { return context.getString(R.string.url_local_host); }

    String getBIKE_URL()
    {
        return context.getString(R.string.url_inc_bicycle_en);
    }

    String getSTATION_URL()
    {
        return context.getString(R.string.url_inc_station_en);
    }

    String getCOMMENT_URL()
    {
        return context.getString(R.string.url_inc_comment_en);
    }

    String getLOSTCARD_URL()
    {
        return context.getString(R.string.url_inc_lostcard_en);
    }

    String getUNRECOGNIZEDCARD_URL()
    {
        return context.getString(R.string.url_inc_unrecognized_bic_en);
    }

    String getUSAGE_URL()
    {
        return context.getString(R.string.url_usage_history);
    }

    String getINVOICE_URL()
    {
        return context.getString(R.string.url_invoice_history);
    }

    String getBLOCK_CARD_URL()
    {
        return context.getString(R.string.url_inc_block_card);
    }

    /**
     * Values are appended without URL encoding, using the standard client_credentials grant. For
     * example, client id X and secret Y give host + token path +
     * "?client_id=X&client_secret=Y&grant_type=client_credentials".
     */
    public String getURL_CLIENT_CREDENTIALS_REQ_TOK(){ return getHOST()+ getUSER_REQUEST_TOKEN()+
            "?client_id="+getCLIENT_ID()+"&client_secret="+getCLIENT_SECRET()+"&grant_type=client_credentials";}

    /**
     * Unlike the builders around it, this returns the resource string as-is, with no host prefix.
     */
    public String getURL_CHECK_VERSION(){ return context.getString(R.string.url_check_version);}

    /**
     * Example: a host ending in "/" followed by a path without a leading slash yields one joined
     * URL, because no separator is inserted here.
     */
    public String getURL_INC_BIC(){return getHOST()+getBIKE_URL();}

    public String getURL_INC_STA(){return getHOST()+getSTATION_URL();}

    public String getURL_INC_BLOCK_CARD(){return getHOST()+getBLOCK_CARD_URL();}

    public String getURL_INC_COMMENT(){return getHOST()+getCOMMENT_URL();}

    public String getURL_INC_LOST(){return getHOST()+getLOSTCARD_URL();}

    public String getURL_INC_UNREC(){return getHOST()+getUNRECOGNIZEDCARD_URL();}

    public String getURL_USR_USAGE(){return getHOST()+getUSAGE_URL();}

    public String getURL_USR_INVOICE(){return getHOST()+getINVOICE_URL();}

    /**
     * The logout path is read inline rather than through a separate package-private getter.
     */
    public String getURL_LOGOUT(){return getHOST()+context.getString(R.string.url_logout);}

    /**
     * These three paths match URL_ZIP_CACS, URL_ZIP_BIKELANE and URL_KML_PUBTRANS in
     * ConstantsMain, plus the token query prefix.
     */
    public String getURL_ZIP_BIKELANE(){return "/api/v1/bikeLane?access_token=";}

    public String getURL_ZIP_CACS(){return "/api/v1/cacs?access_token=";}

    public String getURL_ZIP_PUBTRANS(){return "/api/v1/publicTransport?access_token=";}

}

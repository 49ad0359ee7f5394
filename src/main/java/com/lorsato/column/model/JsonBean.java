/*
 * Holds public fields only, with no methods. A field's name, including its case, is its JSON key,
 * so renaming a field changes the format of the data. AppsFlyerHelper fills CTransfer and reads
 * CEventInfo.
 */
package com.lorsato.column.model;

import java.util.Map;

/**
 * Data carried as JSON between Unity, Java and the report server; gson maps the fields by name.
 */
public class JsonBean {
    public static class CTransfer {
        /**
         * Both fields hold JSON already serialised as text; a field stays null when its source
         * failed.
         */
        public String AfJson;
        public String GgJson;
    }

    public static class CPackDB {
        public int PlatId;
        public String AppId;
        public String Os;
        public String ReportUrl;
    }

    public static class CReport {
        public int Plat;
        public String Appid;
        public String Os;
        public String Deviceid;
        public String Afdata;
        public String Ggdata;
    }

    /**
     * timeout is in seconds.
     */
    public static class CLocReqInfo {
        public int timeout;
    }

    public static class CLocRspInfo {
        public double lat;
        public double lon;
        public String msg;
    }

    public static class CPhoneInfo {
        public String SystemLanguage;
        public String SystemVersion;
        public int SystemSdk;
        public String SystemModel;
        public String DeviceBrand;
        public String PackgeName;
        public String DeviceID;
        public int ThirdSdk;
    }

    public static class CEventInfo {
        /**
         * Defaults to "", so JSON without "name" still reads as empty rather than null.
         */
        public String name = "";
        public double valueToSum;
        public Map<String, Object> params;
    }

    public static class CPtmOrder {
        public String order_id;
        public String mid;
        public String txn_token;
        public String txn_amount;
        public String callback_url;
    }
}

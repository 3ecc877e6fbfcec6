package com.dalvaro.ads;

/**
 * Just a container for constants for the ads.
 */
public class AdsManager {

    // MARK=> TABLE NAME
    public static final String ADS_TABLE_NAME = "ads";

    // MARK=> Columns.
    public static final String FIELD_ID = "id";
    public static final String ADS_ID = "ads_id";
    public static final String TIPO = "tipo";
    public static final String ORDEN = "orden";
    public static final String IMG_URL = "img_url";
    public static final String LINK_URL = "link_url";

    /**
     * MIME types for the ads provider: the dir type describes the whole table, and the item type
     * describes one row.
     */
    public static final String ADS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.normetix.ads";
    public static final String ADS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.normetix.ads";
}

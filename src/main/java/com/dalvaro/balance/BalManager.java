/*
 * Holds the table name, content MIME types and column names shared by the balance code's queries,
 * inserts and deletes of pending call records.
 */
package com.dalvaro.balance;

public class BalManager {
    public static final String BAL_TABLE_NAME = "balance";
    public static final String BAL_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.normetix.balance";
    public static final String BAL_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.normetix.balance";

    public static final String FIELD_ID = "id";
    public static final String NUMERO = "numero";
    public static final String DURACION = "duracion";
    public static final String PAIS = "pais";
}

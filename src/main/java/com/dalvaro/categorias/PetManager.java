/*
 * Declares the table name, collection and single-item content MIME types, and column names for
 * stored request records, so code that reads or writes that table shares one set of keys. Holds
 * constants only, with no behaviour.
 */
package com.dalvaro.categorias;

public class PetManager {
    public static final String PET_TABLE_NAME = "peticiones";
    public static final String PET_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.normetix.peticiones";
    public static final String PET_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.normetix.peticiones";

    public static final String FIELD_ID = "id";
    public static final String PET_ID = "pet_id";
    public static final String FECHA = "fecha";
    public static final String CAT_ID = "cat_id";
    public static final String CAT_NOM = "cat_nom";
    public static final String MSG = "msg";
    public static final String USER_PHONE = "phone";
    public static final String USER_LAT = "lat";
    public static final String USER_LNG = "lng";
    public static final String ACTIVA = "activa";
    public static final String ABIERTO = "abierto";
}

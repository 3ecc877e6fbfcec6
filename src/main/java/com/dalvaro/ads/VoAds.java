/*
 * Keeps a local copy of server-supplied ads in a content provider table and caches each ad's image
 * as a JPEG file in a private app directory. actualizarAdsVo throttles refreshes with a timestamp
 * in the "ads_config" preferences. It sends an RPC, and on success it deletes every row on the UI
 * thread, inserts the returned ads and then calls actualizarAdsVoImages. That method removes image
 * files that belong to no stored ad and downloads the missing ones on a background thread. Readers
 * use getAds, getAdsWithImage and getAdWithImage, and getAdWithImage rotates through the ads of
 * one type. getFileName is the one naming rule that ties a row to its file, so download, existence
 * check and cleanup all depend on it.
 */
package com.dalvaro.ads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.normetix.db.DBProvider;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.Log;
import com.dalvaro.contacto.VoContacto;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.FileLog;

public class VoAds {
	static final String THIS_FILE = "VoAds";
	/**
	 * Minimum gap for non-forced refreshes; with 5 the comparison uses 1000*60*5 = 300000 ms.
	 */
	static int minutos_entre_actualizaciones = 5;

    static Boolean debug_log = false;

    public static final Uri ADS_URI = Uri.parse("content://com.normetix.db/ads");
    public static final Uri ADS_ID_URI_BASE = Uri.parse("content://com.normetix.db/ads/");

	/**
	 * Lock for the in-progress flag below, which is set before the RPC and cleared in the callback
	 * on both success and error, so a call while a request is pending returns early.
	 */
	private final static Object actualizandoAdsVoSync = new Object();
	private static Boolean actualizandoAdsVo = false;

    public int ads_id;
    public int tipo;
    public int orden;
    public String img_url;
    public String link_url;
    
    public VoAds() { }
    public VoAds(int Ads_id,int Tipo,int Orden,String Img_url,String Link_url){
    	ads_id = Ads_id;
    	tipo = Tipo;
    	orden = Orden;
    	img_url = Img_url;
    	link_url = Link_url;
    }
    
    /**
     * Builds the row written by each insert in actualizarAdsVo, using the column names from
     * AdsManager.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(AdsManager.ADS_ID, ads_id);
        cv.put(AdsManager.TIPO, tipo);
        cv.put(AdsManager.ORDEN, orden);
        cv.put(AdsManager.IMG_URL, img_url);
        cv.put(AdsManager.LINK_URL, link_url);
        return cv;
    }
    
    public static void actualizarAdsVo() {
    	actualizarAdsVo(false);
    }
    /**
     * forzar skips the time check but not the in-progress guard. Example: last reload at minute
     * 10, now minute 14, so nothing is sent unless forzar is true. The timestamp is written only
     * after a successful response, so a failed request is retried on the next call.
     */
    public static void actualizarAdsVo(final Boolean forzar) {
        if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVo) " + (forzar?": Forzar":""));
        try {
        	SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        	long lastReloadStatusTime = preferences.getLong("lastReloadVoAdsTime", 0);

        	if (lastReloadStatusTime < System.currentTimeMillis() - 1000*60*minutos_entre_actualizaciones || forzar) {
        		synchronized(actualizandoAdsVoSync) {
					if (actualizandoAdsVo) return;
					actualizandoAdsVo = true;
				}
        		VoContacto.descargar();

        		if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVo) actualizandoAdsVo");
        		VoRPC.Vo_check_Ads req = new VoRPC.Vo_check_Ads();
                
                DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate() {
                	@Override
                    public void run(final VoObject response, final VoRPC.Vo_error error) {
                		// The response is handled on the UI thread, so the table rewrite and the
                		// flag reset run there and not on the RPC thread.
                		AndroidUtilities.runOnUIThread(new Runnable() {
                			@Override
                			public void run() {
                        		if (error == null) {
                        			VoRPC.Vo_checked_Ads res = (VoRPC.Vo_checked_Ads)response;
                        			
                        			// All rows are removed before inserting, so an ad missing from
                        			// the response disappears from the table.
                        			ApplicationLoader.applicationContext.getContentResolver().delete(ADS_URI, null, null);
                        			
                        			for (VoAds va : res.list) {
										if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVo) ID: " + va.ads_id);
                        				ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
                        				cr.insert(VoAds.ADS_URI, va.getContentValues());
                        			}
            	    				try {
            		    				SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
            		                    preferences.edit().putLong("lastReloadVoAdsTime", System.currentTimeMillis()).apply();
            	    				} catch (Exception e) {
            	    					FileLog.e("tmessages", e);
            	    				}
                    				// Runs after the table is rewritten, so the cleanup and the
                    				// downloads work from the new ad list.
                    				actualizarAdsVoImages();//para ensegida actualizar las imagenes
                        		} else {
                    				if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVo) ErrorText: " + error.text);
                        		}
								synchronized(actualizandoAdsVoSync) {
									actualizandoAdsVo = false;
								}
                			}
                        });
                    }
        		});
        	}
        }
        catch (Exception e) {
			if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVo) Exception: " + e.getMessage());
        }
    }

    /**
     * Cleanup runs on the caller's thread before the list is read. Only the downloads run in the
     * new thread, over the list read here for all types (tipo 0). An ad whose file already exists
     * is skipped. A failed download or a null decode writes no file, so that image is tried again
     * on the next sync.
     */
    public static void actualizarAdsVoImages() {
        eliminarAdsVoImages();
		if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVoImages)");
        final ArrayList<VoAds> lista = getAds(0);
        Thread t = new Thread(){
            public void run() {
                for (VoAds va : lista) {
					if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVoImages) ID: " + va.ads_id + ", va.img_url: " + va.img_url);
                    if (checkImageExists(va)) continue;
                    try {
						if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVoImages) Leyendo");
                        URL url = new URL(va.img_url);
                        Bitmap bmp;
                        try (InputStream in = url.openConnection().getInputStream()) {
                            bmp = BitmapFactory.decodeStream(in);
                        }
                        if (bmp != null) saveToInternalStorage(bmp,getFileName(va));
						else {
						    if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVoImages) Imagen no Obtenida");
                        }
                    }
                    catch (Exception e) {
                    	if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](actualizarAdsVoImages) Exception: " + e.getMessage());
                    }
                }
            }
        };
        t.start();
    }

	/**
	 * Always writes JPEG at quality 80, whatever the source format, which matches the ".jpg"
	 * suffix from getFileName. On any error the file is removed so that checkImageExists does not
	 * count it.
	 */
	public static void saveToInternalStorage(Bitmap bitmapImage,String file_name){
        File mypath=new File(getImagePath(),file_name);
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
           bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        	if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](saveToInternalStorage) Imagen Guardada: " + file_name);
        } catch (Exception e) {
        	// A partial file would count as downloaded, so it is removed.
        	mypath.delete();
        	if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](saveToInternalStorage) Exception: " + e.getMessage());
        }
	}

	public static String getFileName(VoAds va){
        String file_name = (Integer.toString(va.ads_id) + "_" + va.img_url.substring(va.img_url.lastIndexOf('/') + 1));
        file_name = file_name.replaceAll("\\.", "_");
        file_name = file_name + ".jpg";
        return file_name;
	}

    /**
     * getDir creates the directory if needed. Every image read, write and cleanup goes through
     * this path.
     */
    public static String getImagePath() {
        ContextWrapper cw = new ContextWrapper(ApplicationLoader.applicationContext);
        File directory = cw.getDir("ads", Context.MODE_PRIVATE);
        return directory.getAbsolutePath();
    }

    /**
     * A zero-length file counts as missing, so an empty file is downloaded again. Any exception,
     * including a null img_url in getFileName, also gives false.
     */
    public static Boolean checkImageExists(VoAds va) {
        try {
			File f = new File(getImagePath(), getFileName(va));
            if (!f.exists()) return false;
            if (f.length() == 0) return false;
        }
        catch (Exception ex) {
			if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](checkImageExists) Exception: " + ex.getMessage());
            // Error trying to read the given file
            return false;
        }
		return true;
	}

	/**
	 * Returns null when no ad of this type has an image yet. The per-type key (for example
	 * "ultimoAdsTipo2") stores the last index. With 3 ads, a stored 1 gives index 2 and a stored 2
	 * wraps to 0. A stored -1, or an index no longer valid because the list shrank, picks a random
	 * start. The chosen index is saved so the next call moves on.
	 */
	public static VoAds getAdWithImage(int tipo) {
		ArrayList<VoAds> ads = getAdsWithImage(tipo);
		if (ads.size()==0) return null;

		SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
		int ultimoAds = -1;
		// getInt throws ClassCastException if the key holds another type; that is caught and the
		// value stays -1, which leads to a random pick.
		try {ultimoAds = preferences.getInt("ultimoAdsTipo" + Integer.toString(tipo),-1);} catch (Exception e) {}
		if (ultimoAds >= ads.size() || ultimoAds == -1) {
			Random r = new Random(System.currentTimeMillis());
			ultimoAds = r.nextInt(ads.size());
		}
		else {
			ultimoAds++;
			if (ultimoAds >= ads.size()) ultimoAds = 0;
		}

		try {
			preferences.edit().putInt("ultimoAdsTipo" + Integer.toString(tipo),ultimoAds).apply();
		} catch (Exception e) {
			FileLog.e("tmessages", e);
		}

		return ads.get(ultimoAds);
	}

    /**
     * Keeps the query's order and drops ads whose image file is absent or empty.
     */
    public static ArrayList<VoAds> getAdsWithImage(int tipo) {
    	ArrayList<VoAds> ads = getAds(tipo);
    	ArrayList<VoAds> lista = new ArrayList<VoAds>();
		
    	// ahora verificar si el file existe.
		for (VoAds va : ads) {
			if (checkImageExists(va)) {
				lista.add(va);
			}
		}

		if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](getAdsWithImage) Size: " + lista.size());
    	return lista;
    }

	/**
	 * tipo 0 means no filter, so all types are returned. No sort order is passed, so the orden
	 * column plays no part in the order here. A null cursor gives an empty list. An exception
	 * while reading is logged and returns the rows read so far. The cursor is closed in every
	 * case.
	 */
	public static ArrayList<VoAds> getAds(int tipo) {
        ArrayList<VoAds> lista = new ArrayList<VoAds>();
        Context context = ApplicationLoader.applicationContext;

        Cursor c = context.getContentResolver().query(
                ADS_URI, DBProvider.ADS_FULL_PROJECTION,
                tipo != 0 ? AdsManager.TIPO+"=?" : null,
		        tipo != 0 ? new String[] {Integer.toString(tipo)} : null,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        VoAds va = new VoAds(
                            c.getInt(c.getColumnIndex(AdsManager.ADS_ID)),
                            c.getInt(c.getColumnIndex(AdsManager.TIPO)),
                            c.getInt(c.getColumnIndex(AdsManager.ORDEN)),
                            c.getString(c.getColumnIndex(AdsManager.IMG_URL)),
                            c.getString(c.getColumnIndex(AdsManager.LINK_URL)));
                        lista.add(va);
                    } while (c.moveToNext());
                }

            } catch (Exception e) {
				Log.e(THIS_FILE, "Error on looping over vo ads list", e);

            } finally {
                c.close();
            }
        }

		if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](getAds) Size: " + lista.size());
		return lista;
	}

    /**
     * Deletes every file in the image directory whose name does not match getFileName of some
     * current row. listFiles returns null if the directory cannot be listed, and then nothing is
     * deleted. Any exception stops the loop, leaving the remaining files in place.
     */
    public static void eliminarAdsVoImages() {
        ArrayList<VoAds> lista = getAds(0);
		if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](eliminarAdsVoImages)");
    	try {
			File f = new File(getImagePath());
            File file[] = f.listFiles();
                
            if (file==null) return;

        	if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](eliminarAdsVoImages) Length: " + file.length);
            for (File fl : file) {
            	if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](eliminarAdsVoImages) FileName: " + fl.getName());
            	Boolean eliminar = true;
            	for (VoAds va : lista) {
            		// A file is kept if its name is the expected file name of any current
            		// ad. All other files in the directory are deleted.
            		if (fl.getName().equals(getFileName(va))) {
            			eliminar = false;
            			break;
            		}
            	}
            	if (eliminar) {
            		if (fl.delete()) {
            			if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](eliminarAdsVoImages) Eliminado");
            		}
            	}
            }
    	}
    	catch (Exception ex) {
			if (debug_log) FileLog.e("DALVARO_DBG", "[VoAds](eliminarAdsVoImages) Exception: " + ex.getMessage());
    	}
    }
}

/*
 * Sets up the SIP accounts for a signed-in user and keeps a second, provider account current. The
 * constructor clears earlier state, registers account 1 from the user's own SIP credentials and
 * writes default SIP preferences and codec priorities. It then starts the other services and
 * forces a provider fetch. ActAuxAccount fetches provider credentials over RPC; when they differ
 * from those stored in the "mainconfig" preferences, it replaces account 2 and broadcasts a SIP
 * restart request. init starts a handler loop that repeats the fetch, throttled by a stored
 * timestamp, while a shared flag keeps two fetches from overlapping.
 */
package com.dalvaro.sip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.normetix.api.SipProfile;
import com.normetix.messenger.ApplicationLoader;
import com.normetix.utils.CustomDistribution;
import com.normetix.utils.PreferencesProviderWrapper;
import com.normetix.utils.PreferencesWrapper;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.contacto.VoContacto;
import com.dalvaro.messenger.VoObject;
import com.dalvaro.messenger.VoRPC;
import com.dalvaro.messenger.VoRequest;
import com.dalvaro.messenger.DalvaRoRequests;
import com.dalvaro.sistemagps.VoSistemaGPS;

import java.util.HashMap;

import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

public class DalvaRoSetSipUser

{
	private static final String THIS_FILE = "Voice One Set Sip User";

	/**
	 * Set only by init, which is also the only place that first posts updateData, so updateData
	 * always finds it set.
	 */
	private static Handler handler;

	/**
	 * Minimum age, in seconds, of the last successful provider fetch before a non-forced
	 * ActAuxAccount fetches again. 300 * 1000 = 300000 ms, which fits in an int.
	 */
	private static int conf_tiempo_act_auxsipprov = 300; //SEGUNDOS

	/**
	 * Ticks every 30 s after init's first 1 s delay. It fetches only when the client is activated
	 * and the 300 s check in ActAuxAccount passes, so most ticks do nothing. A failed fetch leaves
	 * the timestamp unchanged, so it is retried on the next tick.
	 */
	private static Runnable updateData = new Runnable()
	{
		@Override
		public void run()
		{
			if (UserConfig.isClientActivated())
			{
				ActAuxAccount(false);
			}
			// Re-posted even when the client is not activated, so once started the loop keeps
			// running.
			handler.postDelayed(updateData, 30 * 1000);
		}
	};

	private static final Object actualizando_auxsip_sync = new Object();
	/**
	 * True while a provider fetch is in flight. It is set under the lock before the RPC and
	 * cleared in the callback after success or error, so any call made meanwhile returns at once.
	 */
	private static Boolean actualizando_auxsip = false;

	/**
	 * String defaults written into PreferencesWrapper by ConfigurarPreferencias. user_agent is
	 * computed once, when the class loads.
	 */
	public static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>()
	{
		private static final long serialVersionUID = 1L;

		{
			//Strings properties
			put("user_agent", CustomDistribution.getUserAgent());
			put("log_level", "1");
			put("use_srtp", "0");
			put("use_zrtp", "1");
			put("network_udp_transport_port", "0");
			put("keep_alive_interval_wifi", "80");
			put("keep_alive_interval_mobile", "40");
			put("network_rtp_port", "-1");
			put("echo_mode", "3");
			put("snd_clock_rate", "16000");
			put("sip_audio_mode", "2");
			put("audio_implementation", "1");
			put("call_ui_package", "");
		}
	};


	/**
	 * Boolean defaults, written the same way. buildAccount also reads enable_stun from here, so
	 * while it is false both STUN fields of every built account are 0.
	 */
	private static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>()
	{
		private static final long serialVersionUID = 1L;

		{
			put("lock_wifi", true);
			put("lock_wifi_perfs", false);

			//Network
			put("enable_tcp", false);
			put("enable_udp", true);
			put("enable_tls", false);

			put("use_ipv6", false);
			put("enable_ice", false);
			put("ice_aggressive", true);
			put("enable_turn", false);
			put("enable_stun", false);

			put("enable_stun2", false);

			put("enable_qos", false);

			put("use_wifi_in", true);
			put("use_wifi_out", true);
			put("use_other_in", true);
			put("use_other_out", true);

			put("use_3g_in", true);
			put("use_3g_out", true);
			put("use_gprs_in", true);
			put("use_gprs_out", true);
			put("use_edge_in", true);
			put("use_edge_out", true);
			put("use_anyway_in", true);
			put("use_anyway_out", true);
			put("use_roaming_in", true);
			put("use_roaming_out", true);

			//Audio
			put("echo_cancellation", true);
			put("enable_vad", true);
			put("enable_ns", true);
			put("use_webrtc_hack", false);
			put("restart_aud_on_routing_change", true);

			//Integration
			put("integrate_with_native_calllogs", true);
			put("integrate_with_native_dialer", false);
			put("integrate_tel_privileged", true);

			//Advanced
			put("auto_record_calls", false);
			put("support_multiple_calls", false);
			put("use_video", false);
			put("play_waittone_on_hold", false);
		}
	};


	/**
	 * Has no entries, so the float loop in ConfigurarPreferencias writes nothing.
	 */
	private static final HashMap<String, Float> FLOAT_PREFS = new HashMap<String, Float>()
	{
		private static final long serialVersionUID = 1L;
	};


	/**
	 * These instance fields are set only when the constructor receives a non-null user; otherwise
	 * they stay null.
	 */
	protected SipProfile account = null;
	protected PreferencesWrapper prefs = null;
	PreferencesProviderWrapper prefs_prov = null;
	protected VoRPC.VoUser user = null;



	public DalvaRoSetSipUser(VoRPC.VoUser User)
	{
		// Runs first so that its delAccounts call cannot remove account 1 created below. Because
		// it empties the sipprov_* values, the forced ActAuxAccount below sees any non-empty
		// provider data as changed: a stored "" against a received "u" rebuilds account 2.
		LimpiarTodo();
		Context context = ApplicationLoader.applicationContext;
		if (User != null)
		{
			user = User;

			// Create the new account
			account = buildAccount(new SipProfile(), user);
			account.id = 1;
			DalvaRoSipGeneric.setAccount(account); 


			// Initialize the pref wrapper for this account
			prefs_prov = new PreferencesProviderWrapper(context);
			prefs_prov.setPreferenceBooleanValue("has_already_setup", false);
			prefs_prov.resetAllDefaultValues();    

			prefs = new PreferencesWrapper(context);
			prefs.resetAllDefaultValues();
			// Writes after resetAllDefaultValues, so these defaults replace the reset values.
			prefs.startEditing();
			ConfigurarPreferencias(prefs);
			prefs.endEditing(); 


			VoPeticion.Inicio();

			ActAuxAccount(true);

			VoSistemaGPS.SetUser(User);

			/*Contactos*/

			VoContacto.descargar();

		}

		// Broadcast even for a null user, after LimpiarTodo has deleted every account.
		Intent intent = new Intent("com.normetix.service.ACTION_SIP_REQUEST_RESTART");
		context.sendBroadcast(intent);

	}

	/**
	 * Only the first call creates the handler and starts the loop; later calls do nothing.
	 */
	public static void init()
	{
		if (handler == null)
		{
			handler = new Handler();
			handler.postDelayed(updateData, 1000);
		}
	}

	private static SharedPreferences getPreferencias()
	{
		Context context = ApplicationLoader.applicationContext;
		return context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
	}

	/**
	 * True once the ActAuxAccount callback has stored a non-empty provider domain. LimpiarTodo
	 * empties it, so it stays false from the constructor until that happens.
	 */
	public static boolean Exist_AuxAccount()
	{
		SharedPreferences preferencias = getPreferencias();
		String sipprov_domain = preferencias.getString("sipprov_domain", "");
		return sipprov_domain.length() != 0;
	}

	public static void ActAuxAccount(Boolean forzar)
	{
		Context context = ApplicationLoader.applicationContext;
		SharedPreferences preferences = context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);

		final long ultima_act_auxsipprov = preferences.getLong("ultima_act_auxsipprov", 0);
		// Example: with the last success at 1,000,000 ms and now at 1,200,000, the threshold is
		// 900,000, so nothing is fetched unless forzar is set. At 1,400,000 the threshold is
		// 1,100,000 and the fetch runs. A stored 0 (never fetched) passes.
		if (ultima_act_auxsipprov < System.currentTimeMillis() - conf_tiempo_act_auxsipprov * 1000 || forzar)
		{
			// Checking and setting inside one synchronized block stops two callers from both
			// starting a fetch.
			synchronized (actualizando_auxsip_sync)
			{
				if (actualizando_auxsip)
				{
					return;
				}
				actualizando_auxsip = true;
			}

			VoRPC.Vo_get_AuxSipProv req = new VoRPC.Vo_get_AuxSipProv();
			DalvaRoRequests.getInstance().performRpc(req, new VoRequest.RPCRequestDelegate()
			{
				@Override
				public void run(final VoObject response, final VoRPC.Vo_error error)
				{
					// The reply is handled on the UI thread, where the stored timestamp and
					// provider keys are read and written.
					AndroidUtilities.runOnUIThread(new Runnable()
					{
						@Override
						public void run()
						{

							if (error == null)
							{
								final Context context = ApplicationLoader.applicationContext;
								final SharedPreferences preferencias = getPreferencias();
								try
								{
									// Saved on every successful reply, before comparing, so even
									// an unchanged reply postpones the next non-forced fetch by
									// 300 s.
									preferencias.edit().putLong("ultima_act_auxsipprov", System.currentTimeMillis()).apply();
								}
								catch (Exception e)
								{
									FileLog.e("tmessages", e);
								}

								VoRPC.Vo_got_AuxSipProv res = (VoRPC.Vo_got_AuxSipProv) response;

								Boolean actualizar = false;

								// Each field is compared with its stored value, defaulting to "",
								// so a difference in any of user, secret or domain triggers a
								// rebuild.
								if (!res.sipprov_user.equals(preferencias.getString("sipprov_user", "")))
								{
									actualizar = true;
								}
								if (!res.sipprov_secret.equals(preferencias.getString("sipprov_secret", "")))
								{
									actualizar = true;
								}
								if (!res.sipprov_domain.equals(preferencias.getString("sipprov_domain", "")))
								{
									actualizar = true;
								}

								if (actualizar)
								{
									VoRPC.VoUser user_proveedor = new VoRPC.VoUser();
									user_proveedor.sip_user = res.sipprov_user;
									user_proveedor.sip_secret = res.sipprov_secret;
									user_proveedor.sip_domain = res.sipprov_domain;
									// buildAccount takes the display name from tl_user, so the
									// provider account shows the current user's name.
									user_proveedor.tl_user = UserConfig.getCurrentUser();

									SipProfile account_prov = buildAccount(new SipProfile(), user_proveedor);
									account_prov.id = 2;
									// Removes the previous provider profile under id 2 before
									// registering the new one with the same id.
									DalvaRoSipGeneric.delAccount(2);
									DalvaRoSipGeneric.setAccount(account_prov); 

									Intent intent = new Intent("com.normetix.service.ACTION_SIP_REQUEST_RESTART");
									context.sendBroadcast(intent);

									try
									{
										// Saved only after the restart request; these are the
										// values that the next comparison and Exist_AuxAccount
										// read.
										preferencias.edit().putString("sipprov_user", res.sipprov_user).apply();
										preferencias.edit().putString("sipprov_secret", res.sipprov_secret).apply();
										preferencias.edit().putString("sipprov_domain", res.sipprov_domain).apply();
									}
									catch (Exception e)
									{
										FileLog.e("tmessages", e);
									}


								}

							}
							else
							{
								FileLog.e("DALVARO_DBG", "[DalvaRoSetSipUser](ActAuxAccount) ErrorText: " + error.text);
							}

							// Cleared on both branches, so a failed fetch does not block later
							// ones.
							synchronized (actualizando_auxsip_sync)
							{
								actualizando_auxsip = false;
							}

						}
					});
				}
			});
		}
	}

	/**
	 * Calls the VoPeticion and VoSistemaGPS resets, removes all SIP accounts, and empties the
	 * stored provider credentials and account id.
	 */
	private void LimpiarTodo()
	{
 
		VoPeticion.Restablecer();
		// Remove all account of this store
		DalvaRoSipGeneric.delAccounts();
		VoSistemaGPS.Restablecer();

		try
		{
			final SharedPreferences preferencias = getPreferencias();
			preferencias.edit().putInt("sipprov_account_id", 0).apply();
			preferencias.edit().putString("sipprov_user", "").apply();
			preferencias.edit().putString("sipprov_secret", "").apply();
			preferencias.edit().putString("sipprov_domain", "").apply();
		}
		catch (Exception e)
		{
			FileLog.e("tmessages", e);
		}
	}

	/**
	 * sipRestart runs as soon as ActAuxAccount returns, which may be before the forced fetch's
	 * reply is applied. A changed reply sends its own restart broadcast. If a fetch is already in
	 * flight, no new one starts.
	 */
	public static void Recargar()
	{
		ActAuxAccount(true);
		DalvaRoSipGeneric.sipRestart();
	}

	/**
	 * Fills the given profile in place and returns it. With sip_user "u" and sip_domain "d",
	 * acc_id is "sip:u@d" and reg_uri is "sip:d". First name "X" with last name "" gives the
	 * display name "X"; with last name "Y" it gives "X Y".
	 */
	public static SipProfile buildAccount(SipProfile account, VoRPC.VoUser user)
	{
		// Default items
		account.wizard = "DALVARO";

		account.display_name = user.tl_user.first_name + (user.tl_user.last_name.equals("") ? "" : " " + user.tl_user.last_name);
		account.transport = 1;
		account.active = true;
		account.priority = 255;//Prioridad máxima

		// Register section
		String user_domain = "sip:" + user.sip_domain;
		String account_username = "sip:" + user.sip_user + "@" + user.sip_domain;
		account.acc_id = account_username;
		account.reg_uri = user_domain;
		account.publish_enabled = 0;  
		account.pidf_tuple_id = null;
		account.reg_timeout = 300;
		account.reg_delay_before_refresh = 30;
		account.ka_interval = 15;

		// Call settings section
		account.allow_contact_rewrite = false;
		account.allow_via_rewrite = false;
		account.allow_sdp_nat_rewrite = false;
		account.use_srtp = 0;
		account.use_zrtp = 0;

		// Proxy section       
		account.proxies = null;
		account.reg_use_proxy = 0;


		// Auth section
		account.realm = "*";
		account.username = user.sip_user;
		account.data = user.sip_secret;
		account.scheme = "Digest";
		account.datatype = 0;
		account.initial_auth = false;
		account.auth_algo = "";

		// Publish section
		account.mwi_enabled = false;

		// Advanced section
		account.ipv6_media_use = 0;
		account.use_rfc5626 = false;
		account.rtp_port = -1;
		account.rtp_public_addr = "";
		account.rtp_bound_addr = "";
		account.sip_stun_use = BOOLEAN_PREFS.get("enable_stun") ? 1 : 0;
		account.media_stun_use = BOOLEAN_PREFS.get("enable_stun") ? 1 : 0;
		account.ice_cfg_enable = 0;
		account.turn_cfg_enable = 0;

		return account;
	}




	/**
	 * The constructor calls this between startEditing and endEditing. It sets
	 * has_already_setup_service only after all defaults and codec priorities are written.
	 */
	private void ConfigurarPreferencias(PreferencesWrapper prefs)
	{
		// Set default values for string
		for (String key : STRING_PREFS.keySet())
		{
			prefs.setPreferenceStringValue(key, STRING_PREFS.get(key));
		}

		// Set default values for booleans
		for (String key : BOOLEAN_PREFS.keySet())
		{
			prefs.setPreferenceBooleanValue(key, BOOLEAN_PREFS.get(key));
		}

		// Set default values for floats
		for (String key : FLOAT_PREFS.keySet())
		{
			prefs.setPreferenceFloatValue(key, FLOAT_PREFS.get(key));
		}

		ConfigurarCodecs(prefs);

		prefs.setPreferenceBooleanValue("has_already_setup_service", true);

	}

	private void ConfigurarCodecs(PreferencesWrapper prefs)
	{
		// G729 priority for wideband and narrowband
		prefs.setCodecPriority("G729/8000/1", "wb", "250");
		prefs.setCodecPriority("G729/8000/1", "nb", "250");
	}

}

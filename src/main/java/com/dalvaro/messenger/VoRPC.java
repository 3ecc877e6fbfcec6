/*
 * Plain public-field payloads passed through DalvaRoRequests.performRpc. A request class is sent,
 * and the delegate's response is cast to its counterpart: ActAuxAccount, for instance, sends an
 * empty Vo_get_AuxSipProv and reads a Vo_got_AuxSipProv back. Every nested class except
 * PetConfCats extends VoObject, so it fits the delegate's response parameter. Errors arrive
 * separately as Vo_error.
 */
package com.dalvaro.messenger;

import com.google.android.gms.maps.model.LatLng;
import com.dalvaro.ads.VoAds;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.contacto.VoContacto;
import com.dalvaro.ui.Adapters.CountryTariffAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.telegram.messenger.TLRPC;

public class VoRPC

{
	/**
	 * Has no fields, so a reply of this type carries no data.
	 */
	public static class Vo_seted_PetConf_Pos extends VoObject { }


	public static class Vo_set_PetConf_Pos extends VoObject
	{
		public int user_id;
		public LatLng ubicacion;
	}


	/**
	 * Per-category settings entry held in Vo_geted_PetConf.cats. It does not extend VoObject, so
	 * it cannot be a delegate response on its own.
	 */
	public static class PetConfCats
	{
		public Integer cat_id;
		public boolean mostrar_ubicacion;
		public boolean act_ubicacion;
		public boolean usar_ubicacion;
		public LatLng ubicacion;
		public String codigo_pais;
	}

	public static class Vo_geted_PetConf extends VoObject
	{
		public ArrayList<PetConfCats> cats;
	}

	public static class Vo_get_PetConf extends VoObject
	{
		public int user_id;
	}

	/**
	 * Carries the same settings as PetConfCats, but applies one shared set of flags and location
	 * to a whole list of category ids.
	 */
	public static class Vo_set_PetConf extends VoObject
	{
		public int user_id;
		public ArrayList<Integer> cat_ids;
		public boolean usar_ubicacion;
		public boolean mostrar_ubicacion;
		public boolean act_ubicacion;
		public LatLng ubicacion;
		public String codigo_pais;
	}

	public static class Vo_eliminadas_Peticiones extends VoObject { }

	public static class Vo_eliminar_Peticiones extends VoObject
	{
		public int pet_id;
	}

	public static class Vo_checked_misPeticiones extends VoObject
	{
		public ArrayList<VoPeticion> list;
	}

	public static class Vo_check_misPeticiones extends VoObject
	{
		public int user_id;
	}

	public static class Vo_checked_PeticionAct extends VoObject
	{
		/**
		 * A Boolean wrapper, so an absent value is null rather than false.
		 */
		public Boolean activa;
	}

	public static class Vo_check_PeticionAct extends VoObject
	{
		public int pet_id;
	}

	public static class Vo_newRes_Peticion extends VoObject { }

	public static class Vo_new_Peticion extends VoObject
	{
		public VoPeticion peticion;
	}

	public static class Vo_checked_Categorias extends VoObject
	{
		public String codigo_pais;
		public ArrayList<VoPeticion.Categoria> list;
	}

	public static class Vo_check_Categorias extends VoObject
	{
		/**
		 * Defaults to false. The matching response, Vo_checked_Categorias, has a codigo_pais field
		 * next to its category list.
		 */
		public Boolean get_codigo_pais = false;
	}

	public static class Vo_checked_Peticiones extends VoObject
	{
		public ArrayList<VoPeticion> list;
	}

	public static class Vo_check_Peticiones extends VoObject
	{
		public int user_id;
		public int desde_id;
	}

	public static class Vo_seted_SistGPS_Pos extends VoObject { }

	public static class Vo_set_SistGPS_Pos extends VoObject
	{
		public LatLng ubicacion;
		public float aux;
	}

	public static class Vo_sent_LlamadaBalance extends VoObject
	{
		public String balance;
	}

	public static class Vo_send_LlamadaBalance extends VoObject
	{
		public String numero;
		public int duracion;
	}

	public static class Vo_got_Balance extends VoObject
	{
		public String balance;
	}

	public static class Vo_get_Balance extends VoObject { }

	/**
	 * ActAuxAccount compares these three fields with the values stored under the same keys in
	 * "mainconfig" and rebuilds SIP account 2 when any of them differs.
	 */
	public static class Vo_got_AuxSipProv extends VoObject
	{
		public String sipprov_user;
		public String sipprov_secret;
		public String sipprov_domain;
	}

	public static class Vo_get_AuxSipProv extends VoObject { }

	public static class Vo_checked_Tariff extends VoObject
	{
		public ArrayList<CountryTariffAdapter.Country> list;
	}

	public static class Vo_check_Tariff extends VoObject { }

	public static class Vo_checked_Numeros extends VoObject
	{
		public ArrayList<VoContacto> list;
	}

	public static class Vo_check_Numeros extends VoObject { }

	public static class Vo_checked_Ads extends VoObject
	{
		public ArrayList<VoAds> list;
	}

	public static class Vo_check_Ads extends VoObject { }

	/**
	 * buildAccount reads tl_user for the display name, and sip_user, sip_secret and sip_domain for
	 * the SIP identity and credentials.
	 */
	public static class VoUser extends VoObject
	{
		public TLRPC.User tl_user;
		public int id;
		public boolean inactive;
		public String sistgps_username;
		public String sistgps_password;
		public String sip_user;
		public String sip_secret;
		public String sip_domain;
	}

	public static class Vo_userSelf extends VoUser
	{
	}

	public static class Vo_checked_Users extends VoObject
	{
		public ArrayList<Vo_checked_User> vo_users;
	}

	public static class Vo_check_Users extends VoObject
	{
		public ArrayList<String> no_contacts_phone;
	}

	public static class Vo_checked_User extends VoObject
	{
		public int id;
		public String phone;
	}

	public static class Vo_check_User extends VoObject
	{
		public String phone;
	}

	public static class Vo_auth_signUp extends VoObject
	{
		public String first_name;
		public String last_name;
		public String email;
		public Date birthday;
		public int genero;
		public String phone;
		public int id;
	}

	public static class Vo_auth_signedIn extends VoObject
	{
		public VoUser user;
	}

	public static class Vo_auth_signIn extends VoObject
	{
		public String phone;
		public int id;
	}

	/**
	 * Passed as the delegate's second argument. ActAuxAccount treats null as success and logs text
	 * otherwise.
	 */
	public static class Vo_error extends VoObject
	{
		public int code;
		public String text;
	}
}

// Stand-in for the app's backend (every vo_url_* endpoint): data kept in memory, seeded from datos.txt beside this file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class Backend {
	static final int PUERTO = 18080;
	static final String DATOS = "stubs/server/backend/datos.txt";

	static class Usuario {
		int userId, id, genero;
		String phone, firstName, lastName, email, birthday, sipUser, sipSecret, gpsUser, gpsPass;
	}

	static class Peticion {
		int petId, tlId, catId;
		long fecha;
		boolean borrada, soloCercanos, mostrarUbicacion;
		String phone, msg, codigoPais;
		double lat, lng;
	}

	static class Conf {
		List<Integer> cats = new ArrayList<>();
		String codigoPais;
		int usar, act, mostrar;
		double lat, lng;
	}

	static class Fallo extends RuntimeException {
		Fallo(String texto) { super(texto); }
	}

	final HttpServer servidor;
	final Random azar = new Random();
	final Map<String, String> config = new HashMap<>();
	final Map<Integer, String> categorias = new LinkedHashMap<>();
	final List<String[]> tarifas = new ArrayList<>();
	final List<String[]> anuncios = new ArrayList<>();
	final List<String[]> numeros = new ArrayList<>();
	final Map<String, byte[]> imagenes = new HashMap<>();
	final Map<String, Usuario> usuarios = new LinkedHashMap<>();
	final List<Peticion> peticiones = new ArrayList<>();
	final Map<Integer, Conf> confs = new HashMap<>();
	final Map<Integer, double[]> posiciones = new HashMap<>();
	final Map<String, BigDecimal> saldos = new HashMap<>();
	final Map<String, String> posicionesGps = new HashMap<>();
	int ultimoUsuario = 0, ultimaPeticion = 0;

	public static void main(String[] args) throws Exception {
		iniciar();
		System.out.println("Backend en http://127.0.0.1:" + PUERTO + "/");
		Thread.currentThread().join();
	}

	public static Backend iniciar() throws IOException {
		return new Backend();
	}

	public void detener() {
		servidor.stop(0);
	}

	Backend() throws IOException {
		cargarDatos();
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", PUERTO), 0);
		servidor.createContext("/", this::manejar);
		servidor.start();
	}

	void cargarDatos() throws IOException {
		for (String linea : Files.readAllLines(Path.of(DATOS), StandardCharsets.UTF_8)) {
			if (linea.isBlank() || linea.startsWith("#")) continue;
			String[] c = linea.split(";", -1);
			switch (c[0]) {
				case "config": config.put(c[1], c[2]); break;
				case "categoria": categorias.put(Integer.parseInt(c[1]), c[2]); break;
				case "tarifa": tarifas.add(c); break;
				case "numero": numeros.add(c); break;
				case "anuncio":
					anuncios.add(c);
					imagenes.put(c[4], png(new Color(Integer.parseInt(c[6], 16))));
					break;
				case "usuario":
					registrar(c[1], Integer.parseInt(c[2]), c[3], c[4], "", "", 0);
					break;
			}
		}
	}

	static byte[] png(Color color) throws IOException {
		BufferedImage img = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 16);
		g.dispose();
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		ImageIO.write(img, "png", salida);
		return salida.toByteArray();
	}

	void manejar(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		int codigo = 200;
		String tipo = "application/json; charset=utf-8";
		byte[] cuerpo;
		if (ruta.startsWith("/img/")) {
			cuerpo = imagenes.get(ruta.substring(5));
			tipo = "image/png";
			if (cuerpo == null) {
				codigo = 404;
				cuerpo = new byte[0];
			}
		} else {
			Map<String, List<String>> f = formulario(ex);
			String texto;
			try {
				synchronized (this) {
					texto = atender(ruta, f);
				}
			} catch (Fallo e) {
				texto = json(obj("error", obj("text", e.getMessage())));
			} catch (RuntimeException e) {
				texto = json(obj("error", obj("text", "ERROR: " + e)));
			}
			if (texto == null) {
				codigo = 404;
				texto = json(obj("error", obj("text", "NO_EXISTE " + ruta)));
			}
			if (ruta.equals("/set_sistgps_pos")) tipo = "text/plain; charset=utf-8";
			cuerpo = texto.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		ex.getResponseBody().write(cuerpo);
		ex.close();
	}

	static Map<String, List<String>> formulario(HttpExchange ex) throws IOException {
		Charset juego = StandardCharsets.ISO_8859_1;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().contains("charset=")) {
			juego = Charset.forName(ct.substring(ct.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
		}
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String consulta = ex.getRequestURI().getRawQuery();
		Map<String, List<String>> f = new HashMap<>();
		for (String par : ((consulta == null ? "" : consulta) + "&" + cuerpo).split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), juego);
			String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), juego);
			f.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
		return f;
	}

	static String p(Map<String, List<String>> f, String k) {
		List<String> v = f.get(k);
		return v == null ? "" : v.get(0);
	}

	static int n(Map<String, List<String>> f, String k) {
		try {
			return Integer.parseInt(p(f, k).trim());
		} catch (NumberFormatException e) {
			throw new Fallo("PARAMETRO_INVALIDO " + k);
		}
	}

	static double d(Map<String, List<String>> f, String k) {
		try {
			return p(f, k).isEmpty() ? 0 : Double.parseDouble(p(f, k).trim());
		} catch (NumberFormatException e) {
			throw new Fallo("PARAMETRO_INVALIDO " + k);
		}
	}

	static String digitos(String phone) {
		return phone.replaceAll("[^0-9]", "");
	}

	String atender(String ruta, Map<String, List<String>> f) {
		switch (ruta) {
			case "/auth_sign_up":
				return ok(usuarioJson(registrar(p(f, "phone"), n(f, "id"), p(f, "first_name"), p(f, "last_name"),
						p(f, "email"), p(f, "birthday"), p(f, "genero").isEmpty() ? 0 : n(f, "genero"))));
			case "/auth_sign_in": {
				Usuario u = usuarios.get(digitos(p(f, "phone")));
				if (u == null || u.id != n(f, "id")) throw new Fallo("USUARIO_NO_REGISTRADO");
				return ok(usuarioJson(u));
			}
			case "/check_user": {
				Usuario u = usuarios.get(digitos(p(f, "phone")));
				if (u == null) throw new Fallo("USUARIO_NO_REGISTRADO");
				return ok(obj("user_id", u.id, "phone", u.phone));
			}
			case "/check_users": {
				List<Object> lista = new ArrayList<>();
				for (String phone : f.getOrDefault("phones[]", List.of())) {
					Usuario u = usuarios.get(digitos(phone));
					if (u != null) lista.add(obj("user_id", u.id, "phone", phone));
				}
				return ok(obj("users", lista));
			}
			case "/get_categorias": {
				List<Object> lista = new ArrayList<>();
				categorias.forEach((id, nombre) -> lista.add(obj("cat_id", id, "nombre", nombre)));
				return ok(obj("categorias", lista, "codigo_pais", p(f, "get_codigo_pais").equals("1") ? config.get("codigo_pais") : null));
			}
			case "/new_peticion": return ok(obj("pet_id", nuevaPeticion(f).petId));
			case "/get_peticiones": return ok(obj("peticiones", recibidas(n(f, "user_id"), n(f, "desde_id"))));
			case "/get_mispeticiones": {
				List<Object> lista = new ArrayList<>();
				int tlId = n(f, "user_id");
				for (Peticion pe : peticiones) if (pe.tlId == tlId && !pe.borrada) lista.add(peticionJson(pe));
				return ok(obj("peticiones", lista));
			}
			case "/get_peticionact": {
				int petId = n(f, "pet_id");
				for (Peticion pe : peticiones) if (pe.petId == petId) return ok(obj("activa", activa(pe) ? 1 : 0));
				throw new Fallo("PETICION_NO_EXISTE");
			}
			case "/del_mispeticiones": {
				int tlId = n(f, "user_id"), petId = n(f, "pet_id"), borradas = 0;
				for (Peticion pe : peticiones) {
					if (pe.tlId == tlId && !pe.borrada && (petId == -1 || pe.petId == petId)) {
						pe.borrada = true;
						borradas++;
					}
				}
				if (petId != -1 && borradas == 0) throw new Fallo("PETICION_NO_EXISTE");
				return ok(obj("eliminadas", borradas));
			}
			case "/set_pet_conf": {
				Conf c = new Conf();
				for (String id : p(f, "cat_ids").split(",")) if (!id.isBlank()) c.cats.add(Integer.parseInt(id.trim()));
				c.codigoPais = p(f, "codigo_pais");
				c.usar = n(f, "usar_ubic");
				c.act = n(f, "act_ubic");
				c.mostrar = n(f, "mostrar_ubic");
				c.lat = d(f, "user_lat");
				c.lng = d(f, "user_lng");
				int tlId = n(f, "user_id");
				confs.put(tlId, c);
				if (c.lat != 0 || c.lng != 0) posiciones.put(tlId, new double[]{c.lat, c.lng});
				else if (c.usar == 0) posiciones.remove(tlId);
				return ok(obj());
			}
			case "/get_pet_conf": {
				Conf c = confs.get(n(f, "user_id"));
				List<Object> lista = new ArrayList<>();
				if (c != null) {
					for (int cat : c.cats.isEmpty() ? List.of(0) : c.cats) {
						lista.add(obj("cat_id", cat, "usar_ubic", c.usar, "act_ubic", c.act, "mostrar_ubic", c.mostrar,
								"lat", c.lat, "lng", c.lng, "codigo_pais", c.codigoPais));
					}
				}
				return ok(obj("cats", lista));
			}
			case "/set_petconf_pos":
				posiciones.put(n(f, "user_id"), new double[]{d(f, "user_lat"), d(f, "user_lng")});
				return ok(obj());
			case "/get_balance": return ok(obj("balance", saldo(digitos(p(f, "phone"))).toPlainString()));
			case "/put_llamadabalance": {
				String phone = digitos(p(f, "phone"));
				BigDecimal tarifa = tarifa(digitos(p(f, "numero")));
				if (tarifa == null) throw new Fallo("SIN_TARIFA " + p(f, "numero"));
				int minutos = (Math.max(0, n(f, "duracion")) + 59) / 60;
				saldos.put(phone, saldo(phone).subtract(tarifa.multiply(BigDecimal.valueOf(minutos))).setScale(2, RoundingMode.HALF_UP));
				return ok(obj("balance", saldo(phone).toPlainString()));
			}
			case "/get_tariff": {
				List<Object> lista = new ArrayList<>();
				for (String[] t : tarifas) lista.add(obj("nombre", t[1], "movil", t[2], "fijo", t[3]));
				return ok(obj("tariff", lista));
			}
			case "/get_auxsipprov":
				return ok(obj("sipprov_domain", config.get("sipprov_domain"), "sipprov_user", config.get("sipprov_user"),
						"sipprov_secret", config.get("sipprov_secret")));
			case "/get_ads": {
				List<Object> lista = new ArrayList<>();
				for (String[] a : anuncios) {
					lista.add(obj("ads_id", Integer.parseInt(a[1]), "tipo", Integer.parseInt(a[2]), "orden", Integer.parseInt(a[3]),
							"img_url", "http://127.0.0.1:" + PUERTO + "/img/" + a[4], "link_url", a[5]));
				}
				return ok(obj("ads", lista));
			}
			case "/get_numeros": {
				List<Object> lista = new ArrayList<>();
				for (String[] c : numeros) {
					lista.add(obj("nombre", c[1], "movil", c[2], "casa", c[3], "trabajo", c[4], "email", c[5], "compania", c[6], "titulo", c[7]));
				}
				return ok(obj("numeros", lista));
			}
			case "/set_sistgps_pos":
				posicionesGps.put(p(f, "acct") + "/" + p(f, "dev"), d(f, "lat") + "," + d(f, "lon"));
				return "OK";
		}
		return null;
	}

	Usuario registrar(String phone, int id, String nombre, String apellido, String email, String birthday, int genero) {
		phone = digitos(phone);
		if (phone.isEmpty()) throw new Fallo("PHONE_INVALIDO");
		Usuario u = usuarios.get(phone);
		if (u == null) {
			u = new Usuario();
			u.userId = ++ultimoUsuario;
			u.phone = u.sipUser = phone;
			u.sipSecret = Long.toHexString(azar.nextLong());
			u.gpsUser = "gps" + phone;
			u.gpsPass = Long.toHexString(azar.nextLong());
			usuarios.put(phone, u);
		}
		u.id = id;
		u.firstName = nombre;
		u.lastName = apellido;
		u.email = email;
		u.birthday = birthday;
		u.genero = genero;
		return u;
	}

	Map<String, Object> usuarioJson(Usuario u) {
		return obj("user_id", u.userId, "inactive", false, "sip_domain", config.get("sip_domain"), "sip_user", u.sipUser,
				"sip_secret", u.sipSecret, "sistgps_username", u.gpsUser, "sistgps_password", u.gpsPass);
	}

	Usuario porId(int tlId) {
		for (Usuario u : usuarios.values()) if (u.id == tlId) return u;
		return null;
	}

	Peticion nuevaPeticion(Map<String, List<String>> f) {
		Usuario u = porId(n(f, "user_id"));
		if (u == null) throw new Fallo("USUARIO_NO_REGISTRADO");
		Peticion pe = new Peticion();
		pe.catId = n(f, "cat_id");
		if (!categorias.containsKey(pe.catId)) throw new Fallo("CATEGORIA_NO_EXISTE");
		pe.petId = ++ultimaPeticion;
		pe.tlId = u.id;
		pe.phone = u.phone;
		pe.fecha = System.currentTimeMillis();
		pe.msg = p(f, "msg");
		pe.codigoPais = p(f, "codigo_pais");
		pe.soloCercanos = p(f, "solo_cercanos").equals("1");
		pe.mostrarUbicacion = p(f, "mostrar_ubicacion").equals("1");
		pe.lat = d(f, "user_lat");
		pe.lng = d(f, "user_lng");
		peticiones.add(pe);
		return pe;
	}

	List<Object> recibidas(int tlId, int desdeId) {
		List<Object> lista = new ArrayList<>();
		Conf c = confs.get(tlId);
		if (c == null) return lista;
		double[] pos = posiciones.get(tlId);
		double km = Double.parseDouble(config.get("km_cercanos"));
		for (Peticion pe : peticiones) {
			if (pe.petId <= desdeId || pe.tlId == tlId || !activa(pe)) continue;
			if (!c.cats.isEmpty() && !c.cats.contains(pe.catId)) continue;
			if (!pe.codigoPais.equals(c.codigoPais)) continue;
			if (pe.soloCercanos && (pos == null || distanciaKm(pos[0], pos[1], pe.lat, pe.lng) > km)) continue;
			lista.add(peticionJson(pe));
		}
		return lista;
	}

	boolean activa(Peticion pe) {
		return !pe.borrada && System.currentTimeMillis() - pe.fecha < Double.parseDouble(config.get("horas_activa")) * 3600000;
	}

	Map<String, Object> peticionJson(Peticion pe) {
		return obj("pet_id", pe.petId, "fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pe.fecha)),
				"activa", activa(pe) ? 1 : 0, "msg", pe.msg, "cat_id", pe.catId, "cat_nom", categorias.get(pe.catId),
				"phone", pe.phone, "user_lat", pe.mostrarUbicacion ? pe.lat : 0, "user_lng", pe.mostrarUbicacion ? pe.lng : 0);
	}

	static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	BigDecimal saldo(String phone) {
		return saldos.computeIfAbsent(phone, x -> new BigDecimal(config.get("saldo_inicial")).setScale(2, RoundingMode.HALF_UP));
	}

	BigDecimal tarifa(String numero) {
		BigDecimal tarifa = null;
		int largo = 0;
		for (String[] t : tarifas) {
			for (int tipo = 0; tipo < 2; tipo++) {
				for (String prefijo : t[4 + tipo].split(",")) {
					if (!prefijo.isEmpty() && numero.startsWith(prefijo) && prefijo.length() > largo) {
						largo = prefijo.length();
						tarifa = new BigDecimal(t[2 + tipo]);
					}
				}
			}
		}
		return tarifa;
	}

	static Map<String, Object> obj(Object... claves) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < claves.length; i += 2) m.put((String) claves[i], claves[i + 1]);
		return m;
	}

	static String ok(Map<String, Object> respuesta) {
		return json(obj("response", respuesta));
	}

	static String json(Object v) {
		if (v == null) return "null";
		if (v instanceof Number || v instanceof Boolean) return v.toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (sb.length() > 1) sb.append(',');
				sb.append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			sb.append('[');
			for (Object o : (List<?>) v) {
				if (sb.length() > 1) sb.append(',');
				sb.append(json(o));
			}
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}
}

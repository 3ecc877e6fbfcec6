/*
 * Sends the app's own backend requests as HTTP POST form posts and turns each reply into a typed
 * result object for a caller-supplied delegate. performRpc on the shared singleton checks the
 * concrete type of the request object. It then creates a fresh inner handler for that type and
 * calls its Launch. Each handler stores the request and delegate in its own fields, starts a
 * worker thread, builds the form body in getRequest, and sends it with a new DefaultHttpClient.
 * The reply body goes to ObtenerRespuesta, which parses it and calls the delegate once with either
 * a response or an error. Transport, status and parse failures are reported through ErrorGenerico.
 */
package com.dalvaro.messenger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.normetix.R;
import com.normetix.messenger.ApplicationLoader;
import com.google.android.gms.maps.model.LatLng;
import com.dalvaro.ads.VoAds;
import com.dalvaro.categorias.VoPeticion;
import com.dalvaro.contacto.VoContacto;
import com.dalvaro.ui.Adapters.CountryTariffAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.android.LocaleController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;

/**
 * Singleton front end for the backend calls. Its inner handler classes are non-static, so each one
 * created in performRpc is tied to this shared instance. That lets them call the static helpers
 * Auth_Json2User and Auth_AddExtraData directly. No handler object is reused: each call gets a new
 * one, so the data and delegado fields of one request are never seen by another.
 */
public class DalvaRoRequests {

    /**
     * Declared volatile so the double-checked locking in getInstance works: a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile DalvaRoRequests Instance = null;
    /**
     * Lazily creates the single instance with double-checked locking. The first null test skips
     * the lock once the instance exists. The second test, made inside the class lock, stops two
     * threads that both saw null from each building their own object.
     */
    public static DalvaRoRequests getInstance() {
        // The volatile field is copied into a local so the common path reads it only once and
        // returns that same reference.
        DalvaRoRequests localInstance = Instance;
        if(localInstance == null){
            synchronized (DalvaRoRequests.class) {
                // Read again under the lock, because another thread may have created the instance
                // between the unlocked check and entering the synchronized block.
                localInstance = Instance;
                if(localInstance == null){
                    Instance = localInstance = new DalvaRoRequests();
                }
            }
        }
        return  localInstance;
    }
    /**
     * Counter behind the value performRpc returns. It starts at 1, so the first call gets token 1
     * and the next gets 2. Nothing in this class looks the token up again; it only tags the call
     * for the caller.
     */
    private volatile long nextCallToken = 1;

    /**
     * Chooses a handler by the runtime class of rpc and starts it, then returns at once; the
     * result arrives later through completionBlock on a worker thread. The instanceof checks run
     * in order and the first match wins, so an rpc class that extends another listed class goes to
     * whichever branch is tested first.
     */
    public long performRpc(VoObject rpc, VoRequest.RPCRequestDelegate completionBlock){
        // The token is taken and the counter advanced before dispatch, so a token is consumed even
        // when rpc matches no branch. In that case no handler runs and completionBlock is never
        // called.
        long callToken = nextCallToken;
        nextCallToken++;

        // Each branch casts nothing itself; the matching handler's Launch casts rpc to its own
        // request type. So the class tested here and the cast inside Launch must name the same
        // type, or Launch throws ClassCastException on the calling thread.
        if(rpc instanceof VoRPC.Vo_auth_signIn){
            new AuthSignIn().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_auth_signUp){
            new AuthSignUp().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_User) {
            new CheckUser().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_Users) {
            new CheckUsers().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_Ads) {
            new GetAds().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_Tariff) {
            new GetTariff().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_Peticiones) {
            new GetPeticiones().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_Categorias) {
            new GetCategorias().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_new_Peticion) {
            new NewPeticion().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_PeticionAct) {
            new GetPeticionAct().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_check_misPeticiones) {
            new GetMisPeticiones().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_eliminar_Peticiones) {
            new DelMisPeticiones().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_set_PetConf) {
            new SetPetConf().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_get_PetConf) {
            new GetPetConf().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_set_PetConf_Pos) {
            new SetPetConfPos().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_get_AuxSipProv) {
            new GetAuxSipProv().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_get_Balance) {
            new GetBalance().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_set_SistGPS_Pos) {
            new SetSistGPSPos().Launch(rpc, completionBlock);
        } else if(rpc instanceof VoRPC.Vo_send_LlamadaBalance) {
            new SendLlamadaBalance().Launch(rpc, completionBlock);
        } else if (rpc instanceof VoRPC.Vo_check_Numeros) {
            // Last branch of the chain. A request type not listed above falls through silently,
            // with no error sent to completionBlock.
            new GetNumeros().Launch(rpc, completionBlock);
        }

        // The token is returned right after the handler's thread is started. It says nothing about
        // whether the request will succeed.
        return callToken;
    }

    /**
     * Builds the signed-in user object from the "response" object of a sign-in or sign-up reply.
     * It reads a fixed set of keys: user id, the inactive flag, the SIP domain, user and secret,
     * and the sistgps credentials. Any missing key or wrong JSON type makes the getter throw. The
     * caller's ObtenerRespuesta catches that and reports the generic unknown error, so a partial
     * user is never delivered.
     */
    static VoRPC.Vo_userSelf Auth_Json2User(JSONObject json_response) throws Exception {
        VoRPC.Vo_userSelf user = new VoRPC.Vo_userSelf();

        user.id = json_response.getInt("user_id");
        // getBoolean accepts a JSON boolean or the strings "true"/"false" (any case). A numeric 0
        // or 1 here throws, unlike the int-coded flags read elsewhere in this class.
        user.inactive = json_response.getBoolean("inactive");

        user.sip_domain = json_response.getString("sip_domain");
        user.sip_user = json_response.getString("sip_user");
        user.sip_secret = json_response.getString("sip_secret");

        user.sistgps_username = json_response.getString("sistgps_username");
        user.sistgps_password = json_response.getString("sistgps_password");

        return user;
    }

    /**
     * Appends three device fields to a form list that already holds the caller's own pairs: phone
     * model, Android release string and SDK level. Both auth handlers call it after adding their
     * own fields, so these pairs always come last in the encoded body.
     */
    static void Auth_AddExtraData(List<NameValuePair> nameValuePair) {
        nameValuePair.add(new BasicNameValuePair("phone_model", Build.MODEL));
        nameValuePair.add(new BasicNameValuePair("android_version", Build.VERSION.RELEASE));
        // The SDK level is sent as its decimal string, for example 21 becomes "21".
        nameValuePair.add(new BasicNameValuePair("android_sdk", Integer.toString(Build.VERSION.SDK_INT)));
    }

    /**
     * Reports a location for the current user to the GPS endpoint. Unlike the other handlers, its
     * reply is plain text compared with "OK", not JSON.
     */
    public class SetSistGPSPos {
        /**
         * Set by Launch before the worker thread starts, then read by getRequest on that thread.
         * Thread.start orders the write before the thread's reads, so the thread sees the assigned
         * value.
         */
        VoRPC.Vo_set_SistGPS_Pos data = null;
        /**
         * The caller's callback. Every path through Launch, ObtenerRespuesta and ErrorGenerico
         * that ends in a result calls its run exactly once from the worker thread.
         */
        VoRequest.RPCRequestDelegate delegado = null;

        /**
         * Builds the POST. The URL comes from a string resource and the body is form-encoded from
         * the account phone and the coordinates in data.ubicacion. It runs on the worker thread,
         * so a null data.ubicacion or a missing current user throws there, and the catch in Launch
         * turns that into the generic error.
         */
        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_set_sistgps_pos);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            // String.format with a null Locale applies no localization, so the decimal separator
            // is always a dot whatever the device language is. That keeps the lat and lon values
            // parseable as plain decimals.
            Locale locale = null;
            // "%1.6f" prints fixed-point with six decimals and no exponent. For example, a
            // latitude of -3.7038 becomes "-3.703800" and 40.4168 becomes "40.416800".
            String str_lat = String.format(locale, "%1.6f", data.ubicacion.latitude);
            String str_lng = String.format(locale, "%1.6f", data.ubicacion.longitude);

            // Both acct and dev carry the current user's phone from UserConfig, not a value from
            // the request object.
            nameValuePair.add(new BasicNameValuePair("acct", UserConfig.getCurrentUser().phone));
            nameValuePair.add(new BasicNameValuePair("dev", UserConfig.getCurrentUser().phone));
            nameValuePair.add(new BasicNameValuePair("lat", str_lat));
            nameValuePair.add(new BasicNameValuePair("lon", str_lng));

            // UrlEncodedFormEntity declares UnsupportedEncodingException for the charset name.
            // With "UTF-8" the catch only prints the trace, and the POST is then returned without
            // a body.
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        /**
         * Entry point used by performRpc. It stores the request and delegate, then does all
         * network and parsing work on a new thread so the caller is not blocked. Launch returns
         * before any result exists; the delegate is called later from that thread.
         */
        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            // The cast throws ClassCastException on the caller's thread if rpc is another type. It
            // happens before any thread is started, so in that case no callback is made.
            data = (VoRPC.Vo_set_SistGPS_Pos) rpc;

            // A new unnamed thread is started per request. Nothing limits how many run at once or
            // cancels one that is already running.
            Thread t = new Thread() {
                public void run() {
                    try {
                        // A fresh DefaultHttpClient is made for every call, with its default
                        // settings, and no timeout is set here.
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        // Only when getRequest returns a request does anything get sent. A null
                        // result ends the thread without calling the delegate.
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            // Only status 200 reaches the reply parser. Any other code, including
                            // other 2xx codes, is logged with its number and reported as the
                            // generic error.
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = httpResponse.getEntity();
                                // A 200 reply without an entity has no body to parse, so it is
                                // reported as the generic error instead of being passed on as an
                                // empty string.
                                if (entity == null) {
                                    FileLog.e("DalvaRoRequests", "SetSistGPSPos LaunchEmptyEmptity");
                                    ErrorGenerico();
                                } else {
                                    // EntityUtils.toString reads the whole body into memory.
                                    // ObtenerRespuesta then runs on this same worker thread, so
                                    // the delegate is called from here too.
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests", "SetSistGPSPos LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures from getRequest, execute or reading the body, such as
                        // no network or a null field in data. The exception message is logged, and
                        // the caller gets the generic error, not the exception.
                        FileLog.e("DalvaRoRequests", "SetSistGPSPos LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        /**
         * Reports a failure whose details are not meant for the user. The error text is the
         * localized "UnknownError" string, and the response argument is null. The delegate must
         * therefore handle a (null, error) pair.
         */
        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Maps the plain-text body to a result. A body exactly equal to "OK" gives an empty
         * Vo_seted_SistGPS_Pos. Anything else gives an error whose text is the fixed code
         * "GPS_ERROR", not any message from the server.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                // equals is exact and case-sensitive. A body of "ok", or "OK" followed by a
                // newline, does not match and goes to the GPS_ERROR branch.
                if (respuesta.equals("OK")) {
                    VoRPC.Vo_seted_SistGPS_Pos response = new VoRPC.Vo_seted_SistGPS_Pos();
                    delegado.run(response, null);
                } else {
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    // The error text is a fixed code, not a localized string, so whatever shows it
                    // must translate it itself.
                    error.text = "GPS_ERROR";
                    FileLog.e("DalvaRoRequests", "SetSistGPSPos ObtenerRespuestaErrorText: " + error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                // Reached only if something in the try throws. The raw body is logged before the
                // generic error is sent.
                FileLog.e("DalvaRoRequests", "SetSistGPSPos ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "SetSistGPSPos ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Posts a finished call's number and duration for the current user and returns the balance the
     * server reports after it.
     */
    public class SendLlamadaBalance {
        VoRPC.Vo_send_LlamadaBalance data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        /**
         * Builds the POST body from the current user's phone and client id, plus the dialled
         * number and duration from the request. The capacity of 2 given to the list is only a
         * starting size; it grows to hold all four pairs.
         */
        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_put_llamadabalance);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            nameValuePair.add(new BasicNameValuePair("phone",       UserConfig.getCurrentUser().phone));
            // The id is sent as its decimal string, for example 12345 becomes "12345".
            nameValuePair.add(new BasicNameValuePair("tl_id",       Integer.toString(UserConfig.getCurrentUser().id)));
            nameValuePair.add(new BasicNameValuePair("numero",      data.numero));
            // duracion is an int and is sent unformatted, so for example 95 goes out as "95". This
            // code does not convert or check the unit.
            nameValuePair.add(new BasicNameValuePair("duracion",    Integer.toString(data.duracion)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_send_LlamadaBalance) rpc;

            // Same worker pattern as the other handlers: send, require status 200 and a body, then
            // parse. Every failure goes to ErrorGenerico.
            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests", "SendLlamadaBalance LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","SendLlamadaBalance LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests", "SendLlamadaBalance LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Parses the JSON envelope used by most handlers: an object with an "error" member that is
         * absent or null on success, and a "response" object holding the payload. Here the
         * payload's "balance" is read as a string and passed on unchanged.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // isNull is true both when "error" is missing and when it is JSON null, so either
                // counts as success. Any other value is treated as an error object.
                if (json.isNull("error")) {
                    JSONObject json_response = json.getJSONObject("response");
                    VoRPC.Vo_sent_LlamadaBalance response = new VoRPC.Vo_sent_LlamadaBalance();
                    // getString also turns a JSON number into its string form, so a numeric
                    // balance such as 4.5 arrives as "4.5". A missing "balance" throws and ends in
                    // the generic error.
                    response.balance = json_response.getString("balance");
                    delegado.run(response, null);
                }else{
                    // getJSONObject throws if "error" is present but is not an object, for example
                    // a plain string. The catch below then reports the generic error, not the
                    // server's text.
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    // The server's own error text reaches the caller as is, not the localized
                    // unknown-error string.
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                // The raw reply is logged alongside the exception message to help diagnose bodies
                // that fail to parse.
                FileLog.e("DalvaRoRequests", "SendLlamadaBalance ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "SendLlamadaBalance ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Asks the server for the current user's balance, identified by phone and client id. The reply
     * has the same balance field that SendLlamadaBalance reads.
     */
    public class GetBalance {
        VoRPC.Vo_get_Balance data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        /**
         * Sends only data from UserConfig. The request object stored in data is not read when the
         * form is built.
         */
        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_balance);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            nameValuePair.add(new BasicNameValuePair("phone", UserConfig.getCurrentUser().phone));
            nameValuePair.add(new BasicNameValuePair("tl_id", Integer.toString(UserConfig.getCurrentUser().id)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_get_Balance) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetBalance entity null");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetBalance getStatusCode:" + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetBalance Launch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // Success needs "error" to be missing or null. "response" must then be an object
                // with a "balance" member, or the generic error is sent.
                if (json.isNull("error")) {
                    JSONObject json_response = json.getJSONObject("response");
                    VoRPC.Vo_got_Balance response = new VoRPC.Vo_got_Balance();
                    response.balance = json_response.getString("balance");
                    delegado.run(response, null);
                }else{
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                // Unlike most handlers, this catch does not log the raw body, only the exception
                // message.
                FileLog.e("DalvaRoRequests", "GetBalance ObtenerRespuesta: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches a second set of SIP provider credentials for the current user: a domain, a user and
     * a secret.
     */
    public class GetAuxSipProv {
        VoRPC.Vo_get_AuxSipProv data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        /**
         * Identifies the user by phone and client id from UserConfig, like GetBalance.
         */
        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_auxsipprov);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            nameValuePair.add(new BasicNameValuePair("phone", UserConfig.getCurrentUser().phone));
            nameValuePair.add(new BasicNameValuePair("tl_id", Integer.toString(UserConfig.getCurrentUser().id)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_get_AuxSipProv) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);

                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","entity null");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                // The log tags in this handler carry no class prefix, so they look
                                // the same as the ones in AuthSignIn.
                                FileLog.e("DalvaRoRequests","getStatusCode:" + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","Launch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * On success, all three sipprov fields must be present. If any one is missing, getString
         * throws and the caller gets only the generic error, never a partial set of credentials.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response = json.getJSONObject("response");
                    VoRPC.Vo_got_AuxSipProv response = new VoRPC.Vo_got_AuxSipProv();
                    response.sipprov_domain = json_response.getString("sipprov_domain");
                    response.sipprov_user = json_response.getString("sipprov_user");
                    response.sipprov_secret = json_response.getString("sipprov_secret");
                    delegado.run(response, null);
                }else{
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "ObtenerRespuesta: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Updates only the stored position for a user's category settings, without re-sending the rest
     * of the settings that SetPetConf sends.
     */
    public class SetPetConfPos {
        VoRPC.Vo_set_PetConf_Pos data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_set_petconf_pos);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // The user id comes from the request object, not from UserConfig as in GetPetConf. The
            // caller decides whose position is updated.
            nameValuePair.add(new BasicNameValuePair("user_id",   Integer.toString(data.user_id)));
            // Unlike SetPetConf, there is no null check on ubicacion here. A null location throws
            // inside getRequest, and Launch reports it as the generic error. Double.toString gives
            // the shortest decimal that round-trips, for example 40.4168 stays "40.4168".
            nameValuePair.add(new BasicNameValuePair("user_lat",  Double.toString(data.ubicacion.latitude)));
            nameValuePair.add(new BasicNameValuePair("user_lng",  Double.toString(data.ubicacion.longitude)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_set_PetConf_Pos) rpc;

            // The run body is indented differently from the other handlers but follows the same
            // send, status-check and parse steps.
            Thread t = new Thread() {
                public void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpRequestBase req = getRequest();
            if (req != null) {
                HttpResponse httpResponse = httpClient.execute(req);
                if (httpResponse.getStatusLine().getStatusCode()==200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity==null) {
                        FileLog.e("DalvaRoRequests","SetPetConfPos LaunchEmptyEmptity");
                        ErrorGenerico();
                    }else {
                        ObtenerRespuesta(EntityUtils.toString(entity));
                    }
                } else {
                    FileLog.e("DalvaRoRequests","SetPetConfPos LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                    ErrorGenerico();
                }
            }
        } catch (Exception e) {
            FileLog.e("DalvaRoRequests","SetPetConfPos LaunchCatch: " + e.getMessage());
            ErrorGenerico();
        }
    }
};
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // Success carries no payload. Only the absence of "error" is checked, and
                // "response" is not read, so the caller receives an empty Vo_seted_PetConf_Pos.
                if (json.isNull("error")) {
                    VoRPC.Vo_seted_PetConf_Pos response = new VoRPC.Vo_seted_PetConf_Pos();
                    delegado.run(response, null);
                }else{
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "SetPetConfPos ObtenerRespuestaErrorText: " + error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "SetPetConfPos ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "SetPetConfPos ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Loads the current client's per-category settings: location flags, a stored position and a
     * country code for each category.
     */
    public class GetPetConf {
        VoRPC.Vo_get_PetConf data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_pet_conf);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // The user is chosen by UserConfig.getClientUserId(), so data is not used to build the
            // request.
            nameValuePair.add(new BasicNameValuePair("user_id", Integer.toString(UserConfig.getClientUserId())));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_get_PetConf) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetPetConf LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetPetConf LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetPetConf LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Turns the "response" object into a list of PetConfCats, one per element of "cats" and in
         * server order. Each element must hold every key read below, or the whole reply becomes
         * the generic error.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_geted_PetConf response =new VoRPC.Vo_geted_PetConf();

                    // The list is created before the check, so a missing or null "cats" gives an
                    // empty list, not null. Callers can iterate it without a null test.
                    response.cats = new ArrayList<VoRPC.PetConfCats>();
                    if(!json_response.isNull("cats")) {
                        JSONArray cats = json_response.getJSONArray("cats");
                        for (int c = 0; c < cats.length(); c++) {
                            JSONObject jobj = cats.getJSONObject(c);
                            VoRPC.PetConfCats pcc = new VoRPC.PetConfCats();

                            pcc.cat_id = jobj.getInt("cat_id");
                            // The three location flags arrive as ints. Only the value 1 counts as
                            // true, so 2 or -1 are read as false just like 0.
                            pcc.usar_ubicacion = (jobj.getInt("usar_ubic")==1);
                            pcc.act_ubicacion = (jobj.getInt("act_ubic")==1);
                            pcc.mostrar_ubicacion = (jobj.getInt("mostrar_ubic")==1);
                            // The position is always built from "lat" and "lng", even when the
                            // flags above are off. A stored 0,0 therefore gives a LatLng at 0,0,
                            // not null.
                            pcc.ubicacion = new LatLng(jobj.getDouble("lat"), jobj.getDouble("lng"));
                            pcc.codigo_pais = jobj.getString("codigo_pais");

                            response.cats.add(pcc);
                        }
                    }

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    // The server's error text is logged before it is passed to the delegate.
                    FileLog.e("DalvaRoRequests", "GetPetConf ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetPetConf ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetPetConf ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Saves the client's category settings. These are the chosen category ids, a country code,
     * three location flags and an optional position.
     */
    public class SetPetConf {
        VoRPC.Vo_set_PetConf data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        /**
         * Builds the form. The category ids are joined into one comma-separated field, the
         * booleans become "1"/"0", and a missing position is sent as zeros.
         */
        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_set_pet_conf);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Joins ids without a trailing comma. The comma is added only when the text so far is
            // non-empty. For example, [3, 7, 12] becomes "3,7,12", a single id 5 becomes "5", and
            // an empty list becomes "". A null cat_ids throws and results in the generic error.
            String cat_ids = "";
            for(Integer t: data.cat_ids) {
                if (cat_ids.length() != 0) cat_ids += ",";
                cat_ids += Integer.toString(t);
            }

            nameValuePair.add(new BasicNameValuePair("cat_ids",         cat_ids));
            nameValuePair.add(new BasicNameValuePair("user_id",        Integer.toString(data.user_id)));
            nameValuePair.add(new BasicNameValuePair("codigo_pais",     data.codigo_pais));

            // Flags are coded as "1" for true and "0" for false, matching the int coding
            // GetPetConf reads back with ==1.
            nameValuePair.add(new BasicNameValuePair("usar_ubic",       data.usar_ubicacion?"1":"0"));
            nameValuePair.add(new BasicNameValuePair("act_ubic",        data.act_ubicacion?"1":"0"));
            nameValuePair.add(new BasicNameValuePair("mostrar_ubic",    data.mostrar_ubicacion?"1":"0"));

            // A null position is sent as user_lat "0" and user_lng "0", so the server gets both
            // fields either way. That is the same value as a real position at 0,0.
            if(data.ubicacion == null) {
                nameValuePair.add(new BasicNameValuePair("user_lat", "0"));
                nameValuePair.add(new BasicNameValuePair("user_lng", "0"));
            }else{
                nameValuePair.add(new BasicNameValuePair("user_lat", Double.toString(data.ubicacion.latitude)));
                nameValuePair.add(new BasicNameValuePair("user_lng", Double.toString(data.ubicacion.longitude)));
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_set_PetConf) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    // The log tags in this handler say SetCategorias, not
                                    // SetPetConf, so search for that text when reading logs for
                                    // this call.
                                    FileLog.e("DalvaRoRequests","SetCategorias LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","SetCategorias LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","SetCategorias LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // Success is reported with a Vo_newRes_Peticion object, the same result type
                // NewPeticion uses. The delegate must tell the two apart by which call it made.
                if (json.isNull("error")) {
                    VoRPC.Vo_newRes_Peticion response =new VoRPC.Vo_newRes_Peticion();
                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "SetCategorias ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "SetCategorias ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "SetCategorias ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Deletes one of the current client's requests by its pet_id.
     */
    public class DelMisPeticiones{
        VoRPC.Vo_eliminar_Peticiones data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_del_mispeticiones);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // The owner is always the current client id from UserConfig. Only pet_id comes from
            // the request object.
            nameValuePair.add(new BasicNameValuePair("user_id", Integer.toString(UserConfig.getClientUserId())));
            nameValuePair.add(new BasicNameValuePair("pet_id", Integer.toString(data.pet_id)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_eliminar_Peticiones) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","DelMisPeticiones LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","DelMisPeticiones LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","DelMisPeticiones LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // Success has no payload. An absent or null "error" is enough to deliver an empty
                // Vo_eliminadas_Peticiones.
                if (json.isNull("error")) {
                    VoRPC.Vo_eliminadas_Peticiones response =new VoRPC.Vo_eliminadas_Peticiones();
                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "DelMisPeticiones ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "DelMisPeticiones ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "DelMisPeticiones ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Lists the current client's own requests, in the language stored in the app settings. It
     * parses each item with the same field mapping as GetPeticiones.
     */
    public class GetMisPeticiones{
        VoRPC.Vo_check_misPeticiones data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_mispeticiones);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            nameValuePair.add(new BasicNameValuePair("user_id", Integer.toString(UserConfig.getClientUserId())));

            // The language is read from the "mainconfig" preferences under "language". When it has
            // never been set, "es" is sent.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            String langCode = preferences.getString("language", null);
            if (langCode == null) langCode = "es";
            nameValuePair.add(new BasicNameValuePair("idioma", langCode));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_misPeticiones) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetMisPeticiones LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetMisPeticiones LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetMisPeticiones LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Builds a VoPeticion for each element of "peticiones", keeping the server's order. A
         * missing or null array gives an empty list. A missing key in any item other than the date
         * fails the whole reply with the generic error.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_misPeticiones response =new VoRPC.Vo_checked_misPeticiones();

                    response.list = new ArrayList<VoPeticion>();
                    if(!json_response.isNull("peticiones")) {
                        JSONArray pet = json_response.getJSONArray("peticiones");
                        for (int c = 0; c < pet.length(); c++) {
                            JSONObject js_pet = pet.getJSONObject(c);
                            VoPeticion vp = new VoPeticion();

                            // A new SimpleDateFormat is made for each item. The pattern is parsed
                            // in the device's default time zone, so the same text can give
                            // different epoch milliseconds on devices set to different zones.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // A bad or missing "fecha" is only printed and does not stop the item.
                            // fecha keeps whatever default VoPeticion gives it, and the item is
                            // still added.
                            try {
                                vp.fecha = format.parse(js_pet.getString("fecha")).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            vp.pet_id = js_pet.getInt("pet_id");
                            vp.activa = (js_pet.getInt("activa") == 1);
                            vp.mensaje = js_pet.getString("msg");
                            vp.cat_id = js_pet.getInt("cat_id");
                            vp.cat_nom = js_pet.getString("cat_nom");

                            // Only the phone is filled in on the new user object. Its other fields
                            // stay at their defaults.
                            vp.usuario = new TLRPC.User();
                            vp.usuario.phone = js_pet.getString("phone");

                            // The location is set only when at least one coordinate is nonzero.
                            // The test reads both values with getInt, which cuts off the fraction,
                            // while the LatLng gets the full doubles. When the test fails,
                            // ubicacion stays at whatever default VoPeticion gives it.
                            if (js_pet.getInt("user_lat")!=0 || js_pet.getInt("user_lng")!=0) {
                                vp.ubicacion = new LatLng(js_pet.getDouble("user_lat"),js_pet.getDouble("user_lng"));
                            }
                            // Every item starts with abierto set to false, whatever the server
                            // sent.
                            vp.abierto = false;
                            response.list.add(vp);
                        }
                    }

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetMisPeticiones ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetMisPeticiones ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetMisPeticiones ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Asks whether one request, named by its pet_id, is still active.
     */
    public class GetPeticionAct{
        VoRPC.Vo_check_PeticionAct data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_peticionact);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Only pet_id is sent. No user id goes with it, unlike DelMisPeticiones.
            nameValuePair.add(new BasicNameValuePair("pet_id", Integer.toString(data.pet_id)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_PeticionAct) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetPeticionAct LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetPeticionAct LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetPeticionAct LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_PeticionAct response =new VoRPC.Vo_checked_PeticionAct();

                    // activa is true only when the server's int is exactly 1. Any other number,
                    // including 2, gives false.
                    response.activa = (json_response.getInt("activa") == 1);
                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetPeticionAct ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetPeticionAct ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetPeticionAct ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Creates a new request from the VoPeticion held in data.peticion. It sends the category, the
     * message, the author's id, a country code, two visibility flags and an optional position.
     */
    public class NewPeticion{
        VoRPC.Vo_new_Peticion data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_new_peticion);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // data.peticion must be set, and so must its usuario. Otherwise getRequest throws a
            // NullPointerException, and Launch turns it into the generic error.
            nameValuePair.add(new BasicNameValuePair("cat_id",          Integer.toString(data.peticion.cat_id)));
            nameValuePair.add(new BasicNameValuePair("msg",             data.peticion.mensaje));
            // The author id comes from peticion.usuario, not from UserConfig, so the caller must
            // fill in that user.
            nameValuePair.add(new BasicNameValuePair("user_id",         Integer.toString(data.peticion.usuario.id)));
            nameValuePair.add(new BasicNameValuePair("codigo_pais",     data.peticion.codigo_pais));
            // solo_cercanos and mostrar_ubicacion are coded as "1" for true and "0" for false,
            // like the flags in SetPetConf.
            nameValuePair.add(new BasicNameValuePair("solo_cercanos",   data.peticion.solo_cercanos ?"1":"0"));
            nameValuePair.add(new BasicNameValuePair("mostrar_ubicacion",data.peticion.mostrar_ubicacion ?"1":"0"));

            // A missing position becomes "0" for both coordinates, so the server always receives
            // the two fields.
            if(data.peticion.ubicacion == null) {
                nameValuePair.add(new BasicNameValuePair("user_lat", "0"));
                nameValuePair.add(new BasicNameValuePair("user_lng", "0"));
            }else{
                nameValuePair.add(new BasicNameValuePair("user_lat", Double.toString(data.peticion.ubicacion.latitude)));
                nameValuePair.add(new BasicNameValuePair("user_lng", Double.toString(data.peticion.ubicacion.longitude)));
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_new_Peticion) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","NewPeticion LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","NewPeticion LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","NewPeticion LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                // Success carries no payload. The caller gets an empty Vo_newRes_Peticion once the
                // envelope shows no error.
                if (json.isNull("error")) {
                    VoRPC.Vo_newRes_Peticion response =new VoRPC.Vo_newRes_Peticion();
                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "NewPeticion ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "NewPeticion ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "NewPeticion ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches the list of categories in the app's language. It can also ask for a country code,
     * which is returned with the list.
     */
    public class GetCategorias{
        VoRPC.Vo_check_Categorias data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_categorias);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // The boolean is sent as "1" or "0". Only when it is true would the server be expected
            // to fill in "codigo_pais", and the parser handles it being absent either way.
            nameValuePair.add(new BasicNameValuePair("get_codigo_pais", data.get_codigo_pais ? "1" : "0"));

            // Same language lookup as the other list calls: the stored "language" preference, or
            // "es" when unset.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            String langCode = preferences.getString("language", null);
            if (langCode == null) langCode = "es";
            nameValuePair.add(new BasicNameValuePair("idioma", langCode));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Categorias) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetCategorias LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetCategorias LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetCategorias LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Categorias response =new VoRPC.Vo_checked_Categorias();

                    response.list = new ArrayList<VoPeticion.Categoria>();
                    // Each element of "categorias" gives a VoPeticion.Categoria with an id and a
                    // name, in server order. A missing or null array gives an empty list.
                    if(!json_response.isNull("categorias")) {
                        JSONArray cats = json_response.getJSONArray("categorias");
                        for (int c = 0; c < cats.length(); c++) {
                            JSONObject js_cat = cats.getJSONObject(c);
                            VoPeticion.Categoria vc = new VoPeticion.Categoria();

                            vc.cat_id = js_cat.getInt("cat_id");
                            vc.nombre = js_cat.getString("nombre");

                            response.list.add(vc);
                        }
                    }

                    // A missing or null "codigo_pais" is turned into "", so the caller never gets
                    // null here and can test with isEmpty.
                    if(!json_response.isNull("codigo_pais")) {
                        response.codigo_pais = json_response.getString("codigo_pais");
                    }else{
                        response.codigo_pais = "";
                    }


                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetCategorias ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetCategorias ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetCategorias ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches other users' requests for a given user, starting from a given id, in the app's
     * language. It uses the same item mapping as GetMisPeticiones.
     */
    public class GetPeticiones{
        VoRPC.Vo_check_Peticiones data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_peticiones);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Both user_id and desde_id come from the request object and are sent as decimal
            // strings, with no check on their values here.
            nameValuePair.add(new BasicNameValuePair("user_id",    Integer.toString(data.user_id)));
            nameValuePair.add(new BasicNameValuePair("desde_id",     Integer.toString(data.desde_id)));

            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            String langCode = preferences.getString("language", null);
            if (langCode == null) langCode = "es";
            nameValuePair.add(new BasicNameValuePair("idioma", langCode));
            // This logs the outgoing ids through the error log on every call, not only when
            // something fails.
            FileLog.e("DalvaRoRequests", "[GetPeticiones] (getRequest) UserId = "+Integer.toString(data.user_id)+" DesdeId = "+Integer.toString(data.desde_id));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Peticiones) rpc;

            Thread t = new Thread() {
                public void run() {
        // The run body is indented differently from the other handlers but follows the same send,
        // status-check and parse steps.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpRequestBase req = getRequest();
            if (req != null) {
                HttpResponse httpResponse = httpClient.execute(req);
                if (httpResponse.getStatusLine().getStatusCode()==200) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity==null) {
                        FileLog.e("DalvaRoRequests","GetPeticiones LaunchEmptyEmptity");
                        ErrorGenerico();
                    }else {
                        ObtenerRespuesta(EntityUtils.toString(entity));
                    }
                } else {
                    FileLog.e("DalvaRoRequests","GetPeticiones LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                    ErrorGenerico();
                }
            }
        } catch (Exception e) {
            FileLog.e("DalvaRoRequests","GetPeticiones LaunchCatch: " + e.getMessage());
            ErrorGenerico();
        }
    }
};
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Each element of "peticiones" becomes a VoPeticion, in server order. A missing or null
         * array gives an empty list, and a missing field other than the date fails the whole
         * reply.
         */
        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Peticiones response =new VoRPC.Vo_checked_Peticiones();

                    response.list = new ArrayList<VoPeticion>();
                    if(!json_response.isNull("peticiones")) {
                        JSONArray pet = json_response.getJSONArray("peticiones");
                        for (int c = 0; c < pet.length(); c++) {
                            JSONObject js_pet = pet.getJSONObject(c);
                            VoPeticion vp = new VoPeticion();

                            // A date that fails to parse is only printed. fecha then keeps its
                            // default and the item is still added.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                vp.fecha = format.parse(js_pet.getString("fecha")).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            vp.pet_id = js_pet.getInt("pet_id");
                            vp.activa = (js_pet.getInt("activa") == 1);
                            vp.mensaje = js_pet.getString("msg");
                            vp.cat_id = js_pet.getInt("cat_id");
                            vp.cat_nom = js_pet.getString("cat_nom");

                            vp.usuario = new TLRPC.User();
                            vp.usuario.phone = js_pet.getString("phone");

                            // As in GetMisPeticiones, the coordinates are tested as ints but
                            // stored as doubles. If both round down to 0, ubicacion stays at
                            // VoPeticion's default.
                            if (js_pet.getInt("user_lat")!=0 || js_pet.getInt("user_lng")!=0) {
                                vp.ubicacion = new LatLng(js_pet.getDouble("user_lat"),js_pet.getDouble("user_lng"));
                            }
                            vp.abierto = false;
                            response.list.add(vp);
                        }
                    }

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetPeticiones ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetPeticiones ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetPeticiones ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches the current user's call rates as a list of countries, each with a mobile rate and a
     * landline rate.
     */
    public class GetTariff{
        VoRPC.Vo_check_Tariff data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_tariff);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Same identification as GetBalance: the phone and client id of the current user.
            nameValuePair.add(new BasicNameValuePair("phone",       UserConfig.getCurrentUser().phone));
            nameValuePair.add(new BasicNameValuePair("tl_id",       Integer.toString(UserConfig.getCurrentUser().id)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Tariff) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);

                            if (httpResponse.getStatusLine().getStatusCode()==200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity==null) {
                                    FileLog.e("DalvaRoRequests","GetTariff LaunchEmptyEmptity");
                                    ErrorGenerico();
                                }else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests","GetTariff LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests","GetTariff LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        /**
         * Builds one CountryTariffAdapter.Country per element of "tariff", in order. A missing or
         * null array gives an empty list. One bad element fails the whole reply.
         */
        public void ObtenerRespuesta(String respuesta) {
            // Holds the name read from the latest element, so the inner catch can log which entry
            // failed.
            String nombre_anterior = "";
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Tariff response = new VoRPC.Vo_checked_Tariff();

                    response.list = new ArrayList<CountryTariffAdapter.Country>();
                    if(!json_response.isNull("tariff")) {
                        JSONArray tarifas = json_response.getJSONArray("tariff");
                        for (int c = 0; c < tarifas.length(); c++) {
                            JSONObject js_tarifa = tarifas.getJSONObject(c);
                            CountryTariffAdapter.Country  ct = new CountryTariffAdapter.Country ();

                            try {
                                // nombre_anterior is updated before the other fields are read. A
                                // failure on "movil" or "fijo" logs this entry's name. A failure
                                // on "nombre" itself logs the name from the entry before it, or ""
                                // for the first entry.
                                nombre_anterior = js_tarifa.getString("nombre");
                                ct.name = js_tarifa.getString("nombre");
                                // code and shortname are always set to empty strings. The server
                                // reply does not fill them in.
                                ct.code = "";
                                ct.shortname = "";
                                // Both rates are read as strings, so a numeric rate such as 0.12
                                // arrives as "0.12" and is not parsed here.
                                ct.movil = js_tarifa.getString("movil");
                                ct.fijo = js_tarifa.getString("fijo");

                                response.list.add(ct);
                            }catch (Exception ex){
                                FileLog.e("DalvaRoRequests", "GetTariff Error js_tarifa: "+nombre_anterior);
                                // Rethrowing ends the loop. The outer catch then sends the generic
                                // error, so the caller gets no partial list.
                                throw ex;
                            }
                        }
                    }

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetTariff ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetTariff ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetTariff ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches a directory of contacts for the app, keyed by the localized app name and not by any
     * user.
     */
    public class GetNumeros {
        VoRPC.Vo_check_Numeros data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_numeros);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // The key is the app_name string for the current locale. If that resource is
            // translated, different languages send different values.
            nameValuePair.add(new BasicNameValuePair("app_name", LocaleController.getString("app_name",R.string.app_name)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Numeros) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity == null) {
                                    FileLog.e("DalvaRoRequests", "GetNumeros LaunchEmptyEmptity");
                                    ErrorGenerico();
                                } else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests", "GetNumeros LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests", "GetNumeros LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico() {
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Numeros response =new VoRPC.Vo_checked_Numeros ();

                    response.list = new ArrayList<VoContacto>();
                    // Each element of "numeros" becomes a VoContacto in server order. A missing or
                    // null array gives an empty list.
                    if(!json_response.isNull("numeros")) {
                        JSONArray numeros = json_response.getJSONArray("numeros");
                        for (int c = 0; c < numeros.length(); c++) {
                            JSONObject js_numero = numeros.getJSONObject(c);
                            VoContacto contacto = new VoContacto();

                            // All seven contact fields are required. One missing key in any
                            // element makes the whole reply the generic error, even when the other
                            // elements are complete.
                            contacto.Nombre = js_numero.getString("nombre");
                            contacto.Movil = js_numero.getString("movil");
                            contacto.Casa = js_numero.getString("casa");
                            contacto.Trabajo = js_numero.getString("trabajo");
                            contacto.Email = js_numero.getString("email");
                            contacto.Compania = js_numero.getString("compania");
                            contacto.Titulo = js_numero.getString("titulo");

                            response.list.add(contacto);
                        }
                    }
                    delegado.run(response, null);
                } else {
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "GetNumeros ObtenerRespuestaErrorText: " + error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "GetNumeros ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "GetNumeros ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Fetches the list of ads for the app, keyed by the localized app name.
     */
    public class GetAds {
        VoRPC.Vo_check_Ads data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_get_ads);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Sent the same way as in GetNumeros, so the same locale-dependent app_name value
            // applies.
            nameValuePair.add(new BasicNameValuePair("app_name", LocaleController.getString("app_name",R.string.app_name)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Ads) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity == null) {
                                    FileLog.e("DalvaRoRequests", "GetAds LaunchEmptyEmptity");
                                    ErrorGenerico();
                                } else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests", "GetAds LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests", "GetAds LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico() {
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Ads response =new VoRPC.Vo_checked_Ads ();

                    response.list = new ArrayList<VoAds>();
                    // Each element of "ads" becomes a VoAds with its id, type, order and two URLs.
                    // The list keeps the server's order, and the orden value is only stored, not
                    // used to sort here.
                    if(!json_response.isNull("ads")) {
                        JSONArray ads = json_response.getJSONArray("ads");
                        for (int c = 0; c < ads.length(); c++) {
                            JSONObject js_ad = ads.getJSONObject(c);
                            VoAds ad = new VoAds();

                            // ads_id, tipo and orden must be JSON numbers or numeric strings.
                            // getInt cuts a decimal such as 2.7 down to 2.
                            ad.ads_id = js_ad.getInt("ads_id");
                            ad.tipo = js_ad.getInt("tipo");
                            ad.orden = js_ad.getInt("orden");
                            ad.img_url = js_ad.getString("img_url");
                            ad.link_url = js_ad.getString("link_url");

                            response.list.add(ad);
                        }
                    }
                    delegado.run(response, null);
                } else {
                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    // The log tags here say CheckAds, not GetAds.
                    FileLog.e("DalvaRoRequests", "CheckAds ObtenerRespuestaErrorText: " + error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "CheckAds ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "CheckAds ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Sends a batch of phone numbers and gets back the subset the server knows, each with its user
     * id.
     */
    public class CheckUsers {
        VoRPC.Vo_check_Users data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_check_users);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Each phone becomes its own "phones[]" pair, in list order. The form encoder escapes
            // the brackets, so two numbers give phones%5B%5D=a&phones%5B%5D=b. An empty list sends
            // an empty body, and a null list throws before anything is sent.
            for (String phone : data.no_contacts_phone) {
                nameValuePair.add(new BasicNameValuePair("phones[]",   phone));
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_Users) rpc;

            // The run body is indented differently from the other handlers but follows the same
            // send, status-check and parse steps.
            Thread t = new Thread() {
                public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpRequestBase req = getRequest();
                if (req != null) {
                    HttpResponse httpResponse = httpClient.execute(req);
                    if (httpResponse.getStatusLine().getStatusCode()==200) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity==null) {
                            FileLog.e("DalvaRoRequests","CheckUsers  LaunchEmptyEmptity");
                            ErrorGenerico();
                        }else {
                            ObtenerRespuesta(EntityUtils.toString(entity));
                        }
                    } else {
                        FileLog.e("DalvaRoRequests","CheckUsers LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                        ErrorGenerico();
                    }
                }
            } catch (Exception e) {
                FileLog.e("DalvaRoRequests","CheckUsers LaunchCatch: " + e.getMessage());
                ErrorGenerico();
            }
        }
    };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_Users response =new VoRPC.Vo_checked_Users();

                    // Known users are collected into vo_users, which is always a list, even when
                    // "users" is missing or null.
                    response.vo_users = new ArrayList<VoRPC.Vo_checked_User>();
                    if(!json_response.isNull("users")) {
                        JSONArray users = json_response.getJSONArray("users");
                        for (int c = 0; c < users.length(); c++) {
                            JSONObject js_user = users.getJSONObject(c);
                            VoRPC.Vo_checked_User user = new VoRPC.Vo_checked_User();

                            // Each entry must have "user_id" and "phone". The returned phone is
                            // the server's text and may differ in format from the number that was
                            // sent.
                            user.id = js_user.getInt("user_id");
                            user.phone = js_user.getString("phone");

                            response.vo_users.add(user);
                        }
                    }
                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "CheckUsers ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "CheckUsers ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "CheckUsers ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Looks up a single phone number and returns the user id the server gives for it.
     */
    public class CheckUser {
        VoRPC.Vo_check_User data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_check_user);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Only the phone from the request object is sent, with no current-user data.
            nameValuePair.add(new BasicNameValuePair("phone", data.phone));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_check_User) rpc;

            Thread t = new Thread() {
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpRequestBase req = getRequest();
                        if (req != null) {
                            HttpResponse httpResponse = httpClient.execute(req);
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                HttpEntity entity = httpResponse.getEntity();
                                if (entity == null) {
                                    FileLog.e("DalvaRoRequests", "CheckUser  LaunchEmptyEmptity");
                                    ErrorGenerico();
                                } else {
                                    ObtenerRespuesta(EntityUtils.toString(entity));
                                }
                            } else {
                                FileLog.e("DalvaRoRequests", "CheckUser LaunchStatusCode: " + httpResponse.getStatusLine().getStatusCode());
                                ErrorGenerico();
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e("DalvaRoRequests", "CheckUser LaunchCatch: " + e.getMessage());
                        ErrorGenerico();
                    }
                }
            };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_checked_User response =new VoRPC.Vo_checked_User();

                    // A reply with no "error" must still contain "response.user_id". Without it,
                    // the caller gets the generic error, not an empty result.
                    response.id = json_response.getInt("user_id");

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    FileLog.e("DalvaRoRequests", "CheckUser ObtenerRespuestaErrorText: "+error.text);
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "CheckUser ObtenerRespuestaRespuesta: " + respuesta);
                FileLog.e("DalvaRoRequests", "CheckUser ObtenerRespuestaCatch: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Registers an account on the backend with the profile data in the request, plus device
     * details. The reply is the same signed-in user that AuthSignIn returns.
     */
    public class AuthSignUp {
        VoRPC.Vo_auth_signUp data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_auth_sign_up);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // phone, first_name, last_name and email are sent as they are, with no trimming or
            // checks here.
            nameValuePair.add(new BasicNameValuePair("phone", data.phone));
            nameValuePair.add(new BasicNameValuePair("id", Integer.toString(data.id)));
            nameValuePair.add(new BasicNameValuePair("first_name", data.first_name));
            nameValuePair.add(new BasicNameValuePair("last_name", data.last_name));
            nameValuePair.add(new BasicNameValuePair("email", data.email));
            // genero is an int and is sent as its decimal string.
            nameValuePair.add(new BasicNameValuePair("genero", Integer.toString(data.genero)));
            // A null birthday becomes an empty string, so the field is always present. Otherwise
            // it is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
            String bd = "";
            if (data.birthday!=null) {
                bd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.birthday);
            }
            nameValuePair.add(new BasicNameValuePair("birthday", bd) );
            // The localized app name is sent so the server can tell which app the sign-up came
            // from.
            nameValuePair.add(new BasicNameValuePair("app_name", LocaleController.getString("app_name",R.string.app_name)));

            // The device fields are added last, after every profile field.
            Auth_AddExtraData(nameValuePair);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_auth_signUp) rpc;

            Thread t = new Thread() {
                public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpRequestBase req = getRequest();
                if (req != null) {
                    HttpResponse httpResponse = httpClient.execute(req);
                    if (httpResponse.getStatusLine().getStatusCode()==200) {
                        HttpEntity entity = httpResponse.getEntity();
                        // This handler does not log a missing entity or a non-200 status. Only
                        // exceptions are logged, so those two cases reach the caller as the
                        // generic error with no trace in the log.
                        if (entity==null) {
                            ErrorGenerico();
                        }else {
                            ObtenerRespuesta(EntityUtils.toString(entity));
                        }
                    } else {
                        ErrorGenerico();
                    }
                }
            } catch (Exception e) {
                FileLog.e("DalvaRoRequests","Launch: " + e.getMessage());
                ErrorGenerico();
            }
        }
    };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_auth_signedIn response =new VoRPC.Vo_auth_signedIn();

                    // Auth_Json2User throws on any missing field, and the catch below turns that
                    // into the generic error.
                    response.user = Auth_Json2User(json_response);

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    // The server's error text is passed on but not logged, unlike most other
                    // handlers.
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "ObtenerRespuesta: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }

    /**
     * Signs in an existing account with its phone and id plus device details. The reply becomes a
     * Vo_auth_signedIn holding the user built by Auth_Json2User.
     */
    public class AuthSignIn {
        VoRPC.Vo_auth_signIn data = null;
        VoRequest.RPCRequestDelegate delegado = null;

        public HttpRequestBase getRequest() throws IOException {
            String url = ApplicationLoader.applicationContext.getString(R.string.vo_url_auth_sign_in);
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

            // Only the phone and id identify the account in this request. The remaining pairs come
            // from Auth_AddExtraData.
            nameValuePair.add(new BasicNameValuePair("phone", data.phone));
            nameValuePair.add(new BasicNameValuePair("id", Integer.toString(data.id)));

            Auth_AddExtraData(nameValuePair);

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return httpPost;
        }

        public void Launch(VoObject rpc, final VoRequest.RPCRequestDelegate completionBlock) {
            delegado = completionBlock;
            data = (VoRPC.Vo_auth_signIn) rpc;


            // Same worker pattern as the other handlers. Its log tags have no class prefix, so
            // they match the ones in GetAuxSipProv.
            Thread t = new Thread() {
                public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpRequestBase req = getRequest();
                if (req != null) {
                    HttpResponse httpResponse = httpClient.execute(req);
                    if (httpResponse.getStatusLine().getStatusCode()==200) {
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity==null) {
                            FileLog.e("DalvaRoRequests","entity null");
                            ErrorGenerico();
                        }else {
                            ObtenerRespuesta(EntityUtils.toString(entity));
                        }
                    } else {
                        FileLog.e("DalvaRoRequests","getStatusCode:" + httpResponse.getStatusLine().getStatusCode());
                        ErrorGenerico();
                    }
                }
            } catch (Exception e) {
                FileLog.e("DalvaRoRequests","Launch: " + e.getMessage());
                ErrorGenerico();
            }
        }
    };
            t.start();
        }

        public void ErrorGenerico(){
            VoRPC.Vo_error error = new VoRPC.Vo_error();
            error.text = LocaleController.getString("UnknownError", R.string.UnknownError);
            delegado.run(null, error);
        }

        public void ObtenerRespuesta(String respuesta) {
            try {
                JSONObject json = new JSONObject(respuesta);

                if (json.isNull("error")) {
                    JSONObject json_response  = json.getJSONObject("response");
                    VoRPC.Vo_auth_signedIn response =new VoRPC.Vo_auth_signedIn();

                    // The same mapping as in AuthSignUp, so both calls hand the delegate a user
                    // built from the same keys.
                    response.user = Auth_Json2User(json_response);

                    delegado.run(response, null);
                }else{

                    JSONObject json_error = json.getJSONObject("error");
                    VoRPC.Vo_error error = new VoRPC.Vo_error();
                    error.text = json_error.getString("text");
                    // A server-side error reaches the delegate with the server's own text and a
                    // null response.
                    delegado.run(null, error);
                }
            }catch(Exception ex){
                FileLog.e("DalvaRoRequests", "ObtenerRespuesta: "+ex.getMessage());
                ErrorGenerico();
            }
        }
    }
}

/*
 * Turns JSON text returned by the server into app entity objects and lists, and holds the endpoint
 * path fragments and query templates that callers use to reach it. Most parsers expect an envelope
 * object. They check for a null or empty body, then raise ErrorTokenException for a non-blank
 * errorToken, then a plain Exception carrying descripcionError, and only then map each element of
 * resultado into a fresh entity. Nested arrays (agency contacts, account movements, savings
 * descriptions) are turned back into text and passed to smaller parsers that read a bare array
 * with no envelope. Every member is static and no state is shared, so the methods can be called in
 * any order.
 */
package co.org.quadevel.app.rest;

import android.net.Uri;
import android.text.TextUtils;

import co.org.quadevel.app.ErrorTokenException;
import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.AppContacto;
import co.org.quadevel.app.entities.AppMensajes;
import co.org.quadevel.app.entities.CuentasDisponibles;
import co.org.quadevel.app.entities.CuentasInscritas;
import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.entities.Movimiento;
import co.org.quadevel.app.entities.Notificacion;
import co.org.quadevel.app.entities.RedesSociales;
import co.org.quadevel.app.entities.TiposAhorro;
import co.org.quadevel.app.entities.Usuario;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SincroHelper {

    /**
     * Relative path fragments with no leading slash and no query string, unlike the two format
     * templates at the end of this group.
     */
    public static final String AGENCIAS = "agencias";

    public static final String CONSULTA_CUENTAS_INSCRITAS = "transferencias/cuentasInscritas";
    public static final String CONSULTA_CUENTAS_DESTINATARIO = "transferencias/cuentasDisponibles";
    public static final String INSCRIBIR_CUENTA = "transferencias/inscribirCuenta";
    public static final String BORRAR_CUENTA = "transferencias/eliminarCuenta";
    public static final String REALIZAR_TRANSFERENCIA = "transferencias/realizarTransferencia";

    public static final String APP_MENSAJES = "mensajesBanner";

    public static final String ESTADO_CUENTA = "estadoCuenta";

    public static final String NOTIFICACIONES = "notificacionesInbox";

    public static final String TIPO_AHORROS_DISPONIBLES = "tipoAhorroDisponible";

    public static final String ACTUALIZAR_MENSAJE = "actualizarNotificacionUsuario";

    public static final String OLVIDO_PASS = "olvidoClave";

    public static final String LOGIN_USUARIO = "login";

    public static final String REDES_SOCIALES = "redesSociales";

    public static final String CREAR_SOLICITUD_AHORRO = "crearSolicitudAhorro";

    public static final String ABONO_CREDITO = "crearPagoObligacion";

    /**
     * Template with four %s slots filled by position with String.format: cedula, celular, email,
     * then fechaExpedicion. Values are inserted exactly as given, so characters such as & or
     * spaces must be escaped before formatting or they change the query.
     */
    public static final String REGISTRAR_USUARIO = "ValidarCedula?cedula=%s&celular=%s&email=%s&fechaExpedicion=%s";
    /**
     * Two positional %s slots, cedula then password, filled the same way as REGISTRAR_USUARIO.
     */
    public static final String CAMBIO_CLAVE = "ModificarClave?cedula=%s&password=%s";

    /**
     * Maps each resultado item to a RedesSociales holding k_idred and v_link. The envelope rules
     * described inside this method are repeated unchanged by the other list parsers that read an
     * envelope.
     */
    public static ArrayList<RedesSociales> procesarJsonRedesSociales(String jsonString) throws Exception {
        ArrayList<RedesSociales> lista = new ArrayList<>();
        JSONObject jsonObject;
        // A missing or empty body counts as a server failure, not as an empty result.
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            // Text that is not a JSON object is swallowed and yields an empty list, so a caller
            // cannot tell it apart from a reply that had no items.
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            // The token test runs before the description test, so a body carrying both raises
            // ErrorTokenException. The value must be present, not JSON null, not the literal text
            // null and not blank after trimming; for example, errorToken set to a single space is
            // ignored.
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            // resultado is mandatory: a missing key or JSON null throws, while an empty array
            // falls through and returns an empty list.
            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            RedesSociales redSocial = new RedesSociales();
                            // getString throws JSONException when a key is missing, which aborts
                            // the whole list instead of skipping the entry. It also accepts
                            // numbers and returns their text form.
                            redSocial.setK_idred(obj.getString("k_idred"));
                            redSocial.setV_link(obj.getString("v_link"));
                            lista.add(redSocial);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Same envelope handling as procesarJsonRedesSociales. Each item needs idMensaje, contenido,
     * titulo and leido, all stored as text, so leido holds a string such as "true" rather than a
     * boolean.
     */
    public static ArrayList<Notificacion> procesarJsonMensajesBuzon(String jsonString) throws Exception {
        ArrayList<Notificacion> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            Notificacion notificacion = new Notificacion();
                            notificacion.setIdMensaje(obj.getString("idMensaje"));
                            notificacion.setContenido(obj.getString("contenido"));
                            notificacion.setTitulo(obj.getString("titulo"));
                            notificacion.setLeido(obj.getString("leido"));
                            lista.add(notificacion);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Returns the resultado text of an update reply. A null or empty body gives null instead of
     * throwing, but a body that is not a JSON object does throw.
     */
    public static String procesarJsonActualizarMensaje(String jsonString) throws Exception {
        JSONObject jsonObject;
        String resultado = null;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                throw new Exception("Respuesta inválida desde el servidor");
            }
            // This test is looser than the one in the list parsers: the value is not trimmed, so a
            // whitespace-only token still throws. The isNull test stops a JSON null from being
            // raised as an error.
            if (jsonObject.has("errorToken") && !TextUtils.isEmpty(jsonObject.getString("errorToken")) && !jsonObject.isNull("errorToken")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }

            if (jsonObject.has("descripcionError") && !TextUtils.isEmpty(jsonObject.getString("descripcionError")) && !jsonObject.isNull("descripcionError")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }
            // resultado is optional here. When it is present, its value comes back as text
            // whatever its JSON type, so true becomes "true". When it is absent, the method
            // returns null.
            if (jsonObject.has("resultado")) {
                resultado = jsonObject.getString("resultado");
            }
        }
        return resultado;
    }

    /**
     * Same envelope handling as procesarJsonRedesSociales. Each item must carry a_numcta, aanumnit
     * and nnasocia, or JSONException aborts the whole list.
     */
    public static ArrayList<CuentasDisponibles> procesarJsonCuentasDisponibles(String jsonString) throws Exception {
        ArrayList<CuentasDisponibles> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            CuentasDisponibles cuentaDisponible = new CuentasDisponibles();
                            cuentaDisponible.setA_numcta(obj.getString("a_numcta"));
                            cuentaDisponible.setAanumnit(obj.getString("aanumnit"));
                            cuentaDisponible.setNnasocia(obj.getString("nnasocia"));
                            lista.add(cuentaDisponible);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Same envelope handling as procesarJsonRedesSociales. Each registered account needs all ten
     * keys read below; any missing key aborts the whole list.
     */
    public static ArrayList<CuentasInscritas> procesarJsonCuentasInscritas(String jsonString) throws Exception {
        ArrayList<CuentasInscritas> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            CuentasInscritas cuentaInscrita = new CuentasInscritas();
                            cuentaInscrita.setAanumnit(obj.getString("aanumnit"));
                            cuentaInscrita.setAanumnit_o(obj.getString("aanumnit_o"));
                            // f_fecape is read as a long, so it must be a number or numeric text;
                            // a formatted date string would throw.
                            cuentaInscrita.setF_fecape(obj.getLong("f_fecape"));
                            cuentaInscrita.setI_estado(obj.getString("i_estado"));
                            cuentaInscrita.setK_cuenta(obj.getString("k_cuenta"));
                            cuentaInscrita.setK_idterc(obj.getString("k_idterc"));
                            cuentaInscrita.setK_idterc_tit(obj.getString("k_idterc_tit"));
                            cuentaInscrita.setN_numcta(obj.getString("n_numcta"));
                            cuentaInscrita.setNnasocia(obj.getString("nnasocia"));
                            cuentaInscrita.setNnasocia_o(obj.getString("nnasocia_o"));
                            lista.add(cuentaInscrita);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    // Splits ".../USER_NAME/USER_ID" into its last two path segments.
    public static JSONObject descomponerFacebookURL(String cadenaURL) throws Exception {
        // The result holds up to two keys, filled from the right-hand end of the string. For
        // example, "a/b/name/123" gives USER_ID "123" and USER_NAME "name". A trailing slash, as
        // in "a/name/", gives an empty USER_ID and USER_NAME "name".
        JSONObject obj = new JSONObject();
        String consultaParametros = null;
        String rutaRestante = null;
        String idUser = "000000000000000";
        String gestor = "empresa-ejemplo";
        // A null cadenaURL fails here with NullPointerException before any key is written.
        int index = cadenaURL.lastIndexOf("/");
        if (index != -1) {
            consultaParametros = cadenaURL.substring(index + 1);
            obj.put("USER_ID", consultaParametros);
            rutaRestante = cadenaURL.substring(0, index);
        } else {
            // With no slash at all, only the preset id is stored, under its own key. rutaRestante
            // stays null, so no USER_NAME is added.
            obj.put("USERD_ID", idUser);
        }
        if (rutaRestante != null) {
            index = rutaRestante.lastIndexOf("/");
            // With exactly one slash, as in "name/123", the remainder "name" has no slash left, so
            // USER_NAME receives the preset gestor text instead of "name".
            if (index != -1) {
                consultaParametros = rutaRestante.substring(index + 1);
                obj.put("USER_NAME", consultaParametros);
            } else {
                obj.put("USER_NAME", gestor);
            }
        }
        return obj;
    }

    public static String descomponerYoutubeURL(String cadenaURL) throws Exception {
        String listaVideo = "VIDEO_ID&list=PLAYLIST_ID";
        try {
            // Returns the v query value; for example, "/watch?v=abc&list=xyz" gives "abc". When v
            // is absent, getQueryParameter returns null, so the preset text is replaced by null.
            // The preset survives only if parsing or the lookup throws, for example on an opaque
            // URI, where getQueryParameter raises UnsupportedOperationException.
            listaVideo = Uri.parse(cadenaURL).getQueryParameter("v");
        } catch (Exception ex) {

        }
        return listaVideo;
    }

    public static String descomponerTwitterURL(String cadenaURL) throws Exception {
        String idUsuario = "EmpresaEjemplo";
        try {
            // Returns the whole decoded path with its leading slash, so a URL whose path is
            // /someuser gives "/someuser", not "someuser". The preset text is returned only if the
            // parse or lookup throws.
            idUsuario = Uri.parse(cadenaURL).getPath();
        } catch (Exception ex) {

        }
        return idUsuario;
    }

    /**
     * Builds a Usuario from a login reply, or returns null when the body is null or empty or
     * carries no resultado key.
     */
    public static Usuario procesarJsonLogin(String jsonString) throws Exception {
        JSONObject jsonObject;
        Usuario usuario = null;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            // Unlike the list parsers, a body that is not a JSON object throws here instead of
            // being swallowed.
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                throw new Exception("Respuesta inválida desde el servidor");
            }
            // Same loose test as in procesarJsonActualizarMensaje: no trimming, and JSON null is
            // let through.
            if (jsonObject.has("errorToken") && !TextUtils.isEmpty(jsonObject.getString("errorToken")) && !jsonObject.isNull("errorToken")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }

            if (jsonObject.has("descripcionError") && !TextUtils.isEmpty(jsonObject.getString("descripcionError")) && !jsonObject.isNull("descripcionError")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }
            // resultado must be an object; getJSONObject throws if it is an array or text.
            // nombreAsociado, token and topeTransacciones are all required, and a missing one
            // throws JSONException out of the method.
            if (jsonObject.has("resultado")) {
                JSONObject jsonUsuario = jsonObject.getJSONObject("resultado");
                if (jsonUsuario != null) {
                    usuario = new Usuario();
                    usuario.nombre = jsonUsuario.getString("nombreAsociado");
                    usuario.token = jsonUsuario.getString("token");
                    usuario.topeTransacciones = jsonUsuario.getString("topeTransacciones");
                }
            }
        }
        return usuario;
    }

    /**
     * Same envelope handling as procesarJsonRedesSociales. Each agency is built from trimmed text
     * fields, with its contacts parsed through procesarJsonContactos.
     */
    public static ArrayList<Agencia> procesarJsonAgencias(String jsonString) throws Exception {

        ArrayList<Agencia> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            Agencia agencia = new Agencia();
                            // Latitude and longitude are optional: when they are missing or JSON
                            // null they default to the text "0", so later numeric parsing of these
                            // fields always receives a value.
                            if (obj.has("n_latitu") && !obj.isNull("n_latitu")) {
                                agencia.setN_latitu(obj.getString("n_latitu").trim());
                            } else {
                                agencia.setN_latitu("0");
                            }
                            if (obj.has("n_longit") && !obj.isNull("n_longit")) {
                                agencia.setN_longit(obj.getString("n_longit").trim());
                            } else {
                                agencia.setN_longit("0");
                            }
                            // Every other agency field is required and trimmed of surrounding
                            // spaces. A missing key throws and discards every agency already read.
                            agencia.setN_sucurs(obj.getString("n_sucurs").trim());
                            agencia.setI_tipage(obj.getString("i_tipage").trim());
                            agencia.setK_sucurs(obj.getString("k_sucurs").trim());
                            agencia.setD_sucurs(obj.getString("d_sucurs").trim());
                            agencia.setT_sucurs(obj.getString("t_sucurs").trim());
                            agencia.setN_ciudad(obj.getString("n_ciudad").trim());
                            agencia.setN_depart(obj.getString("n_depart").trim());
                            // contactos is required and must be an array. It is serialized back to
                            // text and reparsed as a bare array, so a bad contact entry throws out
                            // of this method, too.
                            agencia.setContactos(SincroHelper.procesarJsonContactos(obj.getJSONArray("contactos").toString()));

                            lista.add(agencia);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Same envelope handling as procesarJsonRedesSociales, applied to banner messages.
     */
    public static ArrayList<AppMensajes> procesarJsonMensajesBanner(String jsonString) throws Exception {

        ArrayList<AppMensajes> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            AppMensajes mensaje = new AppMensajes();
                            // k_idmens is read with getInt, so numeric text such as "12" is
                            // accepted but non-numeric text throws. A decimal such as 12.7 is
                            // truncated to 12.
                            mensaje.setK_idmens(obj.getInt("k_idmens"));
                            mensaje.setN_mensaje(obj.getString("n_mensaje").trim());

                            lista.add(mensaje);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Reads a bare JSON array with no errorToken or descripcionError envelope. Null, empty or
     * unparseable text all give an empty list instead of an error.
     */
    public static ArrayList<AppContacto> procesarJsonContactos(String jsonString) throws Exception {

        ArrayList<AppContacto> lista = new ArrayList<>();
        JSONArray jsonArray;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, for example a plain
                    // string, which ends the parse for every contact.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        AppContacto contacto = new AppContacto();

                        // The text fields are trimmed, except the two phone fields, which are
                        // stored as received. Note that the key n_telefo feeds setN_telef.
                        contacto.setI_tipage(obj.getString("i_tipage").trim());
                        contacto.setK_sucurs(obj.getString("k_sucurs").trim());
                        contacto.setN_cargo(obj.getString("n_cargo").trim());
                        contacto.setN_nombre(obj.getString("n_nombre").trim());
                        contacto.setN_telef(obj.getString("n_telefo"));
                        contacto.setN_telmarca(obj.getString("n_telmarca"));

                        lista.add(contacto);
                    }
                }

            }
        }
        return lista;
    }


    /**
     * Same envelope handling as procesarJsonRedesSociales. Each account statement also carries its
     * own movement list.
     */
    public static ArrayList<EstadoCuenta> procesarJsonEstadoCuenta(String jsonString) throws Exception {
        ArrayList<EstadoCuenta> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }

            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            EstadoCuenta estadoCuenta = new EstadoCuenta();
                            // Text fields are trimmed, except i_pagsup, i_debito and k_tipodr,
                            // which are stored as received.
                            estadoCuenta.setAanumnit(obj.getString("aanumnit").trim());
                            estadoCuenta.setA_numdoc(obj.getString("a_numdoc").trim());
                            estadoCuenta.setA_tipodr(obj.getString("a_tipodr").trim());
                            estadoCuenta.setF_actual(obj.getString("f_actual").trim());
                            estadoCuenta.setF_vencim(obj.getString("f_vencim").trim());
                            estadoCuenta.setN_produc(obj.getString("n_produc").trim());
                            estadoCuenta.setN_tipodr(obj.getString("n_tipodr").trim());
                            // Amounts are read with getLong and q_diaven with getInt. A decimal
                            // amount such as 10.5 is truncated to 10, and numeric text is
                            // converted, but other text throws and aborts the list.
                            estadoCuenta.setV_saldo(obj.getLong("v_saldo"));
                            estadoCuenta.setV_vencid(obj.getLong("v_vencid"));
                            estadoCuenta.setQ_diaven(obj.getInt("q_diaven"));
                            estadoCuenta.setV_cuota(obj.getLong("v_cuota"));
                            estadoCuenta.setI_pagsup(obj.getString("i_pagsup"));
                            estadoCuenta.setI_debito(obj.getString("i_debito"));
                            estadoCuenta.setK_tipodr(obj.getString("k_tipodr"));
                            estadoCuenta.setV_transf(obj.getLong("v_transf"));
                            // movimientos is required and must be an array; it is reparsed as a
                            // bare array by procesarJsonMovimientos.
                            estadoCuenta.setMovimientos(SincroHelper.procesarJsonMovimientos(obj.getJSONArray("movimientos").toString()));
                            lista.add(estadoCuenta);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }


    /**
     * Reads a bare JSON array with no envelope, like procesarJsonContactos. Null, empty or
     * unparseable text gives an empty list.
     */
    public static ArrayList<Movimiento> procesarJsonMovimientos(String jsonString) throws Exception {
        ArrayList<Movimiento> lista = new ArrayList<>();
        JSONArray jsonArray;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        Movimiento movimiento = new Movimiento();

                        // Every text field is trimmed. A missing key throws and discards all
                        // movements, which also fails the enclosing account statement.
                        movimiento.setA_numdoc(obj.getString("a_numdoc").trim());
                        movimiento.setA_tipodr(obj.getString("a_tipodr").trim());
                        movimiento.setF_movimi(obj.getString("f_movimi").trim());
                        movimiento.setK_numdoc(obj.getString("k_numdoc").trim());
                        movimiento.setN_tipdoc(obj.getString("n_tipdoc").trim());
                        // v_valor is read as a long, so a fractional value loses its decimals; for
                        // example, 99.9 becomes 99.
                        movimiento.setV_valor(obj.getLong("v_valor"));

                        lista.add(movimiento);
                    }
                }

            }
        }
        return lista;
    }


    /**
     * Same envelope handling as procesarJsonRedesSociales, filling TiposAhorro fields directly
     * rather than through setters.
     */
    public static ArrayList<TiposAhorro> procesarJsonTiposAhorro(String jsonString) throws Exception {
        ArrayList<TiposAhorro> lista = new ArrayList<>();
        JSONObject jsonObject;
        if (jsonString == null || jsonString.equals("")) {
            throw new Exception("Respuesta inválida desde el servidor");
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonObject.has("errorToken") && !jsonObject.isNull("errorToken") && !jsonObject.getString("errorToken").equals("null") && !jsonObject.getString("errorToken").trim().equals("")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }
            if (jsonObject.has("descripcionError") && !jsonObject.isNull("descripcionError") && !jsonObject.getString("descripcionError").equals("null") && !jsonObject.getString("descripcionError").trim().equals("")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }

            if (jsonObject.has("resultado") && !jsonObject.isNull("resultado")) {
                JSONArray array = jsonObject.getJSONArray("resultado");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj != null) {
                            TiposAhorro tipoAhorro = new TiposAhorro();
                            tipoAhorro.k_tipodr = obj.getString("k_tipodr").trim();
                            tipoAhorro.n_tipodr = obj.getString("n_tipodr").trim();
                            // JSON keys differ from the field names here: v_cuota_min fills
                            // v_cuota_minima, and v_plazo_max and v_plazo_min fill the plazo
                            // fields. Amounts are doubles, and terms are ints, which getInt
                            // truncates.
                            tipoAhorro.v_cuota_minima = obj.getDouble("v_cuota_min");
                            tipoAhorro.v_cuota_maxima = obj.getDouble("v_cuota_maxima");
                            tipoAhorro.v_plazo_maximo = obj.getInt("v_plazo_max");
                            tipoAhorro.v_plazo_minimo = obj.getInt("v_plazo_min");
                            tipoAhorro.i_fecha = obj.getString("i_fecha").trim();
                            tipoAhorro.i_observ = obj.getString("i_observ").trim();
                            tipoAhorro.f_vigenci_fin = obj.getString("f_vigenci_fin").trim();
                            // descripciones is optional. When it is missing or JSON null, the
                            // field is not assigned, so it keeps whatever TiposAhorro gives it on
                            // construction.
                            if (obj.has("descripciones") && !obj.isNull("descripciones")) {
                                tipoAhorro.descripciones = procesarJsonDescripciones(obj.getJSONArray("descripciones").toString());
                            }
                            lista.add(tipoAhorro);
                        }
                    }
                }
            } else {
                throw new Exception("Respuesta inválida desde el servidor");
            }
        }
        return lista;
    }

    /**
     * Reads a bare JSON array of descriptions. Null, empty or unparseable text gives an empty
     * list.
     */
    public static ArrayList<String> procesarJsonDescripciones(String jsonString) throws Exception {
        ArrayList<String> lista = new ArrayList<>();
        JSONArray jsonArray;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (Exception e) {
                return lista;
            }
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString converts each element to text, so a number such as 5 is stored as
                    // "5"; order and duplicates are kept as received.
                    String desc = jsonArray.getString(i);
                    lista.add(desc);
                }

            }
        }
        return lista;
    }

    /**
     * Parses a savings-request reply the same way as procesarJsonActualizarMensaje: null for an
     * empty body, an exception for non-JSON text, and resultado returned as text when present.
     */
    public static String procesarJsonCrearSolicitudAhorro(String jsonString) throws Exception {
        JSONObject jsonObject;
        String resultado = null;
        if (jsonString == null || jsonString.equals("")) {

        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                throw new Exception("Respuesta inválida desde el servidor");
            }
            // The loose token test lets a JSON null through but raises whitespace-only values,
            // because they are not trimmed.
            if (jsonObject.has("errorToken") && !TextUtils.isEmpty(jsonObject.getString("errorToken")) && !jsonObject.isNull("errorToken")) {
                throw new ErrorTokenException(jsonObject.getString("errorToken"));
            }

            if (jsonObject.has("descripcionError") && !TextUtils.isEmpty(jsonObject.getString("descripcionError")) && !jsonObject.isNull("descripcionError")) {
                throw new Exception(jsonObject.getString("descripcionError"));
            }
            if (jsonObject.has("resultado")) {
                resultado = jsonObject.getString("resultado");
            }
        }
        return resultado;
    }

}

/*
 * Stand-in for the cooperative's server (not the real one): a small JDK HTTP server that answers
 * the services the app calls from the data file stubs/server/datos.json, kept in memory. It does
 * the real work: passwords checked and changed, tokens issued at login and checked, balances moved
 * by transfers and payments with a movement on each side, requests and enrolments stored, messages
 * marked read. A new password (registration, forgotten password) is printed on the console in
 * place of the e-mail. Run alone: see the README.
 */
package co.org.quadevel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorCooperativa {

    public static final String DATOS = "stubs/server/datos.json";
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final SecureRandom AZAR = new SecureRandom();

    /** A refusal answered as descripcionError, or as errorToken when the session is over. */
    static class Rechazo extends Exception {
        final boolean token;

        Rechazo(String mensaje, boolean token) {
            super(mensaje);
            this.token = token;
        }
    }

    private final HttpServer server;
    private final JSONObject datos;
    private long consecutivo = 1000;

    public ServidorCooperativa(int puerto, String archivoDatos) throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get(archivoDatos)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public int puerto() {
        return server.getAddress().getPort();
    }

    public void detener() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServidorCooperativa servidor = new ServidorCooperativa(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DATOS);
        System.out.println("Servidor de la cooperativa en http://127.0.0.1:" + servidor.puerto() + "/");
    }

    private synchronized void atender(HttpExchange intercambio) throws IOException {
        JSONObject respuesta = new JSONObject();
        try {
            String servicio = intercambio.getRequestURI().getPath().substring(1);
            JSONObject peticion = leerPeticion(intercambio);
            try {
                respuesta.put("resultado", responder(servicio, peticion));
            } catch (Rechazo r) {
                respuesta.put(r.token ? "errorToken" : "descripcionError", r.getMessage());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    /** The JSON body of a POST, or the query parameters of a GET, as one object. */
    private static JSONObject leerPeticion(HttpExchange intercambio) throws IOException, JSONException {
        JSONObject peticion = new JSONObject();
        String query = intercambio.getRequestURI().getRawQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] partes = par.split("=", 2);
                peticion.put(URLDecoder.decode(partes[0], "UTF-8"),
                        partes.length > 1 ? URLDecoder.decode(partes[1], "UTF-8") : "");
            }
        }
        try (InputStream in = intercambio.getRequestBody()) {
            String cuerpo = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!cuerpo.isEmpty()) {
                JSONObject json = new JSONObject(cuerpo);
                for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
                    String clave = k.next();
                    peticion.put(clave, json.get(clave));
                }
            }
        }
        return peticion;
    }

    private Object responder(String servicio, JSONObject p) throws Rechazo, JSONException {
        switch (servicio) {
            case "agencias":
            case "mensajesBanner":
            case "redesSociales":
                return datos.getJSONArray(servicio);
            case "login":
                return login(p);
            case "ValidarCedula":
                return registrar(p);
            case "olvidoClave":
                return nuevaClave(asociado(p.optString("cedula")),
                        "Su nueva contraseña ha sido enviada a su correo electrónico registrado.");
            case "ModificarClave":
                asociado(p.optString("cedula")).put("password", p.optString("password"));
                return "Su contraseña ha sido modificada con éxito.";
            case "estadoCuenta":
                return estadoCuenta(sesion(p));
            case "tipoAhorroDisponible":
                sesion(p);
                return datos.getJSONArray("tiposAhorro");
            case "crearSolicitudAhorro":
                return crearSolicitudAhorro(sesion(p), p);
            case "notificacionesInbox":
                return sesion(p).getJSONArray("mensajes");
            case "actualizarNotificacionUsuario":
                buscar(sesion(p).getJSONArray("mensajes"), "idMensaje", p.optString("idMensaje"), "El mensaje no existe")
                        .put("leido", "Y");
                return "Mensaje leído";
            case "transferencias/cuentasInscritas":
                return sesion(p).getJSONArray("inscritas");
            case "transferencias/cuentasDisponibles":
                sesion(p);
                return cuentasDisponibles(p.optString("aanumnit"));
            case "transferencias/inscribirCuenta":
                return inscribirCuenta(sesion(p), p);
            case "transferencias/eliminarCuenta":
                return eliminarCuenta(sesion(p), p.optString("k_cuenta"));
            case "transferencias/realizarTransferencia":
                return transferir(sesion(p), p);
            case "crearPagoObligacion":
                return pagar(sesion(p), p);
            default:
                throw new Rechazo("Servicio desconocido: " + servicio, false);
        }
    }

    private JSONObject asociado(String cedula) throws Rechazo, JSONException {
        return buscar(datos.getJSONArray("asociados"), "cedula", cedula, "La identificación no se encuentra registrada");
    }

    /** The member whose current token the request carries. */
    private JSONObject sesion(JSONObject p) throws Rechazo, JSONException {
        JSONObject asociado = asociado(p.optString("cedula"));
        if (!asociado.has("token") || !asociado.getString("token").equals(p.optString("token"))) {
            throw new Rechazo("Su sesión ha finalizado, por favor ingrese nuevamente", true);
        }
        return asociado;
    }

    private static JSONObject buscar(JSONArray lista, String clave, String valor, String error) throws Rechazo, JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).optString(clave).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        throw new Rechazo(error, false);
    }

    private JSONObject login(JSONObject p) throws Rechazo, JSONException {
        JSONObject asociado;
        try {
            asociado = asociado(p.optString("cedula"));
        } catch (Rechazo r) {
            throw new Rechazo("Identificación o contraseña incorrecta", false);
        }
        if (!asociado.has("password") || !asociado.getString("password").equals(p.optString("password"))) {
            throw new Rechazo("Identificación o contraseña incorrecta", false);
        }
        asociado.put("token", UUID.randomUUID().toString());
        JSONObject usuario = new JSONObject();
        usuario.put("nombreAsociado", asociado.getString("nombre"));
        usuario.put("token", asociado.getString("token"));
        usuario.put("topeTransacciones", String.valueOf(asociado.getLong("tope")));
        return usuario;
    }

    private String registrar(JSONObject p) throws Rechazo, JSONException {
        JSONObject asociado = asociado(p.optString("cedula"));
        for (String campo : new String[]{"celular", "email", "fechaExpedicion"}) {
            if (!asociado.getString(campo).equalsIgnoreCase(p.optString(campo).trim())) {
                throw new Rechazo("Los datos ingresados no coinciden con los registrados en la cooperativa", false);
            }
        }
        if (asociado.has("password")) {
            throw new Rechazo("Usted ya se encuentra registrado", false);
        }
        return nuevaClave(asociado, "Registro exitoso");
    }

    private String nuevaClave(JSONObject asociado, String mensaje) throws JSONException {
        String clave = String.valueOf(10000000 + AZAR.nextInt(90000000));
        asociado.put("password", clave);
        System.out.println("Correo a " + asociado.getString("email") + ": la nueva contraseña de "
                + asociado.getString("cedula") + " es " + clave);
        return mensaje;
    }

    /** The member's products, each with its owner and its movements' product fields filled in. */
    private JSONArray estadoCuenta(JSONObject asociado) throws JSONException {
        JSONArray productos = asociado.getJSONArray("productos");
        for (int i = 0; i < productos.length(); i++) {
            JSONObject producto = productos.getJSONObject(i);
            producto.put("aanumnit", asociado.getString("cedula"));
            JSONArray movimientos = producto.getJSONArray("movimientos");
            for (int j = 0; j < movimientos.length(); j++) {
                movimientos.getJSONObject(j).put("a_numdoc", producto.getString("a_numdoc"));
                movimientos.getJSONObject(j).put("a_tipodr", producto.getString("a_tipodr"));
            }
        }
        return productos;
    }

    private String crearSolicitudAhorro(JSONObject asociado, JSONObject p) throws Rechazo, JSONException {
        JSONObject tipo = buscar(datos.getJSONArray("tiposAhorro"), "k_tipodr", p.optString("k_tipodr"),
                "El tipo de ahorro no existe");
        double cuota = p.optDouble("v_cuota", 0);
        if (cuota < tipo.getDouble("v_cuota_min") || cuota > tipo.getDouble("v_cuota_maxima")) {
            throw new Rechazo("La cuota no está dentro de los valores permitidos para este ahorro", false);
        }
        String vence = tipo.getString("f_vigenci_fin");
        if (vence.isEmpty() && tipo.getString("i_fecha").equals("Y")) {
            vence = p.isNull("f_vigenci_fin") ? "" : p.optString("f_vigenci_fin");
            if (vence.isEmpty()) {
                throw new Rechazo("Debe indicar la fecha de pago", false);
            }
        } else if (vence.isEmpty()) {
            int plazo = p.optInt("v_plazo", 0);
            if (plazo < tipo.getInt("v_plazo_min") || plazo > tipo.getInt("v_plazo_max")) {
                throw new Rechazo("El plazo no está dentro de los permitidos para este ahorro", false);
            }
            vence = LocalDate.now().plusMonths(plazo).format(FECHA);
        }
        long numero = ++consecutivo;
        JSONObject producto = new JSONObject();
        producto.put("a_numdoc", String.valueOf(numero));
        producto.put("a_tipodr", "AP");
        producto.put("n_tipodr", tipo.getString("n_tipodr"));
        producto.put("n_produc", tipo.getString("n_tipodr"));
        producto.put("k_tipodr", tipo.getString("k_tipodr"));
        producto.put("f_actual", LocalDate.now().format(FECHA));
        producto.put("f_vencim", vence);
        producto.put("v_saldo", 0);
        producto.put("v_vencid", 0);
        producto.put("q_diaven", 0);
        producto.put("v_cuota", (long) cuota);
        producto.put("i_pagsup", "N");
        producto.put("i_debito", "N");
        producto.put("v_transf", 0);
        producto.put("movimientos", new JSONArray());
        asociado.getJSONArray("productos").put(producto);
        return "Su solicitud de ahorro número " + numero + " ha sido registrada con éxito.";
    }

    /** The savings accounts (k_tipodr AV) of a member, which may receive transfers. */
    private JSONArray cuentasDisponibles(String cedula) throws Rechazo, JSONException {
        JSONObject asociado = asociado(cedula);
        JSONArray cuentas = new JSONArray();
        JSONArray productos = asociado.getJSONArray("productos");
        for (int i = 0; i < productos.length(); i++) {
            if (productos.getJSONObject(i).getString("k_tipodr").equals("AV")) {
                JSONObject cuenta = new JSONObject();
                cuenta.put("a_numcta", productos.getJSONObject(i).getString("a_numdoc"));
                cuenta.put("aanumnit", cedula);
                cuenta.put("nnasocia", asociado.getString("nombre"));
                cuentas.put(cuenta);
            }
        }
        return cuentas;
    }

    private String inscribirCuenta(JSONObject asociado, JSONObject p) throws Rechazo, JSONException {
        String cedula = p.optString("aanumnit");
        String numero = p.optString("a_numcta");
        JSONObject titular = asociado(cedula);
        JSONObject cuenta = buscar(cuentasDisponibles(cedula), "a_numcta", numero, "La cuenta no existe");
        JSONArray inscritas = asociado.getJSONArray("inscritas");
        for (int i = 0; i < inscritas.length(); i++) {
            if (inscritas.getJSONObject(i).getString("n_numcta").equals(numero)) {
                throw new Rechazo("La cuenta ya se encuentra inscrita", false);
            }
        }
        JSONObject inscrita = new JSONObject();
        inscrita.put("k_cuenta", String.valueOf(++consecutivo));
        inscrita.put("aanumnit", cedula);
        inscrita.put("aanumnit_o", asociado.getString("cedula"));
        inscrita.put("f_fecape", System.currentTimeMillis());
        inscrita.put("i_estado", "A");
        inscrita.put("k_idterc", cedula);
        inscrita.put("k_idterc_tit", asociado.getString("cedula"));
        inscrita.put("n_numcta", cuenta.getString("a_numcta"));
        inscrita.put("nnasocia", titular.getString("nombre"));
        inscrita.put("nnasocia_o", asociado.getString("nombre"));
        inscritas.put(inscrita);
        return "La cuenta " + numero + " de " + titular.getString("nombre") + " ha sido inscrita.";
    }

    private String eliminarCuenta(JSONObject asociado, String kCuenta) throws Rechazo, JSONException {
        JSONArray inscritas = asociado.getJSONArray("inscritas");
        for (int i = 0; i < inscritas.length(); i++) {
            if (inscritas.getJSONObject(i).getString("k_cuenta").equals(kCuenta)) {
                inscritas.remove(i);
                return "La cuenta inscrita ha sido eliminada.";
            }
        }
        throw new Rechazo("La cuenta inscrita no existe", false);
    }

    /** The origin product after checking the value against what it may give and the limit. */
    private static JSONObject debitar(JSONObject asociado, String aNumdoc, long valor) throws Rechazo, JSONException {
        JSONObject origen = buscar(asociado.getJSONArray("productos"), "a_numdoc", aNumdoc, "La cuenta origen no existe");
        if (valor <= 0) {
            throw new Rechazo("El valor debe ser mayor a cero", false);
        }
        if (valor > asociado.getLong("tope")) {
            throw new Rechazo("El valor supera su tope por transacción", false);
        }
        if (valor > origen.getLong("v_transf")) {
            throw new Rechazo("Fondos insuficientes en la cuenta origen", false);
        }
        origen.put("v_saldo", origen.getLong("v_saldo") - valor);
        origen.put("v_transf", origen.getLong("v_transf") - valor);
        return origen;
    }

    private void movimiento(JSONObject producto, String tipo, long valor) throws JSONException {
        JSONObject movimiento = new JSONObject();
        movimiento.put("f_movimi", LocalDate.now().format(FECHA));
        movimiento.put("k_numdoc", String.valueOf(++consecutivo));
        movimiento.put("n_tipdoc", tipo);
        movimiento.put("v_valor", valor);
        producto.getJSONArray("movimientos").put(movimiento);
    }

    private String transferir(JSONObject asociado, JSONObject p) throws Rechazo, JSONException {
        JSONObject inscrita = buscar(asociado.getJSONArray("inscritas"), "k_cuenta", p.optString("k_cuenta"),
                "La cuenta destino no está inscrita");
        JSONObject titular = asociado(inscrita.getString("aanumnit"));
        JSONObject destino = buscar(titular.getJSONArray("productos"), "a_numdoc", inscrita.getString("n_numcta"),
                "La cuenta destino no existe");
        long valor = p.optLong("v_valor", 0);
        JSONObject origen = debitar(asociado, p.optString("a_numdoc"), valor);
        destino.put("v_saldo", destino.getLong("v_saldo") + valor);
        destino.put("v_transf", destino.getLong("v_transf") + valor);
        movimiento(origen, "Transferencia enviada", -valor);
        movimiento(destino, "Transferencia recibida", valor);
        return "Transferencia realizada con éxito. Comprobante " + consecutivo;
    }

    private String pagar(JSONObject asociado, JSONObject p) throws Rechazo, JSONException {
        JSONObject obligacion = buscar(asociado.getJSONArray("productos"), "a_numdoc", p.optString("a_numdoc_obligacion"),
                "La obligación no existe");
        long valor = p.optLong("v_valor", 0);
        if (obligacion.getLong("v_cuota") <= 0) {
            throw new Rechazo("El producto no tiene cuota por pagar", false);
        }
        if (!obligacion.getString("i_pagsup").equals("Y") && valor != obligacion.getLong("v_cuota")) {
            throw new Rechazo("Esta obligación solo admite el pago de su cuota", false);
        }
        JSONObject origen = debitar(asociado, p.optString("a_numdoc"), valor);
        // A credit owes less; a programmed saving (AP) holds more.
        long saldo = obligacion.getLong("v_saldo");
        obligacion.put("v_saldo", obligacion.getString("a_tipodr").equals("AP") ? saldo + valor : Math.max(0, saldo - valor));
        obligacion.put("v_vencid", Math.max(0, obligacion.getLong("v_vencid") - valor));
        movimiento(origen, "Pago obligación " + obligacion.getString("a_numdoc"), -valor);
        movimiento(obligacion, "Abono", valor);
        return "Pago realizado con éxito. Comprobante " + consecutivo;
    }
}

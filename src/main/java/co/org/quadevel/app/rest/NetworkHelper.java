/*
 * Wraps HttpURLConnection for the app's services. abrir builds the URL from servidor plus the
 * service name and sets the method and both timeouts. The write path then sends the JSON body, and
 * leer checks the status and reads the whole reply as UTF-8. Each call opens its own connection,
 * and leer always disconnects it.
 */
package co.org.quadevel.app.rest;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Calls the cooperative's server: GET for reads, POST of a JSON body for writes. Both return the
 * reply body and throw on a failed connection or an HTTP error status.
 */
public class NetworkHelper {

    /** Server address every service name is appended to. */
    public static String servidor = "http://127.0.0.1:8080/";

    /**
     * Milliseconds, so 30 seconds each for connecting and for reading.
     */
    private static final int TIMEOUT = 30000;

    public Context mContext;

    public String readService(String servicio) throws IOException {
        HttpURLConnection conexion = abrir(servicio, "GET");
        return leer(conexion);
    }

    public String writeService(JSONObject param, String servicio) throws IOException {
        HttpURLConnection conexion = abrir(servicio, "POST");
        // Must come before getOutputStream so the connection accepts a request body.
        conexion.setDoOutput(true);
        conexion.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conexion.getOutputStream();
        try {
            out.write(param.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closed in finally so the stream is released even when writing fails.
            out.close();
        }
        return leer(conexion);
    }

    private HttpURLConnection abrir(String servicio, String metodo) throws IOException {
        // Plain concatenation, so servidor needs its trailing "/", and a service name may carry a
        // path or query of its own.
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor + servicio).openConnection();
        conexion.setRequestMethod(metodo);
        conexion.setConnectTimeout(TIMEOUT);
        conexion.setReadTimeout(TIMEOUT);
        return conexion;
    }

    private String leer(HttpURLConnection conexion) throws IOException {
        try {
            int codigo = conexion.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, throws before the body is read.
            if (codigo < 200 || codigo >= 300) {
                throw new IOException("Error del servidor: HTTP " + codigo);
            }
            InputStream in = conexion.getInputStream();
            ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                cuerpo.write(buffer, 0, n);
            }
            in.close();
            return cuerpo.toString("UTF-8");
        } finally {
            conexion.disconnect();
        }
    }
}

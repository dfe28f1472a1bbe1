package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import co.org.quadevel.app.ErrorTokenException;
import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.Usuario;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls one service behind a progress dialog, as the screens' own tasks do: a request object is
 * posted, a null one makes it a read. The reply, or "" when the call fails, is handed to the
 * screen on the UI thread; a session error it raises ends the session, any other shows its
 * message.
 */
class ServicioTask extends AsyncTask<JSONObject, String, String> {

    interface Respuesta {
        void procesar(String respuesta) throws Exception;
    }

    private final MainActivity context;
    private final ProgressDialog pd;
    private final String servicio;
    private final Respuesta respuesta;

    ServicioTask(MainActivity context, String mensaje, String servicio, Respuesta respuesta) {
        this.context = context;
        this.servicio = servicio;
        this.respuesta = respuesta;
        pd = new ProgressDialog(context);
        pd.setTitle(context.getResources().getString(R.string.app_name));
        pd.setIcon(R.drawable.logo48);
        pd.setMessage(mensaje);
        pd.setCancelable(false);
    }

    /** Request carrying the session's cedula and token. */
    static JSONObject sesion(MainActivity context) throws JSONException {
        Usuario usuario = context.getUsuario();
        JSONObject param = new JSONObject();
        param.put("cedula", usuario.cedula);
        param.put("token", usuario.token);
        return param;
    }

    private static AlertDialog.Builder dialogo(MainActivity context, String titulo, String mensaje) {
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(titulo);
        d.setIcon(R.drawable.logo48);
        d.setMessage(mensaje);
        d.setCancelable(false);
        return d;
    }

    /** Shows a dialog whose Aceptar leads to the given screen. */
    private static AlertDialog.Builder dialogo(final MainActivity context, String titulo, String mensaje,
                                               final IFragmentCoordinator.Pantalla siguiente) {
        AlertDialog.Builder d = dialogo(context, titulo, mensaje);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                context.setFragment(siguiente);
            }
        });
        return d;
    }

    /**
     * The server ended the session: it is cleared and, once the user accepts, login is shown.
     * When a screen's calls are refused together, only the first one tells the user.
     */
    private static void sesionFinalizada(MainActivity context, String mensaje) {
        if (!context.validarEstado()) {
            return;
        }
        context.getState().reiniciarEstado();
        dialogo(context, "Sesión finalizada", mensaje, IFragmentCoordinator.Pantalla.Ingreso).show();
    }

    /**
     * Asks to confirm, then posts the request and shows the server's message; once that is
     * accepted the given screen is shown.
     */
    static void confirmarYEnviar(final MainActivity context, String pregunta, final String progreso,
                                 final String servicio, final JSONObject param, final IFragmentCoordinator.Pantalla siguiente) {
        AlertDialog.Builder d = dialogo(context, context.getResources().getString(R.string.app_name), pregunta);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new ServicioTask(context, progreso, servicio, mensaje(context, siguiente)).execute(param);
            }
        });
        d.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        d.show();
    }

    /** Shows the message of a reply to a request; once it is accepted the given screen is shown. */
    static Respuesta mensaje(final MainActivity context, final IFragmentCoordinator.Pantalla siguiente) {
        return new Respuesta() {
            @Override
            public void procesar(String respuesta) throws Exception {
                String mensaje = SincroHelper.procesarJsonCrearSolicitudAhorro(respuesta);
                if (mensaje == null) {
                    throw new Exception("No se ha podido establecer conexión de red");
                }
                dialogo(context, context.getResources().getString(R.string.app_name), mensaje, siguiente).show();
            }
        };
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        try {
            NetworkHelper helper = new NetworkHelper();
            return params[0] == null ? helper.readService(servicio) : helper.writeService(params[0], servicio);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        pd.dismiss();
        try {
            respuesta.procesar(result);
        } catch (ErrorTokenException e) {
            sesionFinalizada(context, e.getMessage());
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }
}

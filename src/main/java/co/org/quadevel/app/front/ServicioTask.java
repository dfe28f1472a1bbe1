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
 * screen on the UI thread.
 */
class ServicioTask extends AsyncTask<JSONObject, String, String> {

    interface Respuesta {
        void procesar(String respuesta);
    }

    private final ProgressDialog pd;
    private final String servicio;
    private final Respuesta respuesta;

    ServicioTask(MainActivity context, String mensaje, String servicio, Respuesta respuesta) {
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

    /** The server ended the session: once accepted, the session is cleared and login shown. */
    static void sesionFinalizada(final MainActivity context, String mensaje) {
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle("Sesión finalizada");
        d.setIcon(R.drawable.logo48);
        d.setMessage(mensaje);
        d.setCancelable(false);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                context.getState().reiniciarEstado();
                context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
            }
        });
        d.show();
    }

    /**
     * Shows the message of a reply to a request; once it is accepted the given screen is shown.
     * A refusal shows the server's reason, a session error ends the session.
     */
    static void mostrarMensaje(final MainActivity context, String respuesta, final IFragmentCoordinator.Pantalla siguiente) {
        try {
            String mensaje = SincroHelper.procesarJsonCrearSolicitudAhorro(respuesta);
            if (mensaje == null) {
                context.makeErrorDialog("No se ha podido establecer conexión de red");
                return;
            }
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle(context.getResources().getString(R.string.app_name));
            d.setIcon(R.drawable.logo48);
            d.setMessage(mensaje);
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    context.setFragment(siguiente);
                }
            });
            d.show();
        } catch (ErrorTokenException e) {
            sesionFinalizada(context, e.getMessage());
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    /**
     * Asks to confirm, then posts the request and shows the server's message; once that is
     * accepted the given screen is shown.
     */
    static void confirmarYEnviar(final MainActivity context, String pregunta, final String progreso,
                                 final String servicio, final JSONObject param, final IFragmentCoordinator.Pantalla siguiente) {
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(context.getResources().getString(R.string.app_name));
        d.setIcon(R.drawable.logo48);
        d.setMessage(pregunta);
        d.setCancelable(false);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new ServicioTask(context, progreso, servicio, new Respuesta() {
                    @Override
                    public void procesar(String respuesta) {
                        mostrarMensaje(context, respuesta, siguiente);
                    }
                }).execute(param);
            }
        });
        d.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        d.show();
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
        respuesta.procesar(result);
    }
}

/*
 * Shows the signed-in user's account statement. Once the view exists, it checks that MainActivity
 * holds a user with a cedula and a token, then an EstadoCuentaTask posts both to the estadoCuenta
 * service behind a progress dialog. SincroHelper parses the raw reply into EstadoCuenta items,
 * which fill an expandable list through ExpandableListAdapter. An empty result or any failure is
 * reported through MainActivity's error dialog. A token error ends the session, resetting state
 * and returning to login, and the shared options menu delegates each item to MainActivity.
 */
package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import co.org.quadevel.app.ErrorTokenException;
import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.adapters.ExpandableListAdapter;
import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.entities.Usuario;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentEstadoCuenta extends Fragment implements View.OnClickListener {

    MainActivity context = null;

    ExpandableListAdapter adapter;
    ExpandableListView contenedorProductos;
    ArrayList<EstadoCuenta> listado;

    private ProgressDialog pd = null;
    LayoutInflater vi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Refuses to call the service when the user, cedula or token is null or empty and asks the
     * user to log in again; otherwise the task gets cedula then token, the order doInBackground
     * reads by index.
     */
    private void cargarDatosEstadoCuenta() {
        Usuario usuario = this.context.getUsuario();

        if (usuario == null || usuario.cedula == null
                || usuario.cedula.equals("") || usuario.token == null
                || usuario.token.equals("")) {
            context.makeErrorDialog("Pedimos disculpas, por favor ingrese nuevamente");
        } else {
            EstadoCuentaTask tarea = new EstadoCuentaTask();
            tarea.execute(usuario.cedula, usuario.token);
        }
    }

    /**
     * A null or empty list both produce the no-movements message and leave the list without a new
     * adapter; a non-empty list replaces any adapter with one built on it.
     */
    private void cargarProductosAfiliado(ArrayList<EstadoCuenta> lista) {
        this.listado = lista;

        if (listado != null && listado.size() > 0) {
            adapter = new ExpandableListAdapter(context, listado);
            contenedorProductos.setAdapter(adapter);
        } else if (context != null)
            context.makeErrorDialog("Actualmente su estado de cuenta no presenta movimientos.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_estadocuenta,
                container, false);
        contenedorProductos = (ExpandableListView) rootView
                .findViewById(R.id.contenedorPortafolios);

        // Context and pd must be set before cargarDatosEstadoCuenta, because the check reads the
        // user from context and the task's onPreExecute shows pd.
        this.context = (MainActivity) this.getActivity();
        pd = new ProgressDialog(context);
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loading starts on every onCreateView, so recreating the view requests the statement
        // again.
        if (context != null) {
            cargarDatosEstadoCuenta();
        }
        return rootView;
    }

    /**
     * Runs on the UI thread from onPostExecute; any parse failure other than a token error is
     * shown with its message.
     */
    private void procesarJsonProductos(String jsonRespuesta) {
        try {
            listado = SincroHelper.procesarJsonEstadoCuenta(jsonRespuesta);
            cargarProductosAfiliado(listado);
        } catch (ErrorTokenException e) {
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle("Sesión finalizada");
            d.setIcon(R.drawable.logo48);
            d.setMessage(e.getMessage());
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    context.getState().reiniciarEstado();
                    context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                }
            });
            d.show();
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_usuario, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ptosAtencion:
                context.clickPtosAtencion();
                break;


            case R.id.menu_terminos_uso:
                context.clickTerminosUso();
                break;

            // Same confirmation as the other user screens; only Aceptar clears state and returns
            // to login.
            case R.id.menu_salir:
                AlertDialog.Builder d = new AlertDialog.Builder(context);
                d.setTitle(this.getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Está seguro que desea cerrar sesión?");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                context.reiniciarEstado();
                                context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                            }
                        });
                d.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                            }
                        });
                d.show();
                break;

            case R.id.menu_estado:
                context.clickVerEstadoCuenta();
                break;

            case R.id.menu_mensajes:
                context.clickNotificaciones();
                break;

            case R.id.menu_cambio_clave:
                context.clickCambiarClave();
                break;

            default:
                break;
        }
        // Always returns the superclass result, even after an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSalirHeader:
                context.setFragment(IFragmentCoordinator.Pantalla.MenuConsulta);
                break;

            default:
                break;
        }
    }

    /**
     * Takes cedula and token as params[0] and params[1]; every exception, from building the JSON
     * or from the network call, becomes the returned string.
     */
    class EstadoCuentaTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pd.setTitle(context.getResources().getString(R.string.app_name));
            pd.setIcon(R.drawable.logo48);
            pd.setMessage("Obteniendo su estado de cuenta...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String respuesta = "";
            try {
                // The request body is a JSON object with cedula and token keys, written to the
                // estadoCuenta service.
                JSONObject param = new JSONObject();
                param.put("cedula", params[0]);
                param.put("token", params[1]);

                NetworkHelper helper = new NetworkHelper();
                respuesta = helper.writeService(param, SincroHelper.ESTADO_CUENTA);
            } catch (Exception e) {
                respuesta = e.getMessage();
            }
            return respuesta;
        }

        protected void onProgressUpdate(String... values) {
            pd.setMessage(values[0]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before parsing, so any error or session dialog
            // appears without it.
            pd.dismiss();
            procesarJsonProductos(result);
        }
    }
}

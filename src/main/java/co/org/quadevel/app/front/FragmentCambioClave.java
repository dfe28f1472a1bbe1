/*
 * Lets a signed-in user change their password. Three masked fields are checked locally against the
 * password held by the hosting MainActivity. Only when every check passes does a background
 * CambioClaveTask call the network helper behind a modal progress dialog. The task's raw reply,
 * together with the new password from the third field, goes back to MainActivity for processing,
 * so this fragment never decides the outcome itself. The header exit button and the shared user
 * menu route navigation through MainActivity's setFragment. The context and pd fields are set in
 * onCreateView, which must run before any click or task callback uses them.
 */
package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

public class FragmentCambioClave extends Fragment implements View.OnClickListener {

    MainActivity context = null;

    Button btnCambiarClave = null;
    ImageButton btnSalirHeader = null;
    EditText txtPassword1 = null;
    EditText txtPassword2 = null;
    EditText txtPassword3 = null;
    TextView lblTerminosUso = null;

    /**
     * Created once per view in onCreateView and reused by CambioClaveTask to show and dismiss;
     * being non-cancelable, it blocks input while the request runs.
     */
    private ProgressDialog pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cambio_clave,
                container, false);

        btnCambiarClave = (Button) rootView
                .findViewById(R.id.btnCambiarClave);
        btnSalirHeader = (ImageButton) rootView
                .findViewById(R.id.btnSalirHeader);

        txtPassword1 = (EditText) rootView.findViewById(R.id.txtPassword1);
        txtPassword2 = (EditText) rootView.findViewById(R.id.txtPassword2);
        txtPassword3 = (EditText) rootView.findViewById(R.id.txtPassword3);

        txtPassword1.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);
        txtPassword3.setTypeface(Typeface.DEFAULT);

        lblTerminosUso = (TextView) rootView.findViewById(R.id.lblTerminosUso3);

        // Masks the typed characters on screen only; getText still returns the plain text that
        // validarCampos compares.
        txtPassword1.setTransformationMethod(new PasswordTransformationMethod());
        txtPassword2.setTransformationMethod(new PasswordTransformationMethod());
        txtPassword3.setTransformationMethod(new PasswordTransformationMethod());

        lblTerminosUso.setOnClickListener(this);

        // The host is cast to MainActivity because navigation, the stored password and reply
        // handling are all its methods; hosting this fragment in any other activity throws
        // ClassCastException here.
        context = (MainActivity) this.getActivity();
        pd = new ProgressDialog(context);

        btnCambiarClave.setOnClickListener(this);
        btnSalirHeader.setOnClickListener(this);

        return rootView;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time; returns true only when all pass. Example: current "abc123" and new "abc123" in
     * both fields passes the match and current-password checks, then fails the last check because
     * the new password equals the current one.
     */
    boolean validarCampos() {
        // Falls back to the activity when validation runs before onCreateView has stored it.
        if (this.context == null)
            this.context = (MainActivity) this.getActivity();

        // Stored current password, compared below against the first field's text.
        String password = this.context.getPassword();

        boolean correcto = true;

        // Reset errors.
        txtPassword1.setError(null);
        txtPassword2.setError(null);
        txtPassword3.setError(null);

        if (TextUtils.isEmpty(txtPassword1.getText())) {
            txtPassword1.setError("Ingrese su contraseña.");
            correcto = false;
        } else if (TextUtils.isEmpty(txtPassword2.getText())) {
            txtPassword2.setError("Ingrese su nueva contraseña.");
            correcto = false;
        } else if (TextUtils.isEmpty(txtPassword3.getText())) {
            txtPassword3.setError("Confirme su nueva contraseña.");
            correcto = false;
        } else if (!txtPassword2.getText().toString()
                .equals(txtPassword3.getText().toString())) {
            txtPassword3.setError("Las contraseñas no coinciden");
            correcto = false;
        } else if (!txtPassword1.getText().toString()
                .equals(password)) {
            txtPassword1.setError("Su contraseña es incorrecta");
            correcto = false;
        } else {
            // Length limits are read from the confirmation field, which equals the new field at
            // this point; lengths 6 through 20 inclusive pass, so a 5-character entry fails and a
            // 6-character one passes.
            if (txtPassword3.getText().toString().length() < 6) {
                txtPassword3.setError("Su nueva contraseña debe poseer más de seis caracteres.");
                correcto = false;
            } else if (txtPassword3.getText().toString().length() > 20) {
                txtPassword3.setError("Su nueva contraseña debe poseer menos de veinte caracteres.");
                correcto = false;
            } else if (txtPassword1.getText().toString()
                    .equals(txtPassword3.getText().toString())) {
                txtPassword3
                        .setError("Su nueva contraseña debe ser diferente a su contraseña actual.");
                correcto = false;
            }
        }

        return correcto;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSalirHeader:
                // Returns to login when the previous screen was login or is null; any other
                // previous screen leads to MenuConsulta.
                if (context.getFragmentAnterior() != null) {
                    if (context.getFragmentAnterior() == IFragmentCoordinator.Pantalla.Ingreso)
                        context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                    else
                        context.setFragment(IFragmentCoordinator.Pantalla.MenuConsulta);
                } else
                    context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                break;

            case R.id.btnCambiarClave:
                // No task starts when validation fails, since the error is already shown on the
                // field.
                if (validarCampos()) {
                    CambioClaveTask tarea = new CambioClaveTask();
                    tarea.execute();
                }
                break;

            case R.id.lblTerminosUso3:
                context.clickTerminosUso();
                break;

            default:
                break;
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

            case R.id.menu_salir:
                // Logout asks for confirmation; only Aceptar resets MainActivity's state and opens
                // login, while Cancelar or a back press just closes the dialog.
                AlertDialog.Builder d = new AlertDialog.Builder(context);
                d.setTitle(this.getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Está seguro que desea cerrar sesión?");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        context.reiniciarEstado();
                        context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                    }
                });
                d.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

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

    /**
     * Non-cancelable, so the user must press Aceptar, which does nothing beyond closing the
     * dialog.
     */
    public void makeDialog(String titulo, String mensaje) {
        // Título, mensaje, id_icono
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(titulo);
        d.setIcon(R.drawable.logo48);
        d.setMessage(mensaje);
        d.setCancelable(false);
        d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        d.show();
    }

    /**
     * Uses the app name as the title.
     */
    public void makeDialog(String mensaje) {
        makeDialog(context.getResources().getString(R.string.app_name), mensaje);
    }

    /**
     * The request runs off the UI thread, while onPreExecute and onPostExecute run on the UI
     * thread, which lets them show and dismiss pd.
     */
    class CambioClaveTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            pd.setTitle(context.getResources().getString(R.string.app_name));
            pd.setIcon(R.drawable.logo48);
            pd.setMessage("Cambiando su contraseña...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String respuesta = "";
            // Any failure becomes the returned string instead of propagating, so onPostExecute
            // receives either the service reply or the exception message, which may be null.
            try {
                NetworkHelper helper = new NetworkHelper();
                String servicio = String.format(SincroHelper.CAMBIO_CLAVE, context.getCedula(),
                        txtPassword3.getText().toString());

                respuesta = helper.readService(servicio);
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
            pd.dismiss();
            // The new password is read when the task finishes; the modal progress dialog keeps the
            // user from editing it in the meantime.
            context.procesarRespuestaCambioClave(result, txtPassword3.getText().toString());
        }
    }
}

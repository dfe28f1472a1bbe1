/*
 * One layout serves both login and new-user registration. The mode comes from GlobalState's
 * current screen, and the views of the other mode are hidden. Login checks the id and password and
 * posts them as JSON. Registration checks four fields and writes them into the service path
 * itself, with no body. Each answer is handed to MainActivity, which decides what follows.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.AppMensajes;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, and the new-user registration when the current screen is Registro.
 */
public class FragmentLogin extends Fragment implements View.OnClickListener {

    MainActivity context = null;
    EditText txtCedula, txtPassword, txtCelular, txtEmail, txtFechaExpedicion;

    /**
     * Views used only in login mode. Each one, text fields too, gets this fragment as its click
     * listener.
     */
    private static final int[] VISTAS_INGRESO = {R.id.txtPassword, R.id.btnIngresar,
            R.id.lblUsuarioNuevo, R.id.lblOlvidoPassword, R.id.lblTerminosUso, R.id.lblMensajes};
    /**
     * Views used only in registration mode; txtCedula is in neither array because both modes show
     * it.
     */
    private static final int[] VISTAS_REGISTRO = {R.id.txtCelular, R.id.txtEmail,
            R.id.txtFechaExpedicion, R.id.btnRegistrar, R.id.lblIngresar};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        txtCedula = (EditText) rootView.findViewById(R.id.txtCedula);
        txtPassword = (EditText) rootView.findViewById(R.id.txtPassword);
        txtCelular = (EditText) rootView.findViewById(R.id.txtCelular);
        txtEmail = (EditText) rootView.findViewById(R.id.txtEmail);
        txtFechaExpedicion = (EditText) rootView.findViewById(R.id.txtFechaExpedicion);

        // Only the Registro screen shows the registration set; any other current screen shows the
        // login set.
        boolean registro = context.getState().getFragmentActual() == IFragmentCoordinator.Pantalla.Registro;
        for (int id : VISTAS_INGRESO) {
            rootView.findViewById(id).setVisibility(registro ? View.GONE : View.VISIBLE);
            // Text fields have no case in onClick, so their clicks do nothing.
            rootView.findViewById(id).setOnClickListener(this);
        }
        for (int id : VISTAS_REGISTRO) {
            rootView.findViewById(id).setVisibility(registro ? View.VISIBLE : View.GONE);
            rootView.findViewById(id).setOnClickListener(this);
        }

        StringBuilder mensajes = new StringBuilder();
        // With no banner messages loaded the list is null, and the label is left empty.
        if (context.getMensajes() != null) {
            for (AppMensajes mensaje : context.getMensajes()) {
                // Each text is followed by a newline; trim then drops the last one so the label
                // does not end on a blank line.
                mensajes.append(mensaje.getN_mensaje()).append("\n");
            }
        }
        ((TextView) rootView.findViewById(R.id.lblMensajes)).setText(mensajes.toString().trim());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIngresar:
                ingresar();
                break;
            case R.id.btnRegistrar:
                registrar();
                break;
            case R.id.lblUsuarioNuevo:
                context.clickUsuarioNuevo();
                break;
            case R.id.lblOlvidoPassword:
                context.clickOlvidoPassword();
                break;
            case R.id.lblTerminosUso:
                context.clickTerminosUso();
                break;
            case R.id.lblIngresar:
                context.clickIngresar();
                break;
        }
    }

    /** Field error when the id is empty or not a number; true when it is valid. */
    static boolean validarIdentificacion(EditText campo, String vacia, String invalida) {
        // Clears any earlier error first, so a corrected field stops showing it.
        campo.setError(null);
        if (TextUtils.isEmpty(campo.getText())) {
            campo.setError(vacia);
            return false;
        }
        try {
            // Long.parseLong takes only an optional sign and digits within the long range, so
            // "12a" or a 20-digit id both get the invalid message.
            Long.parseLong(campo.getText().toString());
            return true;
        } catch (NumberFormatException ne) {
            campo.setError(invalida);
            return false;
        }
    }

    private boolean validarCedula() {
        return validarIdentificacion(txtCedula, "Ingrese su identificaci\u00F3n", "Verifique su identificaci\u00F3n");
    }

    /** Field error on the first empty field; true when all are filled. */
    private boolean validarLlenos(EditText... campos) {
        // Stops at the first empty field, so only that one shows "Campo obligatorio"; fields after
        // it are not checked and keep any old error.
        for (EditText campo : campos) {
            campo.setError(null);
            if (TextUtils.isEmpty(campo.getText())) {
                campo.setError("Campo obligatorio");
                return false;
            }
        }
        return true;
    }

    private void ingresar() {
        // Short-circuit: an invalid id stops before the password is checked, so at most one field
        // shows an error.
        if (!validarCedula() || !validarLlenos(txtPassword)) {
            return;
        }
        // Copied into finals so the callback passes on exactly the values that were sent.
        final String cedula = txtCedula.getText().toString();
        final String password = txtPassword.getText().toString();
        try {
            JSONObject param = new JSONObject();
            param.put("cedula", cedula);
            param.put("password", password);
            new ServicioTask(context, "Ingresando...", SincroHelper.LOGIN_USUARIO, new ServicioTask.Respuesta() {
                @Override
                public void procesar(String respuesta) {
                    context.procesarRespuestaLogin(respuesta, cedula, password);
                }
            }).execute(param);
        } catch (JSONException e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    private void registrar() {
        // The password is not required here; the id, phone, email and issue date are.
        if (!validarCedula() || !validarLlenos(txtCelular, txtEmail, txtFechaExpedicion)) {
            return;
        }
        final String cedula = txtCedula.getText().toString();
        // The typed values fill the placeholders of REGISTRAR_USUARIO in the order id, phone,
        // email, date, inserted as they are with no encoding in this method.
        String servicio = String.format(SincroHelper.REGISTRAR_USUARIO, cedula, txtCelular.getText(),
                txtEmail.getText(), txtFechaExpedicion.getText());
        new ServicioTask(context, "Enviando solicitud...", servicio, new ServicioTask.Respuesta() {
            @Override
            public void procesar(String respuesta) {
                context.procesarRespuestaRegistro(respuesta, cedula);
            }
        }).execute((JSONObject) null);
    }
}

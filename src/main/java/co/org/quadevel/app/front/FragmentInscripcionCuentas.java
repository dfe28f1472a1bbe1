/*
 * Works in two steps. The search button checks the typed id, asks the server for that holder's
 * accounts and fills the spinner. The enrol button sends the chosen account's holder id and
 * number. Both requests start from ServicioTask.sesion parameters, and the enrolment answer is
 * handled by ServicioTask.mensaje with the transfers screen as its target.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.CuentasDisponibles;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Enrols another member's account as a transfer destination: the accounts of the id typed are
 * looked up and the chosen one is enrolled.
 */
public class FragmentInscripcionCuentas extends Fragment implements View.OnClickListener {

    MainActivity context = null;
    EditText txtIdentificacion;
    Spinner spinnerCuentas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_inscripcion_cuentas, container, false);
        txtIdentificacion = (EditText) rootView.findViewById(R.id.txtIdentificacion);
        spinnerCuentas = (Spinner) rootView.findViewById(R.id.spinnerCuentas);
        rootView.findViewById(R.id.btnBuscar).setOnClickListener(this);
        rootView.findViewById(R.id.btnInscribir).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One try covers both buttons, so a session or JSON failure in either shows its message in
        // an error dialog.
        try {
            if (v.getId() == R.id.btnBuscar) {
                buscar();
            } else if (v.getId() == R.id.btnInscribir) {
                CuentasDisponibles cuenta = (CuentasDisponibles) spinnerCuentas.getSelectedItem();
                // Before any search the spinner has no adapter, so there is no selection and the
                // user is asked to search first.
                if (cuenta == null) {
                    context.makeErrorDialog("Busque y seleccione la cuenta a inscribir");
                    return;
                }
                JSONObject param = ServicioTask.sesion(context);
                // The holder id and account number come from the search result, not from the text
                // field, so editing the id after a search does not change what is enrolled.
                param.put("aanumnit", cuenta.getAanumnit());
                param.put("a_numcta", cuenta.getA_numcta());
                new ServicioTask(context, "Inscribiendo la cuenta...", SincroHelper.INSCRIBIR_CUENTA,
                        ServicioTask.mensaje(context, IFragmentCoordinator.Pantalla.Transferencias)).execute(param);
            }
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    private void buscar() throws Exception {
        // Reuses the login screen's check: empty or non-numeric text puts an error on the field
        // and no search is sent.
        if (!FragmentLogin.validarIdentificacion(txtIdentificacion, "Ingrese la identificaci\u00F3n del titular",
                "Verifique la identificaci\u00F3n")) {
            return;
        }
        JSONObject param = ServicioTask.sesion(context);
        param.put("aanumnit", txtIdentificacion.getText().toString());
        new ServicioTask(context, "Buscando cuentas...", SincroHelper.CONSULTA_CUENTAS_DESTINATARIO, new ServicioTask.Respuesta() {
            @Override
            public void procesar(String respuesta) throws Exception {
                ArrayList<CuentasDisponibles> cuentas = SincroHelper.procesarJsonCuentasDisponibles(respuesta);
                // The adapter is replaced even with an empty list, which clears accounts from an
                // earlier search so they cannot still be enrolled.
                spinnerCuentas.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_spinner, cuentas));
                if (cuentas.isEmpty()) {
                    // The dialog is the only feedback for a holder with no accounts, since the
                    // spinner just becomes empty.
                    context.makeErrorDialog("No se encontraron cuentas para esa identificaci\u00F3n");
                }
            }
        }).execute(param);
    }
}

/*
 * Lists the member's enrolled destination accounts in a spinner. On the delete button it sends the
 * selected enrolment's k_cuenta to the delete service once the user confirms.
 * FragmentTransferencias.cargarCuentasInscritas fills the spinner, and
 * ServicioTask.confirmarYEnviar handles the question, the call and the target transfers screen.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.CuentasInscritas;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONObject;

/**
 * Deletes one of the member's enrolled destination accounts after a confirmation.
 */
public class FragmentBorrarCuenta extends Fragment implements View.OnClickListener {

    MainActivity context = null;
    Spinner spinnerCuentas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_borrar_cuenta, container, false);
        spinnerCuentas = (Spinner) rootView.findViewById(R.id.spinnerCuentas);
        rootView.findViewById(R.id.btnBorrar).setOnClickListener(this);
        // Loading is started with the spinner just found, before the view is returned, so the list
        // comes from the server and not from the layout.
        FragmentTransferencias.cargarCuentasInscritas(context, spinnerCuentas);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        CuentasInscritas cuenta = (CuentasInscritas) spinnerCuentas.getSelectedItem();
        // An empty spinner has no selected item; that case stops here with a dialog and never
        // sends a null k_cuenta.
        if (cuenta == null) {
            context.makeErrorDialog("Seleccione la cuenta a borrar");
            return;
        }
        try {
            // Starts from the session parameters and adds only the enrolment key on top.
            JSONObject param = ServicioTask.sesion(context);
            param.put("k_cuenta", cuenta.getK_cuenta());
            ServicioTask.confirmarYEnviar(context, "Desea borrar la cuenta inscrita " + cuenta + "?",
                    "Borrando la cuenta...", SincroHelper.BORRAR_CUENTA, param, IFragmentCoordinator.Pantalla.Transferencias);
        } catch (Exception e) {
            // Session or JSON failures show their message in an error dialog instead of escaping
            // the click handler.
            context.makeErrorDialog(e.getMessage());
        }
    }
}

/*
 * Runs the transfer screen. onCreateView binds the views, shows the member's limit per transaction
 * and starts two service calls that fill the origin and destination spinners when their replies
 * arrive. transferir reads both selections, checks the amount with validarValor, builds a request
 * from the session and hands it to ServicioTask.confirmarYEnviar, so nothing is sent until the
 * user accepts. cargarProductos, cargarCuentasInscritas and validarValor are static and take the
 * activity and views as arguments, so they keep no state of the fragment.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.CuentasInscritas;
import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Transfers from a savings product (one with a transferable value) to an enrolled account, and
 * the way to enrol or delete destination accounts.
 */
public class FragmentTransferencias extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and used by every click handler; it is null before the view is
     * created.
     */
    MainActivity context = null;
    Spinner spinnerCuentaOrigen, spinnerCuentaDestino;
    EditText txtValor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_transferencias, container, false);
        spinnerCuentaOrigen = (Spinner) rootView.findViewById(R.id.spinnerCuentaOrigen);
        spinnerCuentaDestino = (Spinner) rootView.findViewById(R.id.spinnerCuentaDestino);
        txtValor = (EditText) rootView.findViewById(R.id.txtValor);
        ((TextView) rootView.findViewById(R.id.lblTope)).setText("Tope por transacción: " + context.getMaxTope());
        rootView.findViewById(R.id.btnTransferir).setOnClickListener(this);
        rootView.findViewById(R.id.btnInscribirCuenta).setOnClickListener(this);
        rootView.findViewById(R.id.btnBorrarCuenta).setOnClickListener(this);
        // A null obligations spinner means only the origins are filled here.
        cargarProductos(context, spinnerCuentaOrigen, null);
        // The two calls are independent tasks, so the spinners may fill in either order and stay
        // empty until then.
        cargarCuentasInscritas(context, spinnerCuentaDestino);
        return rootView;
    }

    /**
     * Loads the statement into the spinners: products with a transferable value as origins and,
     * when an obligations spinner is given, products with a quota as obligations.
     */
    static void cargarProductos(final MainActivity context, final Spinner origenes, final Spinner obligaciones) {
        try {
            new ServicioTask(context, "Consultando sus productos...", SincroHelper.ESTADO_CUENTA, new ServicioTask.Respuesta() {
                @Override
                public void procesar(String respuesta) throws Exception {
                    ArrayList<EstadoCuenta> conSaldo = new ArrayList<>();
                    ArrayList<EstadoCuenta> conCuota = new ArrayList<>();
                    // One product can land in both lists. With v_transf 0 and v_cuota 150000 it is
                    // only an obligation; with both above 0 it is in both.
                    for (EstadoCuenta producto : SincroHelper.procesarJsonEstadoCuenta(respuesta)) {
                        if (producto.getV_transf() > 0) {
                            conSaldo.add(producto);
                        }
                        if (producto.getV_cuota() > 0) {
                            conCuota.add(producto);
                        }
                    }
                    origenes.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_spinner, conSaldo));
                    if (obligaciones != null) {
                        obligaciones.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_spinner, conCuota));
                    }
                }
            }).execute(ServicioTask.sesion(context));
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    /** Loads the member's enrolled destination accounts into the spinner. */
    static void cargarCuentasInscritas(final MainActivity context, final Spinner cuentas) {
        try {
            new ServicioTask(context, "Consultando cuentas inscritas...", SincroHelper.CONSULTA_CUENTAS_INSCRITAS, new ServicioTask.Respuesta() {
                @Override
                public void procesar(String respuesta) throws Exception {
                    ArrayList<CuentasInscritas> inscritas = SincroHelper.procesarJsonCuentasInscritas(respuesta);
                    cuentas.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_spinner, inscritas));
                }
            }).execute(ServicioTask.sesion(context));
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    /**
     * The value typed, when it is above 0 and neither above the member's limit per transaction
     * nor above what the origin may give; otherwise a message and -1.
     */
    static long validarValor(MainActivity context, EditText txtValor, EstadoCuenta origen) {
        long valor = 0;
        // Drops the currency sign and separators, so "$1.500.000" becomes "1500000" and then
        // 1500000.
        String texto = txtValor.getText().toString().replaceAll("[$,.]", "");
        if (!TextUtils.isEmpty(texto)) {
            try {
                valor = Long.parseLong(texto);
            } catch (NumberFormatException e) {
                valor = 0;
            }
        }
        if (valor <= 0) {
            context.makeErrorDialog("Ingrese el valor");
        } else if (valor > Double.parseDouble(context.getState().getTopeTransacciones())) {
            context.makeErrorDialog("El valor supera su tope por transacción de " + context.getMaxTope());
        } else if (valor > origen.getV_transf()) {
            context.makeErrorDialog("El valor supera el disponible de la cuenta origen: " + context.getMoneda(origen.getV_transf()));
        } else {
            return valor;
        }
        // -1 marks failure. Any accepted value is at least 1, so callers only test for a negative
        // result.
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTransferir:
                transferir();
                break;
            case R.id.btnInscribirCuenta:
                context.clickInscripcionCuentas();
                break;
            case R.id.btnBorrarCuenta:
                context.clickBorrarCuentas();
                break;
        }
    }

    private void transferir() {
        // getSelectedItem gives null while the spinner is empty, including before its service
        // reply has arrived.
        final EstadoCuenta origen = (EstadoCuenta) spinnerCuentaOrigen.getSelectedItem();
        final CuentasInscritas destino = (CuentasInscritas) spinnerCuentaDestino.getSelectedItem();
        if (origen == null) {
            context.makeErrorDialog("Seleccione la cuenta origen");
            return;
        }
        if (destino == null) {
            context.makeErrorDialog("Seleccione la cuenta destino");
            return;
        }
        final long valor = validarValor(context, txtValor, origen);
        // validarValor has already shown the reason, so this only stops.
        if (valor < 0) {
            return;
        }
        try {
            // Starts from the session's cedula and token, then adds the origin product's a_numdoc,
            // the destination's k_cuenta and the amount.
            JSONObject param = ServicioTask.sesion(context);
            param.put("a_numdoc", origen.getA_numdoc());
            param.put("k_cuenta", destino.getK_cuenta());
            param.put("v_valor", valor);
            // The question uses toString of the selected origin and destination. Once the server's
            // message is accepted, the host goes to the Transferencias screen.
            ServicioTask.confirmarYEnviar(context, "Desea transferir " + context.getMoneda(valor) + " de " + origen + " a " + destino + "?",
                    "Realizando la transferencia...", SincroHelper.REALIZAR_TRANSFERENCIA, param, IFragmentCoordinator.Pantalla.Transferencias);
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }
}

/*
 * FragmentTransferencias.cargarProductos fills the obligation and source-product spinners, and the
 * value field follows the chosen obligation. On pay, both selections are checked and the value
 * goes through FragmentTransferencias.validarValor against the source product. After the user
 * confirms, the source, obligation and value are sent to the payment service, with the
 * transactions screen as the target.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.EstadoCuenta;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONObject;

/**
 * Pays an obligation (a product with a quota) from a savings product. The value is the quota,
 * editable only when the obligation allows another value (i_pagsup "Y").
 */
public class FragmentPagoObligaciones extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    MainActivity context = null;
    Spinner spinnerObligacion, spinnerCuentaOrigen;
    EditText txtValor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_pago_obligaciones, container, false);
        spinnerObligacion = (Spinner) rootView.findViewById(R.id.spinnerObligacion);
        spinnerCuentaOrigen = (Spinner) rootView.findViewById(R.id.spinnerCuentaOrigen);
        txtValor = (EditText) rootView.findViewById(R.id.txtValor);
        ((TextView) rootView.findViewById(R.id.lblTope)).setText("Tope por transacción: " + context.getMaxTope());
        spinnerObligacion.setOnItemSelectedListener(this);
        rootView.findViewById(R.id.btnPagar).setOnClickListener(this);
        // One call fills both spinners; each later obligation selection runs onItemSelected, which
        // sets the value.
        FragmentTransferencias.cargarProductos(context, spinnerCuentaOrigen, spinnerObligacion);
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EstadoCuenta obligacion = (EstadoCuenta) parent.getItemAtPosition(position);
        // Every new selection overwrites what the user typed with the quota, e.g. a quota of
        // 250000 shows "250000".
        txtValor.setText(String.valueOf(obligacion.getV_cuota()));
        // When i_pagsup is anything but "Y" the field is disabled, so the quota is the amount
        // paid.
        txtValor.setEnabled("Y".equals(obligacion.getI_pagsup()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        EstadoCuenta obligacion = (EstadoCuenta) spinnerObligacion.getSelectedItem();
        EstadoCuenta origen = (EstadoCuenta) spinnerCuentaOrigen.getSelectedItem();
        // The obligation is checked first, so with both spinners empty only its dialog appears.
        if (obligacion == null) {
            context.makeErrorDialog("Seleccione la obligación");
            return;
        }
        if (origen == null) {
            context.makeErrorDialog("Seleccione la cuenta origen");
            return;
        }
        long valor = FragmentTransferencias.validarValor(context, txtValor, origen);
        // A negative result means the value was rejected, and nothing is sent.
        if (valor < 0) {
            return;
        }
        try {
            JSONObject param = ServicioTask.sesion(context);
            // The server identifies both products by their a_numdoc, and the value goes as a long.
            param.put("a_numdoc", origen.getA_numdoc());
            param.put("a_numdoc_obligacion", obligacion.getA_numdoc());
            param.put("v_valor", valor);
            // The question shows the value through getMoneda, e.g. 250000 as "$250,000", with the
            // toString labels of both products.
            ServicioTask.confirmarYEnviar(context, "Desea pagar " + context.getMoneda(valor) + " a " + obligacion + " desde " + origen + "?",
                    "Realizando el pago...", SincroHelper.ABONO_CREDITO, param, IFragmentCoordinator.Pantalla.Transacciones);
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }
}

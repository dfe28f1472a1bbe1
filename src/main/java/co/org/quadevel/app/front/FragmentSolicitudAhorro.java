/*
 * Lets the signed-in user apply for a savings product. onResume either picks up a date from the
 * shared state or fetches the available savings types in the background. The types fill a spinner
 * headed by a placeholder, and each choice shows or hides the date, term, amount and description
 * fields to suit that type. The send button checks the input, asks the user to confirm the monthly
 * amount, then builds a JSON request and posts it in a second background task. Both tasks share
 * one progress dialog and end on the UI thread. An expired session resets the state and returns to
 * the login screen.
 */
package co.org.quadevel.app.front;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.org.quadevel.app.ErrorTokenException;
import co.org.quadevel.app.GlobalState;
import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.TiposAhorro;
import co.org.quadevel.app.entities.Usuario;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentSolicitudAhorro extends Fragment implements View.OnClickListener {

    /**
     * Request code used when opening the date activity, both from a tap on txtFecha and when
     * txtFecha gains focus.
     */
    private static final int SELECCIONAR_FECHA_PAGO = 1000;
    /**
     * The type chosen in the spinner, set by opcionesTipoAhorro and read when the request is built
     * for k_tipodr. Choosing the placeholder does not reset it.
     */
    private TiposAhorro tipo;
    /**
     * Set in onCreateView and used by nearly every method, so it is null until the view has been
     * created.
     */
    MainActivity context = null;
    private EditText txtValorCuota;              //Valor de la cuota
    private Spinner spinnerTipoProd;            //Spinner tipo de producto
    private Spinner spinnerPlazo;               //Spinner plazo en meses
    private Spinner spinnerDescripcion;         //Spinner descripcion
    private Button btnEnviarSolicitud;          //Boton enviar solicitud
    private TextView txtFecha;
    private ProgressDialog pd;
    private TextView lblFecha;
    private TextView lblDescripcion;
    private TextView lblPlazo;
    private TextView lblValorCuotaMensual;
    /**
     * Server list with the placeholder at index 0, so spinner positions match list indexes. It
     * stays null until the first load, and onResume uses that to decide whether to fetch.
     */
    private ArrayList<TiposAhorro> tipos;


    /**
     * Uses INVISIBLE, so hidden fields keep their layout space. opcionesTipoAhorro calls this with
     * true first and then sets GONE on the fields a type does not use, so that order must stay.
     */
    private void mostrarCampos(boolean sw) {

        lblValorCuotaMensual.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        txtValorCuota.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        spinnerPlazo.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        txtFecha.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        spinnerDescripcion.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        lblDescripcion.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        lblPlazo.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        lblFecha.setVisibility(sw ? View.VISIBLE : View.INVISIBLE);
        btnEnviarSolicitud.setVisibility(!sw ? View.INVISIBLE : View.VISIBLE);


    }

    /**
     * A date left in the shared state by the date picker takes priority; only when none is stored
     * and no types are loaded yet are they fetched, so returning from the picker or the home
     * screen keeps the loaded list and selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context.getState().getFechaSeleccionada() != null && !TextUtils.isEmpty(context.getState().getFechaSeleccionada())) {
            txtFecha.setText(context.getState().getFechaSeleccionada());
        } else if (tipos == null) {
            GlobalState state = context.getState();
            Usuario usuario = state.getUsuario();
            // Cedula goes first and token second, matching params[0] and params[1] in
            // DatosTask.doInBackground.
            new DatosTask().execute(usuario.cedula, usuario.token);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared date so a later instance of this screen does not show a stale date in
        // onResume.
        context.getState().setFechaSeleccionada("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The header exit button leads to the transactions menu.
            case R.id.btnSalirHeader:
                context.setFragment(IFragmentCoordinator.Pantalla.Transacciones);
                break;
            case R.id.txtFecha: {
                Intent intent = new Intent(context, ActivityFechaSolicitudProducto.class);
                // The chosen date comes back through the shared state and is read in onResume.
                startActivityForResult(intent, SELECCIONAR_FECHA_PAGO);
                break;
            }
            case R.id.btnEnviarSolicitud:
                enviarSolicitud();
                break;
        }
    }


    /**
     * Last text written by the amount formatter. It lets onTextChanged skip text it produced
     * itself.
     */
    String current;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_solicitud_ahorro, container, false);
        this.spinnerTipoProd = (Spinner) rootView.findViewById(R.id.spinnerTipoProd);
        this.spinnerPlazo = (Spinner) rootView.findViewById(R.id.spinnerPlazo);
        this.spinnerDescripcion = (Spinner) rootView.findViewById(R.id.spinnerDescripcion);
        this.txtFecha = (TextView) rootView.findViewById(R.id.txtFecha);
        txtFecha.setOnClickListener(this);
        // Reaching the field by focus, not only by tap, also opens the date activity.
        txtFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent(FragmentSolicitudAhorro.this.context, ActivityFechaSolicitudProducto.class);
                    startActivityForResult(intent, SELECCIONAR_FECHA_PAGO);
                }
            }
        });
        txtValorCuota = ((EditText) rootView.findViewById(R.id.txtValorCuota));
        txtValorCuota.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Skips the call when the text is exactly what the formatter just wrote.
                if (!s.toString().equals(current)) {
                    try {
                        // Removes $, comma and dot before parsing, so "$1,500" and "1500" both
                        // give 1500. A dot is treated as a separator, not a decimal point.
                        String cleanString = s.toString().replaceAll("[$,.]", "");
                        // An empty field is left alone, so the user can delete every digit. Text
                        // that fails to parse is also left as typed, because the catch below does
                        // nothing.
                        if (!cleanString.isEmpty()) {
                            double parsed = Double.parseDouble(cleanString);
                            String formatted = context.getMoneda(parsed);
                            current = formatted;
                            // The listener is detached while the formatted text is set, so setText
                            // does not call back into this method. It is then reattached, and the
                            // cursor is moved to the end.
                            txtValorCuota.removeTextChangedListener(this);
                            txtValorCuota.setText(formatted);
                            txtValorCuota.setSelection(formatted.length());
                            txtValorCuota.addTextChangedListener(this);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.lblDescripcion = ((TextView) rootView.findViewById(R.id.lblDescripcion));
        this.lblValorCuotaMensual = ((TextView) rootView.findViewById(R.id.lblValorCuotaMensual));
        this.lblPlazo = ((TextView) rootView.findViewById(R.id.lblPlazo));
        this.lblFecha = ((TextView) rootView.findViewById(R.id.lblFecha));

        this.btnEnviarSolicitud = (Button) rootView.findViewById(R.id.btnEnviarSolicitud);
        this.btnEnviarSolicitud.setOnClickListener(this);

        // One dialog serves both DatosTask and EnviarSolicitudTask.
        pd = new ProgressDialog(context);

        // Only the type spinner shows until a real type is chosen.
        mostrarCampos(false);

        return rootView;
    }

    /**
     * accion de enviar solicitud
     */
    private void enviarSolicitud() {
        try {
            if (validarDatos()) {
                // Uses the same stripping as validarDatos, so this parse succeeds once validation
                // has passed.
                final double _valorCuota = Double.parseDouble(txtValorCuota.getText().toString().replaceAll("[$,.]", ""));

                //confirmacion del valor de la cuota antes de enviar
                final AlertDialog.Builder d = new AlertDialog.Builder(context);
                d.setTitle(context.getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Su ahorro será de " + context.getMoneda(_valorCuota) + " mensuales");
                d.setCancelable(false);
                // The request is built and sent only on Aceptar. Cancelar just closes the dialog.
                d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Usuario usuario = context.getUsuario();
                            JSONObject solicitud = new JSONObject();
                            solicitud.put("cedula", usuario.cedula);
                            solicitud.put("token", usuario.token);
                            solicitud.put("v_cuota", _valorCuota);
                            solicitud.put("k_tipodr", tipo.k_tipodr);
                            // A term is sent only when its spinner is visible, otherwise 0. Types
                            // with a date use txtFecha instead of a term.
                            if (spinnerPlazo.getVisibility() == View.VISIBLE && spinnerPlazo.getSelectedItem() != null) {
                                // Turns the label into months, for example "12 meses" gives 12 and
                                // "1 mes" gives 1.
                                solicitud.put("v_plazo", seleccionarPlazo(spinnerPlazo.getSelectedItem().toString()));
                            } else {
                                solicitud.put("v_plazo", 0);
                            }
                            // The date is sent only when its field is visible, otherwise JSON
                            // null.
                            if (txtFecha.getVisibility() == View.VISIBLE && txtFecha.getText() != null) {
                                solicitud.put("f_vigenci_fin", txtFecha.getText());
                            } else {
                                solicitud.put("f_vigenci_fin", JSONObject.NULL);
                            }
                            // A description is sent only for types that have a description list,
                            // otherwise JSON null.
                            if (spinnerDescripcion.getVisibility() == View.VISIBLE && spinnerDescripcion.getSelectedItem() != null) {
                                solicitud.put("n_destin", spinnerDescripcion.getSelectedItem().toString());
                            } else {
                                solicitud.put("n_destin", JSONObject.NULL);
                            }

                            solicitud.put("id_dispositivo", context.obtenerIdDispositivo());


                            new EnviarSolicitudTask().execute(solicitud);

                        } catch (Exception e) {
                            context.makeErrorDialog(e.getMessage());
                        }
                    }
                });
                d.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                d.show();
            }
        } catch (Exception ex) {
            context.makeErrorDialog(ex.getMessage());
        }
    }


    private int seleccionarPlazo(String plazo) {

        // Reads the leading number from labels built in opcionesTipoAhorro, such as "6 meses"
        // gives 6.
        return Integer.parseInt(plazo.split(" ")[0]);
    }

    /**
     * Metodo para validar los datos
     */
    private boolean validarDatos() {
        // Checks run in this order: a type is chosen, the amount is not empty, it parses, it is
        // above 0, it is at most the maximum and at least the minimum, then a term or date if that
        // field is shown. The first failure shows a dialog and returns false.
        boolean r = false;
        Object tipoAhorro = spinnerTipoProd.getSelectedItem();
        if (tipoAhorro != null && !TextUtils.isEmpty(tipoAhorro.toString())) {
            Editable valorCuota = txtValorCuota.getText();
            if (valorCuota != null && !TextUtils.isEmpty(valorCuota.toString())) {

                double _valorCuota = 0;
                try {
                    _valorCuota = Double.parseDouble(valorCuota.toString().replaceAll("[$,.]", ""));
                } catch (Exception e) {
                    context.makeErrorDialog("Ingrese el valor de la cuota");
                    txtValorCuota.setError("");
                    return r;
                }

                if (_valorCuota <= 0) {
                    context.makeErrorDialog("Ingrese el valor de la cuota");
                    txtValorCuota.setError("");
                } else {
                    TiposAhorro t = (TiposAhorro) tipoAhorro;
                    // Example: with a minimum of 20000, a maximum of 500000 and 10000 typed, the
                    // maximum check passes and the minimum check shows the minimum amount.
                    if (_valorCuota > t.v_cuota_maxima) {
                        context.makeErrorDialog("Recuerde que la cuota máxima mensual de este ahorro es " + context.getMoneda(t.v_cuota_maxima));
                        txtValorCuota.setError("");
                    } else if (_valorCuota < t.v_cuota_minima) {
                        context.makeErrorDialog("Recuerde que la cuota mínima mensual de este ahorro es " + context.getMoneda(t.v_cuota_minima));
                        txtValorCuota.setError("");
                    } else {
                        // Only the visible field among term and date is required, as set by
                        // opcionesTipoAhorro.
                        if (spinnerPlazo != null && spinnerPlazo.getVisibility() == View.VISIBLE) {
                            Object plazo = spinnerPlazo.getSelectedItem();
                            if (plazo == null || TextUtils.isEmpty(plazo.toString())) {
                                context.makeErrorDialog("Debe seleccionar un plazo de la lista");
                                return r;
                            }
                        }
                        if (txtFecha != null && txtFecha.getVisibility() == View.VISIBLE) {
                            CharSequence fechaPago = txtFecha.getText();
                            if (fechaPago == null || TextUtils.isEmpty(fechaPago.toString())) {
                                context.makeErrorDialog("Debe ingresar la fecha de pago");
                                txtFecha.setError("");
                                return r;
                            }
                        }
                        // Reached only when every check above has passed.
                        r = true;
                    }
                }
            } else {
                context.makeErrorDialog("Ingrese el valor de la cuota");
                txtValorCuota.setError("");
            }
        } else {
            context.makeErrorDialog("Seleccione un tipo de ahorro");
        }
        return r;

    }


    class DatosTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pd.setTitle(context.getResources().getString(R.string.app_name));
            pd.setMessage("Actualizando información...");
            pd.setIcon(R.drawable.logo48);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String respuesta;
            try {
                NetworkHelper networkHelper = new NetworkHelper();
                JSONObject param = new JSONObject();
                //recuperando el usuario
                param.put("cedula", params[0]);
                param.put("token", params[1]);
                // Asks the server for the savings types open to this user.
                respuesta = networkHelper.writeService(param, SincroHelper.TIPO_AHORROS_DISPONIBLES);

            } catch (Exception e) {
                // An exception's message becomes the result, so failures reach
                // procesarResultadoTiposAhorro as text instead of being thrown.
                respuesta = e.getMessage();
            }
            return respuesta;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            pd.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the dialog is closed before the result dialogs or the
            // spinner update.
            pd.dismiss();
            procesarResultadoTiposAhorro(result);
        }

    }

    class EnviarSolicitudTask extends AsyncTask<JSONObject, String, String> {

        @Override
        protected void onPreExecute() {
            pd.setTitle(context.getResources().getString(R.string.app_name));
            pd.setMessage("Enviando solicitud...");
            pd.setIcon(R.drawable.logo48);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            String respuesta;
            try {
                NetworkHelper networkHelper = new NetworkHelper();
                // Posts the JSON built in enviarSolicitud. As in DatosTask, an exception's message
                // is returned as the result.
                respuesta = networkHelper.writeService(params[0], SincroHelper.CREAR_SOLICITUD_AHORRO);

            } catch (Exception e) {
                respuesta = e.getMessage();
            }
            return respuesta;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            pd.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // The response is handled after the progress dialog is closed.
            procesarResultCrearSolicitudAhorro(result);
        }

    }

    /**
     * Metodo para procesar la consulta de tipos de ahorro
     */
    private void procesarResultadoTiposAhorro(String result) {


        try {
            // The parser may throw ErrorTokenException for an expired session or another exception
            // for a bad or failed response. Each case gets its own dialog below.
            ArrayList<TiposAhorro> tipos = SincroHelper.procesarJsonTiposAhorro(result);
            cargarDatosAhorro(tipos);
        } catch (ErrorTokenException e) {
            //sesion finalizada: se reinicia el estado y se vuelve al ingreso
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle("Sesión finalizada");
            d.setIcon(R.drawable.logo48);
            d.setMessage(e.getMessage());
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // State is reset before moving to login, so no user data carries over.
                    context.getState().reiniciarEstado();
                    context.setFragment(IFragmentCoordinator.Pantalla.Ingreso);
                }
            });
            d.show();
        } catch (Exception ex) {
            context.makeErrorDialog(ex.getMessage());
        }

    }

    /**
     * Metodo para cargar los datos de ahorro en la interfaz
     */
    private void cargarDatosAhorro(ArrayList<TiposAhorro> tipos) {
        // Also stored in the shared state so other screens can use the list.
        this.tipos = tipos;
        //Seteando listado en el state
        context.getState().setTiposAhorros(tipos);

        if (tipos != null) {
            TiposAhorro t = new TiposAhorro();
            t.n_tipodr = "Seleccione su ahorro";
            if (tipos.size() > 0) {
                // The placeholder is added only when it is not already first, so loading the same
                // list again does not add it twice. An empty list gets no placeholder.
                if (!tipos.get(0).n_tipodr.equals(t.n_tipodr)) {
                    tipos.add(0, t);
                }
            }
            // The spinner labels come from TiposAhorro.toString.
            ArrayAdapter<TiposAhorro> adapter = new ArrayAdapter<TiposAhorro>(context, R.layout.list_item_spinner, tipos);
            spinnerTipoProd.setAdapter(adapter);
            spinnerTipoProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, which opcionesTipoAhorro treats as no choice.
                    opcionesTipoAhorro(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Switch de las opciones del tipo de ahorro
     */
    private void opcionesTipoAhorro(int tipoIndex) {

        try {
            // Index 0 clears and hides the fields. Higher indexes set the form up for one of three
            // kinds of type: a fixed end date, a date the user picks, or a term in months.
            if (tipoIndex > 0) {
                mostrarCampos(true);
                tipo = tipos.get(tipoIndex);
                //fecha
                if (tipo.f_vigenci_fin != null && !TextUtils.isEmpty(tipo.f_vigenci_fin)) {
                    txtFecha.setVisibility(View.VISIBLE);
                    lblFecha.setVisibility(View.VISIBLE);
                    spinnerPlazo.setVisibility(View.GONE);
                    lblPlazo.setVisibility(View.GONE);
                    txtFecha.setText(tipo.f_vigenci_fin);
                    txtFecha.setEnabled(false);
                } else {

                    // When i_fecha is "Y", the user must pick the date, so the field is cleared
                    // and enabled.
                    if (tipo.i_fecha.equals("Y")) {
                        txtFecha.setText("");
                        txtFecha.setEnabled(true);
                        txtFecha.setVisibility(View.VISIBLE);
                        lblFecha.setVisibility(View.VISIBLE);
                        spinnerPlazo.setVisibility(View.GONE);
                        lblPlazo.setVisibility(View.GONE);
                    } else {
                        txtFecha.setVisibility(View.GONE);
                        lblFecha.setVisibility(View.GONE);
                        //plazos
                        ArrayList<String> plazos = new ArrayList<>();
                        // Builds one label per month. For example, a minimum of 3 and a maximum of
                        // 6 give "3 meses" through "6 meses", and 1 and 1 give only "1 mes".
                        if (tipo.v_plazo_minimo == tipo.v_plazo_maximo) {
                            plazos.add(tipo.v_plazo_minimo > 1 ? tipo.v_plazo_minimo + " meses" : "1 mes");
                        } else {
                            for (int i = tipo.v_plazo_minimo; i <= tipo.v_plazo_maximo; i++) {
                                plazos.add(i > 1 ? i + " meses" : "1 mes");
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_spinner, plazos);
                        spinnerPlazo.setVisibility(View.VISIBLE);
                        lblPlazo.setVisibility(View.VISIBLE);
                        spinnerPlazo.setAdapter(adapter);
                        // With a single term there is nothing to choose, so the spinner is
                        // disabled.
                        spinnerPlazo.setEnabled(tipo.v_plazo_minimo != tipo.v_plazo_maximo);
                    }
                }
                //cantidad de cuota
                if (tipo.v_cuota_minima == tipo.v_cuota_maxima) {
                    txtValorCuota.setText(context.getMoneda(tipo.v_cuota_minima));
                } else {
                    txtValorCuota.setText("");
                }
                txtValorCuota.setEnabled(tipo.v_cuota_minima != tipo.v_cuota_maxima);

                //descripcion
                if (tipo.descripciones != null && tipo.descripciones.size() > 0) {

                    spinnerDescripcion.setVisibility(View.VISIBLE);
                    lblDescripcion.setVisibility(View.VISIBLE);

                    ArrayAdapter<String> adapter_desc = new ArrayAdapter<String>(context, R.layout.list_item_spinner, tipo.descripciones);
                    spinnerDescripcion.setAdapter(adapter_desc);

                } else {
                    spinnerDescripcion.setVisibility(View.GONE);
                    lblDescripcion.setVisibility(View.GONE);
                }


                // Clears error marks left by an earlier failed validation.
                txtValorCuota.setError(null);
                txtFecha.setError(null);
            } else {
                limpiarCampos();
                mostrarCampos(false);
            }

        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
    }

    /**
     * Metodo para procesar la respuesta de crear la solicitud
     */
    private void procesarResultCrearSolicitudAhorro(String result) {


        try {
            // Returns the server's success message, or throws as in procesarResultadoTiposAhorro.
            String mensaje = SincroHelper.procesarJsonCrearSolicitudAhorro(result);
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle(context.getResources().getString(R.string.app_name));
            d.setIcon(R.drawable.logo48);
            d.setMessage(mensaje);
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Leaves the screen after success, then clears the shared date so it is not
                    // reused.
                    context.onBackPressed();
                    context.getState().setFechaSeleccionada(null);
                }
            });
            d.show();
        } catch (ErrorTokenException e) {
            //sesion finalizada: se reinicia el estado y se vuelve al ingreso
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle("Sesión finalizada");
            d.setIcon(R.drawable.logo48);
            d.setMessage(e.getMessage());
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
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

    private void limpiarCampos() {
        // Clears only the amount and the date. The spinners keep their adapters.
        txtValorCuota.setText("");
        txtFecha.setText("");
    }
}

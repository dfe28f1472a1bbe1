/*
 * Greets the logged-in member and lists five fixed options. A tap on a row calls the matching
 * MainActivity method for that option.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.adapters.TransaccionesMenuAdapter;

/**
 * Main menu after login: greets the member and opens each option's screen.
 */
public class FragmentMenuConsulta extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Order matters: onItemClick maps positions 0 to 4 to these labels, so adding, removing or
     * reordering one needs the switch changed too.
     */
    private static final String[] OPCIONES = {"Estado de cuenta", "Transacciones", "Mensajes",
            "Cambio de clave", "Puntos de atención"};

    MainActivity context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_menu_consulta, container, false);
        ((TextView) rootView.findViewById(R.id.lblBienvenido)).setText("Bienvenido(a) " + context.getNombreAfiliado());
        ListView listaOpciones = (ListView) rootView.findViewById(R.id.listaOpciones);
        listaOpciones.setAdapter(new TransaccionesMenuAdapter(context, OPCIONES));
        listaOpciones.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index, e.g. a tap on "Mensajes" gives 2 and calls
        // clickNotificaciones; any position outside 0 to 4 does nothing.
        switch (position) {
            case 0:
                context.clickVerEstadoCuenta();
                break;
            case 1:
                context.clickTransacciones();
                break;
            case 2:
                context.clickNotificaciones();
                break;
            case 3:
                context.clickCambiarClave();
                break;
            case 4:
                context.clickPtosAtencion();
                break;
        }
    }
}

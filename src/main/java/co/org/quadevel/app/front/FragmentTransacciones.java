/*
 * A menu of transaction options. Each button hands navigation to MainActivity through its own
 * click method, and the header exit returns to the query menu.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;

public class FragmentTransacciones extends Fragment implements View.OnClickListener {

    Button btnSolicitudAhorro;
    Button btnTransferencias;
    Button btnPagoObligaciones;
    MainActivity context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        // Handles five ids, but onCreateView registers this listener only on the three buttons it
        // binds. The header exit and account registration ids arrive here only if this fragment is
        // set as their listener somewhere else.
        switch (v.getId()) {

            case R.id.btnSalirHeader:
                context.setFragment(IFragmentCoordinator.Pantalla.MenuConsulta);
                break;
            case R.id.btnInscribirCuenta:
                context.clickInscripcionCuentas();
                break;
            case R.id.btnSolicitudAhorro:
                context.clickSolicitudAhorro();
                break;
            case R.id.btnTransferencias:
                context.clickTransferencias();
                break;
            case R.id.btnPagoObligaciones:
                context.clickPagoObligaciones();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity cast is kept so the click handlers can call MainActivity's navigation
        // methods.
        this.context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_transacciones, container, false);

        this.btnSolicitudAhorro = (Button) rootView.findViewById(R.id.btnSolicitudAhorro);
        this.btnTransferencias = (Button) rootView.findViewById(R.id.btnTransferencias);
        this.btnPagoObligaciones = (Button) rootView.findViewById(R.id.btnPagoObligaciones);

        this.btnSolicitudAhorro.setOnClickListener(this);
        this.btnTransferencias.setOnClickListener(this);
        this.btnPagoObligaciones.setOnClickListener(this);

        return rootView;
    }


}

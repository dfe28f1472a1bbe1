/*
 * Loads the member's inbox from the server while the view is built, keeps the parsed messages, and
 * shows one title per row with unread ones marked. A tap stores the chosen message in GlobalState
 * and switches to the reading screen, which reads that stored message.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.Notificacion;
import co.org.quadevel.app.rest.SincroHelper;

import java.util.ArrayList;

/**
 * The member's inbox: one row per message title, unread ones marked "(Nuevo)"; a tap opens it.
 */
public class FragmentNotificaciones extends Fragment implements AdapterView.OnItemClickListener {

    MainActivity context = null;
    ListView listaMensajes;
    /**
     * Row positions match the indexes of this list because the titles are built in the same order;
     * onItemClick depends on that.
     */
    ArrayList<Notificacion> mensajes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_notificaciones, container, false);
        listaMensajes = (ListView) rootView.findViewById(R.id.listaMensajes);
        listaMensajes.setOnItemClickListener(this);
        try {
            new ServicioTask(context, "Consultando sus mensajes...", SincroHelper.NOTIFICACIONES, new ServicioTask.Respuesta() {
                @Override
                public void procesar(String respuesta) throws Exception {
                    cargarMensajes(respuesta);
                }
            }).execute(ServicioTask.sesion(context));
        } catch (Exception e) {
            context.makeErrorDialog(e.getMessage());
        }
        return rootView;
    }

    private void cargarMensajes(String respuesta) throws Exception {
        mensajes = SincroHelper.procesarJsonMensajesBuzon(respuesta);
        if (mensajes.isEmpty()) {
            // With no messages only the dialog appears and no adapter is set, so there is no row
            // to tap.
            context.makeDialog("No tiene mensajes.");
            return;
        }
        ArrayList<String> titulos = new ArrayList<>();
        for (Notificacion mensaje : mensajes) {
            // Only exactly "Y" counts as read, e.g. leido null and title "Aviso" give "(Nuevo)
            // Aviso".
            titulos.add(("Y".equals(mensaje.getLeido()) ? "" : "(Nuevo) ") + mensaje.getTitulo());
        }
        listaMensajes.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_spinner, titulos));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        context.getState().setMensajesBuzonSeleccionado(mensajes.get(position));
        context.setFragment(IFragmentCoordinator.Pantalla.LeerMensaje);
    }
}

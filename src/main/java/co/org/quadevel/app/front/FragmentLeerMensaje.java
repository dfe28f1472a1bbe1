/*
 * Displays the title and body of the message that the inbox stored in GlobalState. When the
 * message is not marked "Y", it asks the server to mark it read. The local object becomes "Y" only
 * after the server answer parses, so it still counts as unread if that update fails.
 */
package co.org.quadevel.app.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.org.quadevel.app.MainActivity;
import co.org.quadevel.app.R;
import co.org.quadevel.app.entities.Notificacion;
import co.org.quadevel.app.rest.SincroHelper;

import org.json.JSONObject;

/**
 * Shows the message chosen in the inbox and marks it read on the server when it was unread.
 */
public class FragmentLeerMensaje extends Fragment {

    MainActivity context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_leer_mensaje, container, false);
        // The message comes from GlobalState, where the inbox stores it just before switching to
        // this screen.
        final Notificacion mensaje = context.getState().getMensajesBuzonSeleccionado();
        ((TextView) rootView.findViewById(R.id.lblTitulo)).setText(mensaje.getTitulo());
        ((TextView) rootView.findViewById(R.id.lblContenido)).setText(mensaje.getContenido());
        // Already-read messages cause no server call at all.
        if (!"Y".equals(mensaje.getLeido())) {
            try {
                JSONObject param = ServicioTask.sesion(context);
                param.put("idMensaje", mensaje.getIdMensaje());
                new ServicioTask(context, "Actualizando mensaje...", SincroHelper.ACTUALIZAR_MENSAJE, new ServicioTask.Respuesta() {
                    @Override
                    public void procesar(String respuesta) throws Exception {
                        // A null parse result counts as a failed update and is raised, so leido
                        // keeps its old value.
                        if (SincroHelper.procesarJsonActualizarMensaje(respuesta) == null) {
                            throw new Exception("No se ha podido establecer conexión de red");
                        }
                        mensaje.setLeido("Y");
                    }
                }).execute(param);
            } catch (Exception e) {
                context.makeErrorDialog(e.getMessage());
            }
        }
        return rootView;
    }
}

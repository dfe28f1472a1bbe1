/*
 * Contract the screens call on their host activity. setFragment switches to the screen a Pantalla
 * names, the click methods run the actions of buttons and menu entries, and
 * procesarRespuestaRegistro takes a registration reply together with the cedula that was sent.
 */
package co.org.quadevel.app.front;

/**
 * Navigation and actions the screens ask of the activity that hosts them.
 */
public interface IFragmentCoordinator {

    /**
     * ServicioTask also passes these values as the screen to show once a dialog is accepted.
     */
    enum Pantalla {
        Ingreso, Registro, MenuConsulta, EstadoCuenta, CambioClave, Notificaciones,
        Transacciones, SolicitudAhorro, PagoObligaciones, Transferencias, InscripcionCuentas,
        BorrarCuentas, LeerMensaje
    }

    void setFragment(Pantalla pantalla);

    void clickUsuarioNuevo();

    void clickIngresar();

    void clickTerminosUso();

    void clickPtosAtencion();

    void clickVerEstadoCuenta();

    void clickCambiarClave();

    void clickNotificaciones();

    void clickTransacciones();

    void clickSolicitudAhorro();

    void clickTransferencias();

    void clickInscripcionCuentas();

    void clickBorrarCuentas();

    void clickPagoObligaciones();

    void clickFacebook();

    void clickTwitter();

    void clickYoutube();

    void procesarRespuestaRegistro(String respuesta, String cedula);
}

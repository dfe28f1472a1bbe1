/*
 * Hosts every screen of the app as a fragment in one activity and keeps the session in the
 * GlobalState application object. setFragment swaps the fragment in content_frame from a Pantalla
 * value and records the current and previous screen there. Before building a protected screen it
 * checks validarEstado, and if the session is not valid it shows the login fragment instead.
 * Fragments report back through the click methods and the procesarRespuesta methods, which parse
 * server JSON with SincroHelper and store the user data in GlobalState. Back navigation follows a
 * fixed parent for each screen. Social-network links are loaded in the background whenever
 * GlobalState has none, and the Facebook, Twitter and YouTube buttons use them. setControls has to
 * run before any navigation, because it assigns state and the header and footer views that
 * setFragment touches.
 */
package co.org.quadevel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import co.org.quadevel.app.entities.Agencia;
import co.org.quadevel.app.entities.AppMensajes;
import co.org.quadevel.app.entities.RedesSociales;
import co.org.quadevel.app.entities.Usuario;
import co.org.quadevel.app.front.FragmentBorrarCuenta;
import co.org.quadevel.app.front.FragmentCambioClave;
import co.org.quadevel.app.front.FragmentEstadoCuenta;
import co.org.quadevel.app.front.FragmentInscripcionCuentas;
import co.org.quadevel.app.front.FragmentLeerMensaje;
import co.org.quadevel.app.front.FragmentLogin;
import co.org.quadevel.app.front.FragmentMenuConsulta;
import co.org.quadevel.app.front.FragmentNotificaciones;
import co.org.quadevel.app.front.FragmentPagoObligaciones;
import co.org.quadevel.app.front.FragmentSolicitudAhorro;
import co.org.quadevel.app.front.FragmentTransacciones;
import co.org.quadevel.app.front.FragmentTransferencias;
import co.org.quadevel.app.front.IFragmentCoordinator;
import co.org.quadevel.app.front.MapaAgencias;
import co.org.quadevel.app.front.OlvidoPassword;
import co.org.quadevel.app.front.TerminosUsoActivity;
import co.org.quadevel.app.rest.NetworkHelper;
import co.org.quadevel.app.rest.SincroHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragments drive navigation and hand server responses back through the IFragmentCoordinator
 * methods, while the header and social buttons report taps through onClick.
 */
public class MainActivity extends  BaseActivity implements
        IFragmentCoordinator, View.OnClickListener {

    /**
     * Back arrow in the header. onClick sends a tap on it to onBackPressed, and setFragment hides
     * it together with lblSalir on the login screen.
     */
    public ImageView drawable_menu;
    /**
     * Logout label. A tap opens a confirmation dialog that clears the session and returns to
     * Ingreso.
     */
    public TextView lblSalir;
    /**
     * Footer row. It is shown only for Transacciones, Ingreso and MenuConsulta, because those are
     * the only cases in setFragment that set showFooter.
     */
    TableRow footer;
    /**
     * Application-wide session holder, assigned in setControls. Most accessors below null-check
     * it, so a call made before setControls returns null or false instead of failing.
     */
    GlobalState state;
    ImageButton btnTwiter, btnFacebook, btnYoutube, btnContactenos, btnPtosAtencion;
    /**
     * Request code for the terms-of-use activity. onActivityResult matches on it.
     */
    private final int TERMINOS_USO = 900;
    /**
     * Picks where accepted terms lead: Registro when clickUsuarioNuevo set it, and Ingreso once
     * clickIngresar has cleared it.
     */
    boolean usuarioNuevo = false;

    /**
     * Text of the last error dialog shown by RequestRedesSocialesTask.
     */
    String message;
    /**
     * Filled on the task's background thread and returned as its result. If a later fetch throws,
     * the value from an earlier run is returned, but onPostExecute does not store it because error
     * is set.
     */
    ArrayList<RedesSociales> redesSociales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before setControls, because its findViewById calls return
        // null otherwise.
        setContentView(R.layout.activity_main);
        setControls();
    }

    @Override
    public void clickInscripcionCuentas() {
        setFragment(Pantalla.InscripcionCuentas);
    }

    @Override
    public void clickPagoObligaciones() {
        setFragment(Pantalla.PagoObligaciones);
    }

    @Override
    public void clickSolicitudAhorro() {
        setFragment(Pantalla.SolicitudAhorro);
    }

    @Override
    public void clickTransacciones() {
        setFragment(Pantalla.Transacciones);
    }

    @Override
    public void clickTransferencias() {
        setFragment(Pantalla.Transferencias);
    }

    @Override
    protected void onResume() {
        // If the session is no longer valid when the activity comes back, only Ingreso and
        // Registro are kept. Any other screen is sent to Ingreso, so a session that expired on
        // Transferencias reopens on the login screen.
        if (state != null && state.validarEstado() == false) {
            if (state.getFragmentActual() != null
                    && (state.getFragmentActual() == Pantalla.Ingreso || state
                    .getFragmentActual() == Pantalla.Registro))
                setFragment(state.getFragmentActual());
            else
                setFragment(Pantalla.Ingreso);
        }

        // A fetch starts only when GlobalState holds no links. Each resume with an empty or null
        // list starts another task until one succeeds.
        if (getRedesSociales() == null || getRedesSociales().size() <= 0) {
            new RequestRedesSocialesTask(this).execute();
        }

        resetDisconnectTimer();
        super.onResume();
    }

    @Override
    public boolean validarEstado() {
        // A missing GlobalState counts as an invalid session.
        return (state != null) ? state.validarEstado() : false;
    }

    private void hideKeyBoard() {
        // With no focused view there is no window token to hide the keyboard from, so the step is
        // skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public void reiniciarEstado() {
        if (state != null)
            state.reiniciarEstado();
    }

    public ArrayList<AppMensajes> getMensajes() {
        return (state != null) ? state.getMensajes() : null;
    }

    public void setMensajes(ArrayList<AppMensajes> msjes) {
        if (state != null)
            state.setMensajes(msjes);
    }

    /**
     * Despite the name, true shows the footer. false uses GONE, so the row also gives up its
     * layout space.
     */
    public void hideFooter(boolean sw) {
        footer.setVisibility((sw) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setControls() {
        // The cast depends on GlobalState being the application class of the app. Every state
        // access below goes through this object.
        state = (GlobalState) getApplicationContext();

        // BOTONERA SUPERIOR FRONT
        btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
        btnTwiter = (ImageButton) findViewById(R.id.btnTwiter);
        btnYoutube = (ImageButton) findViewById(R.id.btnYoutube);
        btnContactenos = (ImageButton) findViewById(R.id.btnContactenos);

        drawable_menu = (ImageView) findViewById(R.id.drawable_menu);
        lblSalir = (TextView) findViewById(R.id.lblSalir);
        footer = (TableRow) findViewById(R.id.footer);
        // Every header button reports to this activity's onClick, which tells them apart by view
        // id.
        drawable_menu.setOnClickListener(this);
        lblSalir.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnYoutube.setOnClickListener(this);
        btnTwiter.setOnClickListener(this);
        btnContactenos.setOnClickListener(this);

        // SETEAR FRAGMENT ACTUAL

        // POR DEFECTO INICIAR CON INGRESO
        if (state != null && state.getFragmentActual() != null)
            setFragment(state.getFragmentActual());
        else
            setFragment(Pantalla.Ingreso);

        // This check runs after the saved or default screen has been set. Without a network it
        // shows a dialog that cannot be cancelled, and its only button clears the session and
        // closes the activity. The check happens only at creation, not on resume.
        if (!CheckNetworkConnection.isConnectionAvailable(this)) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle(getResources().getString(R.string.app_name));
            d.setIcon(R.drawable.logo48);
            d.setMessage("Para hacer uso de la aplicación debe poseer conexión a Internet");
            d.setCancelable(false);
            d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    reiniciarEstado();
                    MainActivity.this.finish();
                }
            });

            d.show();
        }
        // Runs even when the no-network dialog is showing.
        checkGPS();
    }

    private void checkGPS() {
        // canGetLocation is also true when only a network connection exists, so a location is
        // requested without an active GPS as well.
        if (canGetLocation())
            state.obtenerUbicacion();
    }

    /**
     * These getters read GlobalState without a null check and assume setControls has already run.
     */
    public String getCedula() {
        return state.getIdentificacion();
    }

    public String getNombreAfiliado() {
        return state.getNombreAfiliado();
    }

    public String getMaxTope() {
        // The limit is stored as text and parsed as a double for getMoneda, so "1500000" becomes
        // 1500000.0. A null or non-numeric value makes Double.parseDouble throw.
        String tope = state.getTopeTransacciones();
        double parsed = Double.parseDouble(tope);
        return getMoneda(parsed);
    }

    public String getPassword() {
        return state.getPassword();
    }

    public Usuario getUsuario() {
        return state.getUsuario();
    }

    @Override
    public void clickUsuarioNuevo() {
        // The flag has to be set before the terms screen opens, because onActivityResult reads it
        // to choose Registro.
        usuarioNuevo = true;
        clickTerminosUso();
    }

    @Override
    public void clickTerminosUso() {
        Intent i = new Intent(this, TerminosUsoActivity.class);
        // The result comes back to onActivityResult under TERMINOS_USO.
        startActivityForResult(i, TERMINOS_USO);
    }

    public void clickOlvidoPassword() {
        Intent i = new Intent(this, OlvidoPassword.class);
        startActivity(i);
    }

    @Override
    public void clickIngresar() {
        // Clearing the flag means a later acceptance of the terms leads to Ingreso and not to
        // Registro.
        usuarioNuevo = false;
        setFragment(Pantalla.Ingreso);
    }

    public void clickMenuConsulta() {
        setFragment(Pantalla.MenuConsulta);
    }

    /**
     * An empty response is treated as a network failure, and a refusal from the server shows its
     * message. On success the id number is stored and the affiliate name is set to an empty
     * string. After the user accepts the dialog, the app returns to Ingreso.
     */
    @Override
    public void procesarRespuestaRegistro(String respuesta, String cedula) {
        // respuesta must not be null, because equals is called on it. The empty string is how
        // callers signal that no network reply arrived.
        if (!respuesta.equals("")) {
            try {
                SincroHelper.procesarJsonCrearSolicitudAhorro(respuesta);
                // The id number is stored only after the parser returns without throwing, so a
                // refused registration leaves it unchanged.
                state.setIdentificacion(cedula);
                state.setNombreAfiliado("");

                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Gracias por registrarse, su nombre de usuario y contraseña han sido enviados a su correo electrónico registrado.");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                                setFragment(Pantalla.Ingreso);
                            }
                        });
                d.show();
            } catch (Exception e) {
                // reiniciarEstado runs before the error dialog is shown, and the user stays on the
                // current screen.
                state.reiniciarEstado();
                makeErrorDialog(e.getMessage());
            }
        }
        else {
            makeErrorDialog("No se ha podido establecer conexión de red");
        }
    }

    public void procesarRespuestaLogin(String respuesta, String cedula,
                                       String password) {
        // Same empty-string rule as for registration: "" means no reply, and null would throw.
        if (!respuesta.equals("")) {
            try {
                // If parsing throws, none of the writes below happen and the catch block resets
                // the session.
                Usuario usuario = SincroHelper.procesarJsonLogin(respuesta);
                state.setNombreAfiliado(usuario.nombre);
                state.setIdentificacion(cedula);
                state.setTopeTransacciones(usuario.topeTransacciones);
                state.setPassword(password);
                // Cedula and clave are copied onto the Usuario before it is stored, so later
                // screens can read them from getUsuario.
                usuario.cedula = cedula;
                usuario.clave = password;
                state.setUsuario(usuario);

                // El cambio de clave obligatorio no está activo
                boolean cambiarClave = false;
                if (cambiarClave) {
                    setFragment(Pantalla.CambioClave);
                    makeDialog("Por favor modifique su clave antes de continuar.");
                } else {
                    // setFragment checks validarEstado again, so if GlobalState does not treat the
                    // stored data as a valid session, the login fragment appears instead of the
                    // menu.
                    setFragment(Pantalla.MenuConsulta);
                }
            } catch (Exception e) {
                reiniciarEstado();
                makeErrorDialog(e.getMessage());
            }
        }
        else {
            makeErrorDialog("No se ha podido establecer conexión de red");
        }
    }

    /**
     * The server's message is shown; only when the server accepted the change is the new password
     * stored in GlobalState and the dialog leads back to MenuConsulta. The failure branches send
     * the user back to CambioClave.
     */
    public void procesarRespuestaCambioClave(String respuesta,
                                             final String claveNueva) {
        if (!respuesta.equals("")) {
            boolean success = false;
            try {
                // The change counts as successful when the parser returns a message. A null return
                // takes the alert branch below.
                String estado = SincroHelper.procesarJsonCrearSolicitudAhorro(respuesta);
                success = estado != null;

                if (success) {
                    AlertDialog.Builder d = new AlertDialog.Builder(this);
                    d.setTitle(getResources().getString(R.string.app_name));
                    d.setIcon(R.drawable.logo48);
                    d.setMessage(estado);
                    d.setCancelable(true);
                    d.setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogo1,
                                                    int id) {
                                    setFragment(Pantalla.MenuConsulta);
                                }
                            });
                    d.show();
                    // show does not block, so the new password is stored right away and not when
                    // Aceptar is pressed.
                    state.setPassword(claveNueva);
                } else {
                    AlertDialog.Builder d = new AlertDialog.Builder(this);
                    d.setTitle(getResources().getString(R.string.app_name));
                    d.setIcon(android.R.drawable.ic_dialog_alert);
                    d.setMessage(estado);
                    d.setCancelable(true);
                    d.setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogo1,
                                                    int id) {
                                    setFragment(Pantalla.CambioClave);
                                }
                            });
                    d.show();
                }
            } catch (Exception e) {
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.app_name));
                d.setIcon(android.R.drawable.ic_dialog_alert);
                d.setMessage(e.getMessage());
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                                setFragment(Pantalla.CambioClave);
                            }
                        });
                d.show();
            }
        }
        else {
            // An empty reply only shows the network error, without navigation.
            makeErrorDialog("No se ha podido establecer conexión de red");
        }
    }

    @Override
    public void clickVerEstadoCuenta() {
        setFragment(Pantalla.EstadoCuenta);
    }

    @Override
    public void clickPtosAtencion() {
        // The agency map runs as a separate activity started without a result, so this screen
        // stays as it was underneath.
        Intent i = new Intent(this, MapaAgencias.class);
        startActivity(i);
    }

    @Override
    public void clickCambiarClave() {
        setFragment(Pantalla.CambioClave);
    }

    @Override
    public void clickNotificaciones() {
        setFragment(Pantalla.Notificaciones);
    }

    /**
     * Every case except Transacciones, Ingreso and default checks validarEstado first and builds
     * FragmentLogin when the session is invalid. setFragmentActual still records the requested
     * pantalla, so with an invalid session EstadoCuenta shows the login form while EstadoCuenta is
     * stored as the current screen.
     */
    @Override
    public void setFragment(Pantalla pantalla) {
        // Defaults: header buttons shown and footer hidden. Ingreso is the only case that hides
        // the header buttons.
        boolean showActionButtons = true;
        boolean showFooter = false;
        Fragment fragment;
        switch (pantalla) {
            // Transacciones is built without the session check that the screens below apply.
            case Transacciones:
                fragment = new FragmentTransacciones();
                showFooter = true;
                break;
            case Ingreso:
                fragment = new FragmentLogin();
                showActionButtons = false;
                showFooter = true;
                break;
            case MenuConsulta:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentMenuConsulta();
                }
                else {
                    fragment = new FragmentLogin();
                }
                showFooter = true;
                break;
            case EstadoCuenta:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentEstadoCuenta();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case CambioClave:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentCambioClave();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case Notificaciones:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentNotificaciones();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case SolicitudAhorro:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentSolicitudAhorro();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case InscripcionCuentas:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentInscripcionCuentas();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case BorrarCuentas:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentBorrarCuenta();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case Transferencias:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentTransferencias();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case PagoObligaciones:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentPagoObligaciones();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            case LeerMensaje:
                if (state != null && state.validarEstado()) {
                    fragment = new FragmentLeerMensaje();
                }
                else {
                    fragment = new FragmentLogin();
                }
                break;
            // Any Pantalla without a case here, Registro among them, gets FragmentLogin with the
            // default flags.
            default:
                fragment = new FragmentLogin();
                break;
        }

        // The outgoing screen is saved before it is overwritten, and onBackPressed uses it to
        // leave CambioClave. Unlike the switch above, this line does not null-check state.
        if (state.getFragmentActual() != null)
            state.setFragmentAnterior(state.getFragmentActual());

        // MOSTRAR BOTONES SUPERIORES
        if (showActionButtons) {
            drawable_menu.setVisibility(View.VISIBLE);
            lblSalir.setVisibility(View.VISIBLE);
        } else {
            drawable_menu.setVisibility(View.INVISIBLE);
            lblSalir.setVisibility(View.INVISIBLE);
        }

        hideFooter(showFooter);
        // The keyboard is closed before the swap, so one opened for the old screen's fields does
        // not stay over the new one.
        hideKeyBoard();
        // The screen is recorded before commit. Because commit runs the transaction later,
        // onBackPressed and onResume rely on this value and not on the attached fragment.
        state.setFragmentActual(pantalla);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The system back action is fully replaced and super.onBackPressed is never called. Only
        // the Ingreso confirmation closes the activity, and a null current screen matches no
        // branch, so nothing happens.
        Pantalla pantalla = state.getFragmentActual();

        if (pantalla == Pantalla.Ingreso || pantalla == Pantalla.Registro
                || pantalla == Pantalla.CambioClave) {
            // On the login screen, back asks for confirmation and then clears the session and
            // finishes the activity.
            if (pantalla == Pantalla.Ingreso) {
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.app_name));
                d.setIcon(android.R.drawable.ic_dialog_info);
                d.setMessage("Está seguro que desea salir de la aplicación?");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                                reiniciarEstado();
                                MainActivity.this.finish();
                            }
                        });

                d.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                            }
                        });
                d.show();
            } else if (pantalla == Pantalla.CambioClave) {
                // CambioClave returns to where it was opened from: Ingreso when the previous
                // screen was Ingreso, MenuConsulta for any other previous screen, and Ingreso when
                // none is recorded.
                if (state.getFragmentAnterior() != null) {
                    if (state.getFragmentAnterior() == Pantalla.Ingreso)
                        setFragment(Pantalla.Ingreso);
                    else
                        setFragment(Pantalla.MenuConsulta);
                } else {
                    setFragment(Pantalla.Ingreso);
                }
            } else {
                // Only Registro reaches this branch, and it returns to Ingreso.
                setFragment(Pantalla.Ingreso);
            }
        } else {
            // On the main menu, confirming back logs out but keeps the activity open on the login
            // screen.
            if (pantalla == Pantalla.MenuConsulta) {
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Está seguro que desea  salir de la aplicación?");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                                reiniciarEstado();
                                setFragment(Pantalla.Ingreso);
                            }
                        });

                d.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                            }
                        });
                d.show();
            } else if (pantalla == Pantalla.EstadoCuenta) {
                // The remaining screens climb one level: EstadoCuenta, Notificaciones and
                // Transacciones go to MenuConsulta; SolicitudAhorro, PagoObligaciones and
                // Transferencias go to Transacciones; InscripcionCuentas and BorrarCuentas go to
                // Transferencias; LeerMensaje goes to Notificaciones.
                setFragment(Pantalla.MenuConsulta);
            } else if (pantalla == Pantalla.Notificaciones) {
                setFragment(Pantalla.MenuConsulta);
            } else if (pantalla == Pantalla.Transacciones) {
                setFragment(Pantalla.MenuConsulta);
            } else if (pantalla == Pantalla.SolicitudAhorro) {
                setFragment(Pantalla.Transacciones);
            } else if (pantalla == Pantalla.PagoObligaciones) {
                setFragment(Pantalla.Transacciones);
            } else if (pantalla == Pantalla.Transferencias) {
                setFragment(Pantalla.Transacciones);
            } else if (pantalla == Pantalla.InscripcionCuentas) {
                setFragment(Pantalla.Transferencias);
            } else if (pantalla == Pantalla.BorrarCuentas) {
                setFragment(Pantalla.Transferencias);
            } else if (pantalla == Pantalla.LeerMensaje) {
                setFragment(Pantalla.Notificaciones);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logging out clears the session and shows Ingreso, but the activity stays open,
            // unlike the exit dialog in onBackPressed.
            case R.id.lblSalir:
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.app_name));
                d.setIcon(R.drawable.logo48);
                d.setMessage("Está seguro que desea cerrar sesión?");
                d.setCancelable(true);
                d.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                                reiniciarEstado();
                                setFragment(Pantalla.Ingreso);
                            }
                        });

                d.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1,
                                                int id) {
                            }
                        });
                d.show();
                break;
            case R.id.drawable_menu:
                // The header arrow behaves exactly like the system back action.
                onBackPressed();
                break;
            case R.id.btnFacebook:
                clickFacebook();
                break;
            case R.id.btnTwiter:
                clickTwitter();
                break;
            case R.id.btnYoutube:
                clickYoutube();
                break;
            case R.id.btnContactenos:
                // The contact button opens the same agency map as the points-of-service action.
                clickPtosAtencion();
                break;
            case R.id.btnPtosAtencion:
                clickPtosAtencion();
                break;
        }
    }

    /**
     * getPackageInfo throws when the Facebook app is not installed. Control then goes to the catch
     * block, which opens the web page in a browser. Any other exception on the way also ends
     * there.
     */
    public void openFacebook(String url) {
        Intent i;
        try {
            // Check if Facebook App is installed
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            // Fallback profile id, used when the URL yields no USER_ID.
            String user_id = "100000000000000";
            // Get ID if URL exists
            JSONObject facebook_id = SincroHelper.descomponerFacebookURL(url);

            // The parser may return null or an object without USER_ID or with a null one. In each
            // of these cases the fallback id is kept.
            if (facebook_id != null) {
                if (facebook_id.has("USER_ID") && !facebook_id.isNull("USER_ID")) {
                    user_id = facebook_id.getString("USER_ID");
                }
            }

            String facebookScheme = "fb://profile/" + user_id;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookScheme));
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://es-la.facebook.com/pages/Example-Page/100000000000000"));
        }

        startActivity(i);
    }

    /**
     * The vnd.youtube scheme is handled by the YouTube app. If no activity accepts it,
     * startActivity throws and the catch block shows the error dialog. An empty url is not null,
     * so it still goes to the parser.
     */
    public void openYoutube(String url) {
        try {
            if (url != null) {
                String video_id = SincroHelper.descomponerYoutubeURL(url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video_id));
                startActivity(i);
            }
            else {
                makeErrorDialog("Error iniciando Youtube, por favor intente más tarde");
            }
        } catch (Exception e) {
            makeErrorDialog("Error iniciando Youtube, por favor intente más tarde");
        }
    }

    /**
     * The url is checked only for null, and the app link opened is the same for every url. When
     * the Twitter app is missing, getPackageInfo throws and the catch block opens the web profile
     * instead.
     */
    public void openTwitter(String url) {
        try {
            if (url != null) {
                this.getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000000"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                makeErrorDialog("Error iniciando Twitter, por favor intente más tarde");
            }
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleAccount"));
            startActivity(intent);
        }
    }

    public ArrayList<RedesSociales> getRedesSociales() {
        return (state != null) ? state.getRedesSociales() : null;
    }

    @Override
    public void clickFacebook() {
        // The first entry whose id equals "FACEBOOK", compared case-sensitively, supplies the
        // link. With no match url stays empty, and openFacebook falls back to its default profile
        // id. With no list at all, a fixed page URL is passed.
        if (state != null && state.getRedesSociales() != null && state.getRedesSociales().size() > 0) {
            String url = "";
            for (RedesSociales r : state.getRedesSociales()) {
                if (r.getK_idred().equals("FACEBOOK")) {
                    url = r.getV_link();
                    break;
                }
            }
            openFacebook(url);
        }
        else {
            openFacebook("https://es-la.facebook.com/pages/Example-Page/100000000000000");
        }
    }

    @Override
    public void clickTwitter() {
        if (state != null && state.getRedesSociales() != null && state.getRedesSociales().size() > 0) {
            String url = "";
            for (RedesSociales r : state.getRedesSociales()) {
                // The key is matched as stored, spelled "TWITER". Because url starts as an empty
                // string and not null, openTwitter always proceeds to the app check when a list
                // exists.
                if (r.getK_idred().equals("TWITER")) {
                    url = r.getV_link();
                    break;
                }
            }
            openTwitter(url);
        }
        else {
            openTwitter("https://twitter.com/ExampleAccount");
        }
    }

    @Override
    public void clickYoutube() {
        if (state != null && state.getRedesSociales() != null && state.getRedesSociales().size() > 0) {
            String url = "";
            for (RedesSociales r : state.getRedesSociales()) {
                // Only the entry keyed "YOUTUBE_V1" is used, and the first match wins.
                if (r.getK_idred().equals("YOUTUBE_V1")) {
                    url = r.getV_link();
                    break;
                }
            }
            openYoutube(url);
        }
        else {
            openYoutube("https://www.youtube.com/watch?v=exampleVid1");
        }
    }

    public ArrayList<Agencia> getAgencias() {
        return (state != null) ? state.getAgencias() : null;
    }

    public void setAgencias(ArrayList<Agencia> listado) {
        if (state != null)
            state.setAgencias(listado);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public Pantalla getFragmentAnterior() {
        return (state != null) ? state.getFragmentAnterior() : null;
    }

    public boolean canGetLocation() {
        // True when GPS is active or any network connection is available, so a connection alone is
        // enough.
        return ((state != null && state.isGpsActive()) || CheckNetworkConnection.isConnectionAvailable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Any result other than RESULT_OK, such as leaving the terms screen with back, leads
            // to Ingreso. usuarioNuevo is not reset here and keeps its value until clickIngresar
            // or clickUsuarioNuevo runs.
            case (TERMINOS_USO):
                if (resultCode == Activity.RESULT_OK) {
                    if (usuarioNuevo) {
                        setFragment(Pantalla.Registro);
                    }
                    else {
                        setFragment(Pantalla.Ingreso);
                    }
                }
                else {
                    setFragment(Pantalla.Ingreso);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickBorrarCuentas() {
        setFragment(Pantalla.BorrarCuentas);
    }

    /**
     * Downloads the social-network links off the UI thread and stores them in GlobalState when the
     * download succeeds. Failures show a dialog instead, and the next onResume tries again.
     */
    private class RequestRedesSocialesTask extends
            AsyncTask<String, Void, ArrayList<RedesSociales>> {
        /**
         * The activity is held weakly so that onPostExecute can check whether it is finishing
         * before showing anything.
         */
        private final WeakReference<Activity> activityWeakRef;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes values written on
         * the background thread visible to onPostExecute.
         */
        Throwable error;

        public RequestRedesSocialesTask(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<RedesSociales> doInBackground(String... urls) {
            String jsonString;

            try {
                // A blocking network read. It has to stay in doInBackground, because network
                // access on the main thread is rejected by the platform.
                jsonString = new NetworkHelper().readService(SincroHelper.REDES_SOCIALES);
                redesSociales = SincroHelper.procesarJsonRedesSociales(jsonString);
            } catch (Exception e) {
                error = e;
            }

            return redesSociales;
        }

        @Override
        protected void onPostExecute(ArrayList<RedesSociales> result) {
            super.onPostExecute(result);
            // No dialog or state change is made for an activity that is already finishing.
            if ((activityWeakRef != null && activityWeakRef.get().isFinishing()))
                return;

            // An IOException, such as a timeout or a refused connection, shows the time_out text,
            // and any other failure shows the generic error. A null result without an error stores
            // nothing, so the next onResume starts another fetch.
            if (error != null && error instanceof IOException) {
                message = getResources().getString(R.string.time_out);
                makeDialog(message);
            } else if (error != null) {
                message = getResources().getString(R.string.error_occured);
                makeDialog(message);
            } else if (result != null) {
                state.setRedesSociales(result);
            }
        }
    }
}

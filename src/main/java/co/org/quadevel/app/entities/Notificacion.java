/*
 * Holds one inbox message as four strings. leido is changed after loading, set to "Y" by the
 * reading screen once the server accepts the update.
 */
package co.org.quadevel.app.entities;

/**
 * Inbox message; leido is "Y" once read.
 */
public class Notificacion {

    private String idMensaje;
    private String titulo;
    private String contenido;
    /**
     * Every value other than exactly "Y", null included, is treated as unread by the inbox and
     * reading screens.
     */
    private String leido;

    public String getIdMensaje() {
        return idMensaje;
    }

    public void setIdMensaje(String idMensaje) {
        this.idMensaje = idMensaje;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getLeido() {
        return leido;
    }

    public void setLeido(String leido) {
        this.leido = leido;
    }
}

/*
 * Plain holder of five public String fields with no behavior of its own.
 */
package co.org.quadevel.app.entities;

public class Usuario {

    public String cedula;
    public String nombre;
    public String clave;
    public String token;
    public String topeTransacciones;
}

/*
 * Pairs an error message with a result of any type; both are public fields set once by the
 * constructor.
 */
package co.org.quadevel.app.entities;

public class RESTResult<T> {

    public String mensajeError;
    public T resultado;

    public RESTResult(String msg, T result){
        mensajeError = msg;
        resultado = result;
    }
}

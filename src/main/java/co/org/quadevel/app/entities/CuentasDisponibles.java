/*
 * Holds one candidate destination account as three strings set through setters with no checks.
 */
package co.org.quadevel.app.entities;

/**
 * Account of another member that can be enrolled as a transfer destination.
 */
public class CuentasDisponibles {

    private String a_numcta;
    private String aanumnit;
    private String nnasocia;

    public String getA_numcta() {
        return a_numcta;
    }

    public void setA_numcta(String a_numcta) {
        this.a_numcta = a_numcta;
    }

    public String getAanumnit() {
        return aanumnit;
    }

    public void setAanumnit(String aanumnit) {
        this.aanumnit = aanumnit;
    }

    public String getNnasocia() {
        return nnasocia;
    }

    public void setNnasocia(String nnasocia) {
        this.nnasocia = nnasocia;
    }

    @Override
    public String toString() {
        // Shows the account number and holder name, e.g. "123 - N". The enrolment spinner displays
        // this text through its ArrayAdapter.
        return a_numcta + " - " + nnasocia;
    }
}

/*
 * Callback with a single no-argument method that signals a location change.
 */
package co.org.quadevel.app.adapters;

public interface ILocation {
    public void onLocationChanged();

}

package co.org.quadevel.app;

import android.location.Location;

public class LocationHelper {
    /**
     * Tiempo en milisegundos a partir del cual una lectura se considera significativamente más nueva o más vieja
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Determina si una lectura es mejor que la actual.
     *
     * @param location              Lectura a evaluar
     * @param currentBestLocation   Lectura actual
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // The new location must not be null; only the current one may be.
        if (currentBestLocation == null) {
            /** A new location is always better than no location */
            return true;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
		/*
		 * If it's been more than two minutes since the current location, use
		 * the new location because the user has likely moved. If the new
		 * location is older, it must be worse.
		 */
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A fix up to 200 m worse is still accepted when it is newer and from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		/*
		 * Determine location quality using a combination of time and accuracy
		 */
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            // Equal accuracy is enough when the fix is newer.
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Verifica si una fuente es igual a otra
     *
     * @param provider1 Primera fuente
     * @param provider2 Segunda fuente
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}

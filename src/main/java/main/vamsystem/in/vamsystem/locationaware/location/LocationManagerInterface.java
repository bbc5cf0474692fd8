/*
 * Callback interface that receives two locations with a date string and a type label.
 */
package main.vamsystem.in.vamsystem.locationaware.location;

import android.location.Location;

public interface LocationManagerInterface {
    public abstract void locationFetched(Location loc, Location nloc, String bailpaidDate, String type);
}

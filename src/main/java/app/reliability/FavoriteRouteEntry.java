/*
 * Holds a saved route as an origin port, a destination port and a stop count, with plain getters
 * and setters; the three fields are also public and can be set directly.
 */
package app.reliability;

import com.calrerix.BigSchedules.entities.search.PORT;

public class FavoriteRouteEntry
{
    public PORT destination;
    public PORT origin;
    public int stops;

    public PORT getDestination() {
        return destination;
    }

    public PORT getOrigin() {
        return origin;
    }

    public int getStops() {
        return stops;
    }

    public void setDestination(PORT destination) {
        this.destination = destination;
    }

    public void setOrigin(PORT origin) {
        this.origin = origin;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }
}

/*
 * Selects one of three time fields: cycutoff, arrival or departure.
 */
package app.device;

public enum TimeField {
    cycutoff,
    arrival,
    departure
}

/*
 * Sort direction, with none meaning no direction is set.
 */
package app.device;

public enum SortOrder {
    descend,
    ascend,
    none
}

/*
 * Declares one public static integer array, ATTRS, whose eighteen values are fixed when the class
 * loads.
 */
package app.ui;

public final class ResourceIds {
    public static final int[] ATTRS = {
            2130903122, 2130903127, 2130903173, 2130903174, 2130903175, 2130903176, 2130903180,
            2130903199, 2130903200, 2130903201, 2130903311, 2130903358, 2130903359, 2130903360,
            2130903382, 2130903383, 2130903458, 2130903460
    };
}

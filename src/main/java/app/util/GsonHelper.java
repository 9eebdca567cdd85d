/*
 * Serializes objects to JSON through one Gson instance created when the class loads and shared by
 * all callers.
 */
package app.util;

import com.google.gson.Gson;

public class GsonHelper {

    public static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static String toJson(Object obj) {
        if (gson != null) {
            return gson.toJson(obj);
        }

        return null;
    }

}

/*
 * Extracts the query part of a URL and splits it into key-value pairs, lowercasing the whole URL
 * first so keys and values come back lowercase and undecoded.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParams {


    public static String getQueryString(String url) {
        String queryString = null;

        String[] parts = url.trim().toLowerCase().split("[?]");

        if (url.trim().toLowerCase().length() > 1 && parts.length > 1) {
            for (int i = 1; i < parts.length; i++) {
                queryString = parts[i]; // keeps the last part if '?' repeats
            }
        }
        return queryString;
    }

    /**
     * For example "A?x=1&Y" gives {x=1, y=""}; "a=b=c" keeps only "b", a repeated key keeps its
     * last value, and no query gives an empty map.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> parsedParams = new HashMap<String, String>();

        String queryString = getQueryString(url);
        if (queryString == null)
            return parsedParams;

        String[] parts = queryString.split("[&]");

        for (String part : parts) {
            String[] subParts = part.split("[=]");
            if (subParts.length > 1) parsedParams.put(subParts[0], subParts[1]);
            else if (!subParts[0].isEmpty()) parsedParams.put(subParts[0], "");
        }

        return parsedParams;
    }
}

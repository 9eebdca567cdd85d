package app.ids;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Embed milliseconds since the epoch followed by a
 * sequence number as a base 64 string url-safe and file-safe.
 *
 */
public final class IdGenerator
{
    /**
     * 64 symbols, all safe in URLs and file names.
     */
    public static char[] digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    public static int base = digits.length;
    public static String lastTimestamp;
    public static int sequence = 0;
    public static Map<Character,Integer> charValues = new HashMap<Character, Integer>(base);
    static
    {
        for (int i = 0; i < base; i++)
            charValues.put(digits[i], i);
    }

    public static String encode(long n)
    {
        StringBuilder builder = new StringBuilder();
        do {
            // Digits are inserted at the front, most significant first; 0 gives "0", 64 gives "10"
            // and 65 gives "11".
            builder.insert(0, digits[(int) (n % base)]);
            n /= (long) base;
        } while (n > 0L);
        return builder.toString();
    }

    /**
     * Returns the next ID; IDs generated within the same millisecond get a sequence suffix.
     */
    public static synchronized String nextId()
    {
        // only increment sequence if > 1 id/ms

        String now = encode(new Date().getTime());
        if (!now.equals(lastTimestamp)) {
            sequence = 0;
            lastTimestamp = now;
            return now;
        }
        else
        {
            // The first ID in a millisecond has no suffix, the second ends ".0" and the third
            // ".1".
            int nextSeq = sequence++;
            String sequenceString =  encode(nextSeq);
            return now + "." + sequenceString;
        }
    }
}

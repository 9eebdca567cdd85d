/*
 * Implements Apache HttpClient's CookieStore with a concurrent map keyed by cookie name plus
 * domain. Each cookie is mirrored into Hawk as the hex of its Java serialization, with a
 * comma-separated "names" entry listing the keys. The constructor rebuilds the map from Hawk and
 * drops cookies whose domain is not ApiEndpoints.wwwHost, and addCookie admits only that domain
 * into the map. SerializableCookie performs the field-by-field encoding that serializeCookie and
 * deserializeCookie wrap. syncWebViewCookies separately replaces the WebView's cookies with the
 * stored tokens.
 */
package app.endpoints;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.util.AppPrefs;

import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A CookieStore that keeps cookies in Hawk as hex-encoded serialized data,
 * so they persist between application sessions.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * Keyed by cookie name concatenated with its domain, so the same name on two domains gives two
     * entries; the concurrent map allows removal while iterating.
     */
    public final ConcurrentHashMap<String, Cookie> cookies;

    /**
     * When true, addCookie ignores cookies that are not persistent, i.e. session cookies.
     */
    public boolean onlyPersistent = false;

    /**
     * Construct a persistent cookie store.
     */
    public PersistentCookieStore(Context context) {
        cookies = new ConcurrentHashMap();
        String cookieNames = (String) Hawk.get("names", null);

        if (cookieNames != null) {

            // TextUtils.split on "," turns "a,b" into {"a","b"}, and each name is then looked up
            // under "cookie_" plus that name.
            String[] names = TextUtils.split(cookieNames, ",");
            for (String name : names) {
                String encodedCookie = (String) Hawk.get("cookie_" + name, null);
                if (encodedCookie != null) {
                    // A null from decoding is skipped, so one unreadable entry does not stop the
                    // others from loading.
                    Cookie decodedCookie = deserializeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        cookies.put(name, decodedCookie);
                    }
                }
            }
            // Runs only when a names entry existed, pruning loaded cookies from other domains.
            removeOtherDomainCookies();
        }

    }

    /**
     * Example: bytes {10, -1} become "0AFF". Values below 0x10 get a leading zero so that every
     * byte takes exactly two characters, which hexToBytes relies on.
     */
    public String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int intVal = b & 0xff;
            if (intVal < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    public void removeOtherDomainCookies() {
        boolean edited = false;

        // ConcurrentHashMap iterators allow entries to be removed during the loop, so no copy of
        // the entries is needed.
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();

            if (!cookie.getDomain().equals(ApiEndpoints.wwwHost)) {
                edited = true;
                cookies.remove(name);
                Hawk.delete("cookie_" + name);
            }
        }

        // The names entry is rewritten only when something was removed.
        if (edited) {
            Hawk.put("names", TextUtils.join(",", cookies.keySet()));
        }

        String testCookie = (String) Hawk.get("names", null);
    }

    /**
     * Returns null when the stream cannot be read or the class is not found; the constructor
     * treats null as a cookie to skip.
     */
    public Cookie deserializeCookie(String encodedCookie) {
        byte[] bytes = hexToBytes(encodedCookie);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;

        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {
        }

        return cookie;
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (onlyPersistent && !cookie.isPersistent()) return;

        // Example: a cookie named sid on domain host gets the key "sidhost".
        String name = cookie.getName() + cookie.getDomain();

        if (cookie.getDomain() != null) {
            if (cookie.getDomain().equals(ApiEndpoints.wwwHost)) {
                cookies.put(name, cookie);
            }
        }

        // The names entry is rebuilt from the map's current keys after every call.
        Hawk.put("names", TextUtils.join(",", cookies.keySet()));
        Hawk.put("cookie_" + name, serializeCookie(new SerializableCookie(cookie)));
    }

    @Override
    public void clear() {
        // Each Hawk entry is deleted before the map is cleared, because the keys are needed to
        // find the entries.
        for (String name : cookies.keySet()) {
            Hawk.delete("cookie_" + name);
        }

        Hawk.delete("names");
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean clearedAny = false;
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            // Expired cookies are removed from both the map and Hawk, and the return value tells
            // the caller whether any were.
            if (cookie.isExpired(date)) {
                cookies.remove(name);
                Hawk.delete("cookie_" + name);

                clearedAny = true;
            }
        }

        if (clearedAny) Hawk.put("names", TextUtils.join(",", cookies.keySet()));

        String testCookie = "CookieNames:" + (String) Hawk.get("names", null);
        return clearedAny;
    }

    /**
     * Returns null for a null input or a write failure; otherwise returns the hex of the
     * serialized bytes, two characters per byte.
     */
    public String serializeCookie(SerializableCookie cookie) {
        if (cookie == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(cookie);
        } catch (IOException e) {
            return null;
        }

        return toHex(byteArrayOutputStream.toByteArray());
    }

    /**
     * Expects an even-length string of hex digits, e.g. "0AFF" gives {10, -1}; each pair forms the
     * high and low nibble of one byte.
     */
    public byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Clears every WebView cookie, then sets MOBILE_TOKEN and REFRESH_TOKEN for mobileBaseUrl from
     * the saved tokens, syncing before and after; this store's map is left unchanged.
     */
    public void syncWebViewCookies(Context context) {
        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        String accessToken = "MOBILE_TOKEN=" + AppPrefs.getAccessToken(context) + ";";
        cookieManager.setCookie(ApiEndpoints.mobileBaseUrl, accessToken);

        String refreshToken = "REFRESH_TOKEN=" + AppPrefs.getRefreshToken(context) + ";";
        cookieManager.setCookie(ApiEndpoints.mobileBaseUrl, refreshToken);

        CookieSyncManager.getInstance().sync();
    }
    @Override
    public List<Cookie> getCookies() {
        // Returns a copy, so changes to the list do not alter the store.
        return new ArrayList<Cookie>(cookies.values());
    }
}

/*
 * Wraps an Apache Cookie for Java serialization. It writes the name, value, comment, domain,
 * expiry date, path, version and secure flag in a fixed order and reads them back into a
 * BasicClientCookie.
 */
package app.endpoints;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {
    /**
     * Kept fixed so that hex data already saved in Hawk still deserializes.
     */
    private static final long serialVersionUID = 6374381828722046732L;

    /**
     * Both fields are transient, since writeObject and readObject handle the data. After
     * deserialization cookie stays null, because this class's constructor is not run.
     */
    public final transient Cookie cookie;
    public transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Reads in exactly the order writeObject writes; changing either order makes previously stored
     * cookies unreadable.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new BasicClientCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setExpiryDate((Date) in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie source = getCookie();
        out.writeObject(source.getName());
        out.writeObject(source.getValue());
        out.writeObject(source.getComment());
        out.writeObject(source.getDomain());
        out.writeObject(source.getExpiryDate());
        out.writeObject(source.getPath());
        out.writeInt(source.getVersion());
        out.writeBoolean(source.isSecure());
    }

    /**
     * Prefers the rebuilt clientCookie, so it returns the original cookie before serialization and
     * the rebuilt one after it.
     */
    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }
}

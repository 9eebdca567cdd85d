package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Test setup and read-back of a user's favourites in the replacement server's own state. */
public final class FavoriteSeeds {

    /** Stores a favourite (JSON as the app posts it) for the user, as the server's POST does; returns its id. */
    public static String add(String email, String json) {
        synchronized (StubServer.LOCK) {
            JsonObject f = new JsonObject();
            f.addProperty("id", StubServer.id());
            f.addProperty("duration", 2);
            f.addProperty("created", System.currentTimeMillis());
            StubServer.user(email).favorites.add(f);
            StubServer.editFavorite(f, JsonParser.parseString(json), System.currentTimeMillis());
            return f.get("id").getAsString();
        }
    }

    /** Leaves a list out of every favourite of the user, as a reply without that list. */
    public static void drop(String email, String list) {
        synchronized (StubServer.LOCK) {
            for (JsonObject f : StubServer.user(email).favorites) f.remove(list);
        }
    }

    /** Runs steps of the app while the server holds back every request; they are answered after. */
    public static void waiting(Runnable steps) {
        synchronized (StubServer.LOCK) {
            steps.run();
        }
    }

    /** The user's favourites as the server lists them. */
    public static JsonArray list(String email) {
        synchronized (StubServer.LOCK) {
            JsonArray all = new JsonArray();
            for (JsonObject f : StubServer.user(email).favorites) all.add(f.deepCopy());
            return all;
        }
    }
}

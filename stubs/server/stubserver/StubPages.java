// Replacement for the remote server's web pages (the addresses the app opens in WebViews: register, profile,
// subscribe, terms, reliability, ship track, share landing...), written from the app's callers. Plain HTML
// computed from the data set and the stored users; payment is not offered, so no page links to a payment success.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubData.Call;
import stubserver.StubData.Carrier;
import stubserver.StubData.Loc;
import stubserver.StubData.Vessel;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import static stubserver.StubData.DAY;
import static stubserver.StubServer.data;
import static stubserver.StubServer.str;

final class StubPages {
    static final List<String> LANGUAGES = Arrays.asList("en-US", "zh-CN", "zh-TW");

    static Object[] page(Req r) {
        User u = r.user;
        switch (r.path) {
            case "/tou.htm":
                return html("Terms of Use", "<p>Version " + StubServer.TOU_VERSION + ".</p><p>This test service shows sample sailing schedules. "
                        + "Schedules are for information only and may change without notice. Do not rely on them for bookings.</p>");
            case "/pss.htm":
                return html("Privacy Statement", "<p>The test service keeps your account, favourites, shares and watch lists in memory while it runs "
                        + "and sends no e-mail: share and contact messages are recorded only.</p>");
            case "/bigs_maintenance/maintenance.html":
                return html("Maintenance", "<p>The schedule service is under maintenance. Please try again later.</p>");
            case "/mobile/register":
                return register(r);
            case "/mobile/profile":
            case "/mobile/profile/saveUserProfile":
                return profile(r, u);
            case "/mobile/subscribe":
                return html("Plans", "<p>Your plan: " + (u == null ? "not logged in" : esc(u.userType)) + ".</p><ul>"
                        + "<li>Premium: longer search periods, compare, watch lists, vessel schedule expansion.</li>"
                        + "<li>Reliability analytics: carrier arrival reliability per trade.</li></ul>"
                        + "<p>Online payment is not available in this service; accounts stay on the free plan.</p>"
                        + "<p><a href=\"bigschedules://payment?status=fail\">Back</a></p>");
            case "/mobile/contact-us":
                if (r.method.equals("POST")) {
                    StubServer.outbox.add(StubData.m("type", "contact", "from", u == null ? r.p("email") : u.emailAddress, "subject", r.p("subject"),
                            "message", r.p("message"), "created", StubData.iso(System.currentTimeMillis())));
                    return html("Contact us", "<p>Thank you, your message was recorded.</p>");
                }
                return html("Contact us", "<form method=\"post\" action=\"/mobile/contact-us\">" + (u == null ? field("E-mail", "email", "") : "")
                        + field("Subject", "subject", "") + "<p>Message<br><textarea name=\"message\"></textarea></p><p><button>Send</button></p></form>");
            case "/mobile/faq":
                return html("FAQ", "<h4>Where do the schedules come from?</h4><p>From the sailings the carriers publish for their services.</p>"
                        + "<h4>How far ahead can I search?</h4><p>Free accounts search the default period; premium accounts can search longer.</p>"
                        + "<h4>What is a nearby port?</h4><p>A port close to your origin or destination that is searched as an alternative.</p>");
            case "/mobile/messages": {
                StringBuilder b = new StringBuilder("<ul>");
                for (StubData.Incident i : data.incidents)
                    if (i.to > System.currentTimeMillis()) b.append("<li><b>").append(esc(i.loc.name)).append("</b> ").append(StubData.iso(i.from).substring(0, 10))
                            .append(" - ").append(StubData.iso(i.to).substring(0, 10)).append(": ").append(esc(i.content)).append("</li>");
                return html("News", b + "</ul>");
            }
            case "/mobile/ssrrbanner":
                return html("Reliability", "<p>How reliable is your carrier on this trade? Tap to compare arrival reliability.</p>");
            case "/mobile/top5carriers":
                return top5(data.loc(r.p("por")), data.loc(r.p("fnd")));
            case "/analytics/reliability":
            case "/analytics/reliability/":
                return analytics(r, u);
            case "/mobile/shiptrack":
                return shipTrack(data.vessels.get(r.p("vesselGid")));
            case "/mobile/share": {
                String link = "bigschedules://?openShareLink=1&shareId=" + (r.p("shareId") == null ? "" : r.p("shareId"));
                return html("Shared schedules", "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(link) + "\">"
                        + (StubServer.shares.containsKey(r.p("shareId")) ? "<p>Opening the shared schedules in the app...</p><p><a href=\"" + esc(link) + "\">Open in the app</a></p>"
                        : "<p>This share link is unknown.</p>"));
            }
            default:
                Object[] page = html("Not found", "<p>No page at " + esc(r.path) + ".</p>");
                page[0] = 404;
                return page;
        }
    }

    static Object[] html(String title, String body) {
        return new Object[]{200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>"};
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String field(String label, String name, String value) {
        return "<p>" + esc(label) + "<br><input name=\"" + name + "\" value=\"" + esc(value) + "\"" + (name.equals("password") ? " type=\"password\"" : "") + "></p>";
    }

    static String languages(String selected) {
        StringBuilder b = new StringBuilder("<p>Language<br><select name=\"preferredLanguage\">");
        for (String l : LANGUAGES) b.append("<option").append(l.equals(selected) ? " selected" : "").append(">").append(l).append("</option>");
        return b.append("</select></p>").toString();
    }

    /** Creates a FREE user from the posted form; the user then closes the page and logs in. */
    static Object[] register(Req r) {
        String note = "";
        if (r.method.equals("POST")) {
            String email = r.p("emailAddress") == null ? "" : r.p("emailAddress").trim(), password = r.p("password") == null ? "" : r.p("password").trim();
            if (email.isEmpty() || !email.contains("@") || password.isEmpty()) note = "<p>Please enter an e-mail address and a password.</p>";
            else if (StubServer.user(email) != null) note = "<p>An account with this e-mail address already exists.</p>";
            else {
                User u = new User();
                u.emailAddress = email; u.password = password; u.displayName = r.p("displayName"); u.company = r.p("company");
                u.preferredLanguage = LANGUAGES.contains(r.p("preferredLanguage")) ? r.p("preferredLanguage") : "en-US";
                u.userId = "user-" + (StubServer.users.size() + 1);
                StubServer.users.put(email.toLowerCase(Locale.ROOT), u);
                return html("Registered", "<p>Your account " + esc(email) + " is ready. Close this page and log in.</p>");
            }
        }
        return html("Register", note + "<form method=\"post\" action=\"/mobile/register\">" + field("E-mail", "emailAddress", r.p("emailAddress"))
                + field("Password", "password", "") + field("Display name", "displayName", r.p("displayName")) + field("Company", "company", r.p("company"))
                + languages("en-US") + "<p><button>Register</button></p></form>");
    }

    /** The logged-in user's profile (MOBILE_TOKEN cookie); saving leads to .../saveUserProfile?lang=&lt;language&gt;, which the app watches for. */
    static Object[] profile(Req r, User u) {
        if (u == null) return html("Profile", "<p>Please log in.</p><p><a href=\"bigschedules://?action=goToLogin\">Log in</a></p>");
        if (r.method.equals("POST")) {
            if (r.p("displayName") != null) u.displayName = r.p("displayName").trim();
            if (r.p("company") != null) u.company = r.p("company").trim();
            if (LANGUAGES.contains(r.p("preferredLanguage"))) u.preferredLanguage = r.p("preferredLanguage");
            return new Object[]{303, "text/html", "redirect:/mobile/profile/saveUserProfile?lang=" + u.preferredLanguage};
        }
        return html("Profile", (r.path.endsWith("saveUserProfile") ? "<p>Saved.</p>" : "") + "<p>" + esc(u.emailAddress) + " (" + esc(u.userType) + ")</p>"
                + "<form method=\"post\" action=\"/mobile/profile/saveUserProfile\">" + field("Display name", "displayName", u.displayName)
                + field("Company", "company", u.company) + languages(u.preferredLanguage) + "<p><button>Save</button></p></form>");
    }

    static String percent(Integer p) { return p == null ? "-" : p + "%"; }

    static Loc port(Loc l) { return l == null || data.ports(l).isEmpty() ? null : data.ports(l).get(0); }

    /** Up to five carriers on the pair, ranked by sailings in the next six weeks, with their arrival reliability. */
    static Object[] top5(Loc o, Loc d) {
        if (o == null || d == null) return html("Top carriers", "<p>Unknown origin or destination.</p>");
        long now = System.currentTimeMillis();
        final Map<Carrier, List<Map<String, Object>>> routes = data.routes(o, d, new ArrayList<String>(), now, now + 42 * DAY);
        List<Carrier> ranked = new ArrayList<>(routes.keySet());
        ranked.sort((a, b) -> routes.get(b).size() - routes.get(a).size());
        StringBuilder b = new StringBuilder("<p>" + esc(o.name) + " to " + esc(d.name) + "</p><table><tr><th>Carrier</th><th>Sailings (6 weeks)</th><th>Arrival reliability</th></tr>");
        for (Carrier c : ranked.subList(0, Math.min(5, ranked.size())))
            b.append("<tr><td>").append(esc(c.name)).append("</td><td>").append(routes.get(c).size()).append("</td><td>")
                    .append(percent(data.reliability(c.scac, null, port(o), port(d)))).append("</td></tr>");
        if (ranked.isEmpty()) b.append("<tr><td colspan=\"3\">No carrier serves this pair.</td></tr>");
        return html("Top carriers", b + "</table><p><a href=\"/mobile/subscribe?product=RELIABILITY_ANALYTICS_PRODUCT\">Full reliability analytics</a></p>");
    }

    /** Per-carrier reliability for the pair of the criteria; only for users with the reliability analytics product. */
    static Object[] analytics(Req r, User u) {
        if (u == null || !u.paidProducts.contains("RELIABILITY_ANALYTICS_PRODUCT"))
            return html("Reliability analytics", "<p>This report needs a reliability analytics subscription.</p>"
                    + "<p><a href=\"/mobile/subscribe?product=RELIABILITY_ANALYTICS_PRODUCT\">Plans</a></p>");
        JsonElement c;
        try { c = JsonParser.parseString(r.p("criteria") == null ? "{}" : r.p("criteria")); } catch (RuntimeException e) { c = JsonParser.parseString("{}"); }
        Loc o = data.loc(str(c, "origin.code")), d = data.loc(str(c, "destination.code"));
        if (o == null || d == null) return html("Reliability analytics", "<p>Unknown origin or destination.</p>");
        List<String> scacs = new ArrayList<>();
        if (c.getAsJsonObject().has("carrierList")) for (JsonElement x : c.getAsJsonObject().getAsJsonArray("carrierList")) if (str(x, "scac") != null) scacs.add(str(x, "scac"));
        if (scacs.isEmpty()) for (Carrier x : data.carriers.values()) if (data.served(o, d, Arrays.asList(x.scac))) scacs.add(x.scac);
        StringBuilder b = new StringBuilder("<p>" + esc(o.name) + " to " + esc(d.name) + "</p><table><tr><th>Carrier</th><th>On this pair</th><th>All trades</th></tr>");
        for (String s : scacs) {
            Carrier x = data.carriers.get(s);
            if (x != null) b.append("<tr><td>").append(esc(x.name)).append("</td><td>").append(percent(data.reliability(s, null, port(o), port(d))))
                    .append("</td><td>").append(percent(data.reliability(s, null, null, null))).append("</td></tr>");
        }
        return html("Reliability analytics", b + "</table>");
    }

    /** Where the vessel is (between its last and next call, by time) and its next calls. */
    static Object[] shipTrack(Vessel v) {
        if (v == null) return html("Vessel", "<p>Unknown vessel.</p>");
        long now = System.currentTimeMillis();
        Call[] ln = data.lastAndNext(v);
        StringBuilder b = new StringBuilder("<p>" + esc(v.name) + " (IMO " + v.imo + ")</p>");
        if (ln[0] != null && ln[1] != null) {
            double f = Math.max(0, Math.min(1, (now - ln[0].dep) / (double) (ln[1].arr - ln[0].dep)));
            b.append(String.format(Locale.US, "<p>Position about %.2f, %.2f, between %s and %s.</p>", ln[0].port.lat + f * (ln[1].port.lat - ln[0].port.lat),
                    ln[0].port.lon + f * (ln[1].port.lon - ln[0].port.lon), esc(ln[0].port.name), esc(ln[1].port.name)));
        }
        b.append("<ol>");
        int n = 0;
        Call prev = null;
        for (Call x : data.vesselCalls(v, null, now, Long.MAX_VALUE)) {
            if ((prev == null || prev.port != x.port || prev.arr != x.arr) && n++ < 6) b.append("<li>").append(esc(x.port.name)).append(" ").append(StubData.iso(x.arr).substring(0, 16).replace('T', ' ')).append("</li>");
            prev = x;
        }
        return html("Vessel", b + "</ol>");
    }
}

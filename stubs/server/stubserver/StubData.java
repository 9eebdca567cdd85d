// Replacement for the remote schedule server (data side), written from the app's callers: loads the small
// data set of stubs/data (on the test class path under /stubdata/) and computes from it every look-up and
// search the app asks for (locations, port pairs, point-to-point routes, vessels, schedules, reliability).
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StubData {
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static final class Loc { String id, type, name, code, country, tz, facCode, facName; double lat, lon; List<String> nearby; int idx; }
    static final class Carrier { int id; String scac, name, shortName, url; }
    static final class Vessel { String gid, name; long imo; }
    static final class Service { String code, name; List<String> carriers; }
    static final class Voyage { String id, number; int idx; Service service; Vessel vessel; final List<Call> calls = new ArrayList<>(); }
    static final class Call { Voyage v; Loc port; long arr, dep, cut, stopId; int delayH; }
    static final class Incident { String id, type, content; Loc loc; long from, to; }

    /** Monday 00:00 UTC of the week the server started: every time in the data set counts from it. */
    final long base;
    final Map<String, Loc> locs = new LinkedHashMap<>();
    final Map<String, Carrier> carriers = new LinkedHashMap<>();
    final Map<String, Vessel> vessels = new LinkedHashMap<>();
    final Map<String, Service> services = new LinkedHashMap<>();
    final Map<String, Voyage> voyages = new LinkedHashMap<>();
    final Map<Long, Call> stops = new HashMap<>();
    final List<Incident> incidents = new ArrayList<>();
    final List<Map<String, String>> users;

    StubData() {
        base = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        for (Map<String, String> r : csv("locations.csv")) {
            Loc l = new Loc();
            l.id = r.get("id"); l.type = r.get("type"); l.name = r.get("name"); l.code = r.get("code"); l.country = r.get("country");
            l.lat = Double.parseDouble(r.get("lat")); l.lon = Double.parseDouble(r.get("lon")); l.tz = r.get("timezone");
            l.nearby = r.get("nearby").isEmpty() ? new ArrayList<String>() : Arrays.asList(r.get("nearby").split(";"));
            l.facCode = r.get("facilityCode"); l.facName = r.get("facilityName"); l.idx = locs.size() + 1;
            locs.put(l.id, l);
        }
        for (Map<String, String> r : csv("carriers.csv")) {
            Carrier c = new Carrier();
            c.id = Integer.parseInt(r.get("carrierID")); c.scac = r.get("scac"); c.name = r.get("name"); c.shortName = r.get("shortName"); c.url = r.get("url");
            carriers.put(c.scac, c);
        }
        for (Map<String, String> r : csv("vessels.csv")) {
            Vessel v = new Vessel();
            v.gid = r.get("vesselGid"); v.name = r.get("name"); v.imo = Long.parseLong(r.get("imo"));
            vessels.put(v.gid, v);
        }
        for (Map<String, String> r : csv("services.csv")) {
            Service s = new Service();
            s.code = r.get("code"); s.name = r.get("name"); s.carriers = Arrays.asList(r.get("carriers").split(";"));
            services.put(s.code, s);
        }
        for (Map<String, String> r : csv("voyages.csv")) {
            Voyage v = voyages.get(r.get("voyage"));
            if (v == null) {
                v = new Voyage();
                v.id = r.get("voyage"); v.number = r.get("voyageNumber"); v.idx = voyages.size() + 1;
                v.service = services.get(r.get("service")); v.vessel = vessels.get(r.get("vessel"));
                voyages.put(v.id, v);
            }
            Call c = new Call();
            c.v = v; c.port = locs.get(r.get("port")); c.arr = time(r.get("arrival")); c.dep = time(r.get("departure"));
            c.cut = time(r.get("cutoff")); c.delayH = Integer.parseInt(r.get("delayHours"));
            c.stopId = v.idx * 100L + Integer.parseInt(r.get("seq"));
            v.calls.add(c);
            stops.put(c.stopId, c);
        }
        for (Map<String, String> r : csv("incidents.csv")) {
            Incident i = new Incident();
            i.id = r.get("id"); i.loc = locs.get(r.get("location")); i.from = time(r.get("effective")); i.to = time(r.get("expiry"));
            i.type = r.get("type"); i.content = r.get("content");
            incidents.add(i);
        }
        users = csv("users.csv");
    }

    /** Reads stubdata/&lt;file&gt; from the class path: '#' lines are comments, the first other line names the columns. */
    static List<Map<String, String>> csv(String file) {
        InputStream in = StubData.class.getResourceAsStream("/stubdata/" + file);
        if (in == null) throw new IllegalStateException("stubdata/" + file + " is not on the class path");
        List<Map<String, String>> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] head = null;
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(",", head == null ? -1 : head.length);
                if (head == null) { head = f; continue; }
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < head.length; i++) row.put(head[i], i < f.length ? f[i].trim() : "");
                rows.add(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** "days HH:mm" relative to the start week, e.g. "-3 14:30". */
    long time(String s) {
        String[] p = s.trim().split("[ :]");
        return base + Long.parseLong(p[0]) * DAY + Long.parseLong(p[1]) * HOUR + Long.parseLong(p[2]) * 60000L;
    }

    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }

    /** The app's dates: yyyy-MM-dd'T'HH:mm:ss.SSS'Z' or a plain yyyy-MM-dd; null when absent or unreadable. */
    static Long parse(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            s = s.trim();
            return Instant.parse(s.length() == 10 ? s + "T00:00:00Z" : s.replace(' ', 'T')).toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String fullName(Loc l) { return l.name + ", " + l.country; }

    // ---------------------------------------------------------------- shapes the app parses

    Map<String, Object> city(Loc l) { return m("id", l.id, "name", l.name, "code", l.code, "fullName", fullName(l), "source", "STUB"); }

    Map<String, Object> carrier(Carrier c) {
        return m("_id", "carrier-" + c.id, "carrierID", c.id, "name", c.name, "scac", c.scac, "shortName", c.shortName,
                "url", c.url, "enabled", true, "ssmEnabled", false);
    }

    Map<String, Object> location(Loc l) {
        return m("_id", "location-" + l.id, "locationID", l.id, "name", l.name, "fullName", fullName(l), "unlocode", l.code,
                "type", l.type, "csID", Integer.parseInt(l.id), "csCityID", Long.parseLong(l.id), "geo", Arrays.asList(l.lon, l.lat),
                "timezone", l.tz, "source", "STUB", "refreshDateTime", iso(base));
    }

    Map<String, Object> locName(Loc l) {
        return m("locationID", l.id, "name", l.name, "unlocode", l.code, "type", l.type, "csID", Long.parseLong(l.id),
                "csCityId", Long.parseLong(l.id), "facility", l.facCode.isEmpty() ? null : m("code", l.facCode, "name", l.facName),
                "hasEvent", false, "events", new ArrayList<>());
    }

    // ---------------------------------------------------------------- locations

    /** Ports a location is served through: a port itself, a city its gateway ports. */
    List<Loc> ports(Loc l) {
        List<Loc> r = new ArrayList<>();
        if ("PORT".equals(l.type)) r.add(l);
        else for (String id : l.nearby) r.add(locs.get(id));
        return r;
    }

    int callCount(Loc l, boolean origin) {
        int n = 0;
        for (Loc p : ports(l))
            for (Voyage v : voyages.values())
                for (int i = 0; i < v.calls.size(); i++)
                    if (v.calls.get(i).port == p && (origin ? i < v.calls.size() - 1 : i > 0)) n++;
        return n;
    }

    /** City suggestions: name or code starting with the keyword, served as origin (POR) or destination (FND). */
    List<Map<String, Object>> suggestions(String keyword, String cityType) {
        final String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        final boolean origin = !"FND".equalsIgnoreCase(cityType);
        List<Map<String, Object>> r = new ArrayList<>();
        for (Loc l : locs.values()) {
            int count = callCount(l, origin);
            if (count == 0 || k.isEmpty() || !(l.name.toLowerCase(Locale.ROOT).startsWith(k) || l.code.toLowerCase(Locale.ROOT).startsWith(k))) continue;
            Map<String, Object> s = city(l);
            s.put("group", l.type);
            s.put("count", count);
            r.add(s);
        }
        Collections.sort(r, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) { return (Integer) b.get("count") - (Integer) a.get("count"); }
        });
        return r.size() > 10 ? r.subList(0, 10) : r;
    }

    Loc loc(String idOrCode) {
        if (idOrCode == null) return null;
        Loc l = locs.get(idOrCode);
        if (l != null) return l;
        for (Loc x : locs.values()) if (x.code.equalsIgnoreCase(idOrCode) || x.name.equalsIgnoreCase(idOrCode)) return x;
        return null;
    }

    /** Nearby alternatives of a pair: other ports near the origin or destination that some voyage serves. */
    List<Loc[]> nearbyPairs(Loc o, Loc d, List<String> scacs) {
        List<Loc[]> r = new ArrayList<>();
        for (String id : o.nearby) if (!id.equals(d.id) && served(locs.get(id), d, scacs)) r.add(new Loc[]{locs.get(id), d});
        for (String id : d.nearby) if (!id.equals(o.id) && served(o, locs.get(id), scacs)) r.add(new Loc[]{o, locs.get(id)});
        return r;
    }

    boolean served(Loc o, Loc d, List<String> scacs) {
        for (Voyage v : voyages.values())
            for (String s : v.service.carriers)
                if ((scacs.isEmpty() || scacs.contains(s)) && legCalls(v, o, d) != null) return true;
        return false;
    }

    // ---------------------------------------------------------------- point-to-point routes

    /** The first call pair of a voyage that leaves one of o's ports and later reaches one of d's ports. */
    Call[] legCalls(Voyage v, Loc o, Loc d) {
        List<Loc> from = ports(o), to = ports(d);
        for (int i = 0; i < v.calls.size(); i++)
            if (from.contains(v.calls.get(i).port))
                for (int j = i + 1; j < v.calls.size(); j++)
                    if (to.contains(v.calls.get(j).port) && v.calls.get(j).port != v.calls.get(i).port) return new Call[]{v.calls.get(i), v.calls.get(j)};
        return null;
    }

    /** Routes of the voyages calling at the origin and later at the destination, leaving within [from, to], per carrier asked for. */
    Map<Carrier, List<Map<String, Object>>> routes(Loc o, Loc d, List<String> scacs, long from, long to) {
        Map<Carrier, List<Map<String, Object>>> r = new LinkedHashMap<>();
        for (Carrier c : carriers.values()) if (scacs.contains(c.scac)) r.put(c, new ArrayList<Map<String, Object>>());
        for (Voyage v : voyages.values())
            for (String s : v.service.carriers) {
                Carrier c = carriers.get(s);
                if (c == null || !(scacs.isEmpty() || scacs.contains(s))) continue;
                Map<String, Object> route = route(v, o, d, c);
                if (route == null) continue;
                long etd = parse((String) ((Map<?, ?>) route.get("por")).get("etd"));
                if (etd < from || etd > to) continue;
                if (!r.containsKey(c)) r.put(c, new ArrayList<Map<String, Object>>());
                r.get(c).add(route);
            }
        for (List<Map<String, Object>> l : r.values())
            Collections.sort(l, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return ((String) ((Map<?, ?>) a.get("por")).get("etd")).compareTo((String) ((Map<?, ?>) b.get("por")).get("etd"));
                }
            });
        return r;
    }

    /** A route id names voyage, origin and destination, so a watched route can be found again. */
    Map<String, Object> route(String csRouteID, String scac) {
        String[] p = csRouteID == null ? new String[0] : csRouteID.split("\\.");
        if (p.length != 3 || !voyages.containsKey(p[0]) || !locs.containsKey(p[1]) || !locs.containsKey(p[2]) || !carriers.containsKey(scac)) return null;
        return route(voyages.get(p[0]), locs.get(p[1]), locs.get(p[2]), carriers.get(scac));
    }

    Map<String, Object> route(Voyage v, Loc o, Loc d, Carrier c) {
        Call[] ab = legCalls(v, o, d);
        if (ab == null) return null;
        Call a = ab[0], b = ab[1];
        List<Object> legs = new ArrayList<>();
        long etd = a.dep, cutoff = a.cut, eta = b.arr;
        if (o != a.port) {
            long h = haulHours(o, a.port);
            etd = a.cut - 6 * HOUR - h * HOUR;
            cutoff = etd - DAY;
            legs.add(haulLeg(v.id + "-pre", o, a.port, etd, etd + h * HOUR));
        }
        Service s = v.service;
        legs.add(m("_id", v.id + "-" + a.stopId, "transportMode", "VESSEL", "vessel", m("name", v.vessel.name, "vesselGID", v.vessel.gid),
                "service", m("code", s.code, "externalCode", s.code, "name", s.name, "serviceID", s.code),
                "externalVoyageNumber", v.number, "svvdContent", s.code + " / " + v.vessel.name + " / " + v.number, "imoNumber", v.vessel.imo,
                "fromPoint", m("location", locName(a.port), "etd", iso(a.dep), "defaultCutoff", iso(a.cut), "voyageStop", m("voyageStopId", a.stopId, "skip", false)),
                "toPoint", m("location", locName(b.port), "eta", iso(b.arr), "voyageStop", m("voyageStopId", b.stopId, "skip", false))));
        if (d != b.port) {
            long h = haulHours(b.port, d);
            legs.add(haulLeg(v.id + "-on", b.port, d, b.dep + 6 * HOUR, b.dep + 6 * HOUR + h * HOUR));
            eta = b.dep + 6 * HOUR + h * HOUR;
        }
        String id = v.id + "." + o.id + "." + d.id;
        return m("_id", "route-" + id + "-" + c.scac, "csRouteID", id, "CSRouteID", v.idx * 1000000L + o.idx * 1000L + d.idx,
                "csPointPairID", o.idx * 1000L + d.idx, "carrierScac", c.scac, "direct", true, "isPossibleDirect", false, "showSubscribeIcon", eta > System.currentTimeMillis(),
                "transitTime", (int) ((eta - etd + DAY - 1) / DAY), "exportHaulage", o != a.port ? "CARRIER" : null, "importHaulage", d != b.port ? "CARRIER" : null,
                "defaultCutoff", m("cutoffTime", iso(cutoff)),
                "por", m("location", locName(o), "departureTimeLocation", locName(o), "etd", iso(etd), "defaultCutoff", iso(cutoff)),
                "fnd", m("location", locName(d), "arrivalTimeLocation", locName(d), "eta", iso(eta)),
                "leg", legs);
    }

    /** Inland haulage between a city and its port: hours from the distance, rail beyond 600 km. */
    Map<String, Object> haulLeg(String id, Loc from, Loc to, long etd, long eta) {
        return m("_id", id, "transportMode", km(from, to) > 600 ? "RAIL" : "TRUCK", "vessel", m("name", "---", "vesselGID", "V-99999999"),
                "fromPoint", m("location", locName(from), "etd", iso(etd), "voyageStop", m("voyageStopId", 0L, "skip", false)),
                "toPoint", m("location", locName(to), "eta", iso(eta), "voyageStop", m("voyageStopId", 0L, "skip", false)));
    }

    static double km(Loc a, Loc b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        return 6371 * Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    static long haulHours(Loc a, Loc b) { return Math.max(4, (long) Math.ceil(km(a, b) / 50)); }

    // ---------------------------------------------------------------- reliability

    /** Share of past arrivals (at pod, after pol when given) of a carrier/service that ran less than 24 h late; null without any. */
    Integer reliability(String scac, String service, Loc pol, Loc pod) {
        long now = System.currentTimeMillis();
        int n = 0, ok = 0;
        for (Voyage v : voyages.values()) {
            if ((scac != null && !v.service.carriers.contains(scac)) || (service != null && !v.service.code.equals(service))) continue;
            boolean afterPol = pol == null;
            for (Call c : v.calls) {
                if (!afterPol) { afterPol = pol == c.port; continue; }
                if ((pod != null && c.port != pod) || c.arr + c.delayH * HOUR > now) continue;
                n++;
                if (c.delayH < 24) ok++;
            }
        }
        return n == 0 ? null : Math.round(100f * ok / n);
    }

    // ---------------------------------------------------------------- vessels

    List<Carrier> vesselCarriers(Vessel ves) {
        List<Carrier> r = new ArrayList<>();
        for (Voyage v : voyages.values())
            if (v.vessel == ves) for (String s : v.service.carriers) if (!r.contains(carriers.get(s))) r.add(carriers.get(s));
        return r;
    }

    Carrier carrierById(String id) {
        for (Carrier c : carriers.values()) if (String.valueOf(c.id).equals(id) || c.scac.equalsIgnoreCase(id)) return c;
        return null;
    }

    List<Call> vesselCalls(Vessel ves, Carrier c, long from, long to) {
        List<Call> r = new ArrayList<>();
        for (Voyage v : voyages.values())
            if (v.vessel == ves && (c == null || v.service.carriers.contains(c.scac)))
                for (Call x : v.calls) if (x.dep >= from && x.arr <= to) r.add(x);
        Collections.sort(r, new Comparator<Call>() {
            public int compare(Call a, Call b) { return Long.compare(a.arr, b.arr); }
        });
        return r;
    }

    /** Vessel schedule: the calls of the vessel's voyages sold by the carrier, two weeks back to eight ahead (none without a carrier). */
    Map<String, Object> vesselSchedule(Vessel ves, Carrier c, boolean monitored, boolean premium) {
        long now = System.currentTimeMillis(), from = now - 14 * DAY, to = now + 56 * DAY;
        List<Map<String, Object>> ports = new ArrayList<>();
        Call prev = null;
        if (c != null) for (Call x : vesselCalls(ves, c, from, to)) {
            // a turn port ends one voyage and starts the next in the same call: arrive on the first, leave on the second
            if (prev != null && prev.port == x.port && prev.arr == x.arr) ports.get(ports.size() - 1).put("departure", timeAt(x, x.dep, now));
            else ports.add(m("id", x.stopId, "name", x.port.name, "unlocode", x.port.code, "longitude", x.port.lon, "monitor", false,
                    "potentialDelay", x.arr > now && x.delayH >= 24, "isActive", "1", "arrival", timeAt(x, x.arr, now), "departure", timeAt(x, x.dep, now)));
            prev = x;
        }
        return m("criteria", m("carrierId", c == null ? "" : String.valueOf(c.id), "carrierName", c == null ? null : c.name, "carrierScac", c == null ? null : c.scac,
                "vesselGid", ves.gid, "vesselName", ves.name, "imo", String.valueOf(ves.imo), "startDate", iso(from), "endDate", iso(to)),
                "monitorVessel", monitored, "isPaidPremium", premium, "nextPort", nextPort(ves), "ports", ports);
    }

    Map<String, Object> timeAt(Call x, long t, long now) {
        Voyage v = x.v;
        return m("estimated", iso(t), "actual", t + x.delayH * HOUR <= now ? iso(t + x.delayH * HOUR) : null, "hasGvvmcTime", false,
                "externalVoyageNumber", v.number, "internalVoyageNumber", v.id, "voyageID", (long) v.idx,
                "voyageStartDate", iso(v.calls.get(0).arr), "voyageEndDate", iso(v.calls.get(v.calls.size() - 1).dep),
                "serviceCode", v.service.code, "serviceCodes", Collections.singletonList(v.service.code), "serviceName", v.service.name);
    }

    /** The vessel's last call reached and the next one ahead (by actual/expected times), over all its voyages. */
    Call[] lastAndNext(Vessel ves) {
        long now = System.currentTimeMillis();
        Call last = null, next = null;
        for (Call x : vesselCalls(ves, null, Long.MIN_VALUE, Long.MAX_VALUE)) {
            if (x.arr + x.delayH * HOUR <= now) last = x;
            else if (next == null) next = x;
        }
        return new Call[]{last, next};
    }

    Map<String, Object> nextPort(Vessel ves) {
        Call x = lastAndNext(ves)[1];
        if (x == null) return null;
        long eta = x.arr + x.delayH * HOUR;
        ZoneId z = ZoneId.of(x.port.tz);
        return m("AIS_ETA", iso(eta), "AIS_ETA_DESTINATION", x.port.name.toUpperCase(Locale.ROOT),
                "AIS_ETA_LOCAL_DISP_DT", DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.US).withZone(z).format(Instant.ofEpochMilli(eta)),
                "AIS_ETA_LOCAL_ISO_DT", DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(z).format(Instant.ofEpochMilli(eta)),
                "AIS_ETA_UPDATED_AT", iso(System.currentTimeMillis()), "VSL_ID", ves.gid, "AIS_ETA_DESTINATION_RAW", x.port.code);
    }

    List<Vessel> findVessels(String name, Carrier c) {
        String k = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        List<Vessel> r = new ArrayList<>();
        for (Vessel v : vessels.values())
            if (!k.isEmpty() && v.name.toLowerCase(Locale.ROOT).contains(k) && (c == null || vesselCarriers(v).contains(c))) r.add(v);
        return r;
    }
}

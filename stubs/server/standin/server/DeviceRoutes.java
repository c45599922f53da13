// Stand-in for the backend's camera side: camera registration and lists, camera info and
// settings, events with snapshots, plans per camera and free trials, stream and talkback
// sessions, the status service's online check, and send_command, which is passed on to the
// camera at its stored local address.
// Called by HubbleServer; every route but send_command runs with its lock held.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.HubbleServer.Refusal;
import standin.server.HubbleServer.Req;

/**
 * Dispatches each request by HTTP method and path pattern to a handler, and returns null so the
 * caller can try other routes. Handlers read and change camera, event, session, job and talkback
 * records held by HubbleServer as JsonObjects, changing them in place, and build replies from deep
 * copies. Availability is found by probing the camera's stored local address with one-second
 * timeouts. sendCommand copies the address under the server lock, then calls the camera outside
 * it, and turns no answer into 504. create_session saves its reply under both channel and job id,
 * so the later job and close_session routes can read it back.
 */
class DeviceRoutes {

    /** Cameras allowed per plan (the app's own table, Verifier.hubbleTierMap). */
    static final Map<String, Integer> TIERS = new LinkedHashMap<>();
    static {
        TIERS.put("hubble-tier1", 4);
        TIERS.put("hubble-tier1-yearly", 4);
        TIERS.put("hubble-tier2", 4);
        TIERS.put("hubble-tier2-yearly", 4);
        TIERS.put("hubble-tier3", 10);
        TIERS.put("hubble-tier3-yearly", 10);
    }
    static final String TRIAL_PLAN = "hubble-tier1";
    static final int TRIAL_DAYS = 30;
    private static final DateTimeFormatter EVENT_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").withZone(ZoneOffset.UTC);

    private final HubbleServer s;

    DeviceRoutes(HubbleServer s) {
        this.s = s;
    }

    /** The reply's data, or null when the route is not a camera route. */
    Object route(Req r) {
        if (r.is("POST", "v1/devices/register")) return register(r);
        if (r.is("GET", "v1/devices/own")) return list(s.auth(r), "own");
        if (r.is("GET", "v1/devices/public")) return list(s.auth(r), "public");
        if (r.is("GET", "v1/devices/shared")) return list(s.auth(r), "shared");
        if (r.is("GET", "v1/devices/status")) return onlineStatus(r);
        if (r.is("GET", "v1/devices/subscriptions")) return subscriptions(s.auth(r));
        if (r.is("PUT", "v1/devices/subscriptions")) return applyPlan(r);
        if (r.is("GET", "v2/devices/events")) return allEvents(r);
        if (r.is("POST", "v1/device_settings")) return deviceSetting(r);
        if (r.is("PUT", "devices/*/settings")) return settings(r);
        if (r.is("GET", "v2/devices/*/events") || r.is("GET", "v1/devices/*/events")) return deviceEvents(r);
        if (r.is("DELETE", "v1/devices/*/events")) return deleteEvents(r);
        if (r.is("GET", "v1/devices/*/free_trial")) return trialView(s.ownDevice(s.auth(r), r.wildcard));
        if (r.is("POST", "v1/devices/*/free_trial")) return applyTrial(r);
        if (r.is("POST", "v1/devices/*/is_available")) return availability(s.ownDevice(s.auth(r), r.wildcard));
        if (r.is("PUT", "v1/devices/*/basic") || r.is("POST", "v1/devices/*/basic")) return basic(r);
        if (r.is("POST", "*/devices/*/create_session")) return createSession(r);
        if (r.is("POST", "v1/devices/*/close_session")) return closeSession(r);
        if (r.is("GET", "v1/devices/*/check_status")) return checkStatus(s.ownDevice(s.auth(r), r.wildcard));
        if (r.is("GET", "v1/devices/*/check_exist")) return checkExist(r);
        if (r.is("GET", "v1/devices/*/playlist")) return playlist(r);
        if (r.is("POST", "v1/devices/*/create_talkback_session")) return createTalkback(r);
        if (r.is("GET", "v1/jobs/*")) return job(r);
        if (r.is("GET", "v1/devices/*")) return deviceView(s.ownDevice(s.auth(r), r.wildcard), true);
        if (r.is("DELETE", "v1/devices/*")) return delete(r);
        return null;
    }

    // ---------------------------------------------------------------- cameras

    /** The camera as the app's models read it; the parent (for a sensor) nested under "parent". */
    JsonObject deviceView(JsonObject d, boolean withParent) {
        JsonObject v = d.deepCopy();
        v.addProperty("is_available", online(d));
        v.addProperty("snaps_url", s.absolute(HubbleServer.str(d, "snaps_url")));
        v.add("device_free_trial", trialView(d));
        if (!v.has("free_trial_quota")) v.addProperty("free_trial_quota", 0);
        String parentId = HubbleServer.str(d, "parent_id");
        JsonObject parent = parentId == null ? null : s.findDevice(parentId);
        v.add("parent", withParent && parent != null ? deviceView(parent, false) : JsonNull.INSTANCE);
        return v;
    }

    /**
     * A camera is online while it is marked available and answers at its stored local address (it
     * keeps in touch with us).
     */
    private static boolean online(JsonObject d) {
        if (!d.get("is_available").getAsBoolean()) return false;
        if (!d.has("device_location") || !d.get("device_location").isJsonObject()) return true;
        JsonObject loc = d.getAsJsonObject("device_location");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HubbleServer.str(loc, "local_ip") + ":"
                    + HubbleServer.str(loc, "local_port_1") + "/?action=command&command=get_mac_address").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private JsonObject register(Req r) {
        JsonObject u = s.auth(r);
        String name = r.param("name");
        String regId = r.param("registration_id");
        if (name == null || name.trim().isEmpty()) throw new Refusal(422, "Name is required");
        if (regId == null || regId.length() < 6) throw new Refusal(422, "A registration_id of at least 6 characters is required");
        JsonObject d = s.findDevice(regId);
        if (d != null && d.get("user_id").getAsInt() != u.get("id").getAsInt()) {
            throw new Refusal(422, "This camera is registered to another account");
        }
        String parentId = r.param("parent_id");
        JsonObject parent = null;
        if (parentId != null && !parentId.isEmpty()) parent = s.ownDevice(u, parentId);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id", s.nextId());
            d.addProperty("registration_id", regId);
            d.addProperty("mac_address", regId.length() >= 12 ? regId.substring(regId.length() - 12) : regId);
            d.addProperty("user_id", u.get("id").getAsInt());
            d.addProperty("is_available", true);
            d.addProperty("snaps_url", "/snapshots/" + regId + ".jpg");
            d.addProperty("plan_id", "freemium");
            d.addProperty("free_trial_quota", parent == null ? 1 : 0);
            d.add("device_free_trial", JsonNull.INSTANCE);
            d.add("attributes", new JsonObject());
            d.add("device_settings", new JsonArray());
            d.addProperty("created_at", HubbleServer.now());
            d.addProperty("registration_at", HubbleServer.now());
            HubbleServer.setLocation(d, s.newCameraIp, s.newCameraPort);
            s.devices.add(d);
        }
        int modelId = 0;
        try {
            modelId = Integer.parseInt(r.param("device_model_id") != null ? r.param("device_model_id") : regId.substring(2, 6));
        } catch (NumberFormatException e) {
            // a model id that is not a number stays 0
        }
        d.addProperty("device_model_id", modelId);
        d.addProperty("name", name);
        d.addProperty("mode", r.param("mode"));
        d.addProperty("firmware_version", r.param("firmware_version"));
        d.addProperty("time_zone", timeZone(r.param("time_zone")));
        d.addProperty("host_ssid", r.param("host_ssid"));
        d.addProperty("host_router", r.param("host_router"));
        d.addProperty("parent_id", parent == null ? null : HubbleServer.str(parent, "registration_id"));
        d.addProperty("updated_at", HubbleServer.now());
        return deviceView(d, true);
    }

    /** "7", "7.5", "+07:00" or "-05:30" as hours. */
    private static double timeZone(String tz) {
        if (tz == null) return 0;
        try {
            return Double.parseDouble(tz);
        } catch (NumberFormatException e) {
            try {
                String[] hm = tz.replace("+", "").split(":");
                double h = Math.abs(Integer.parseInt(hm[0])) + (hm.length > 1 ? Integer.parseInt(hm[1]) / 60.0 : 0);
                return tz.startsWith("-") ? -h : h;
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    private JsonArray list(JsonObject u, String which) {
        JsonArray out = new JsonArray();
        int uid = u.get("id").getAsInt();
        for (JsonObject d : s.devices) {
            boolean in;
            if (which.equals("own")) {
                in = d.get("user_id").getAsInt() == uid;
            } else if (which.equals("public")) {
                in = d.has("is_public") && d.get("is_public").getAsBoolean();
            } else {
                in = d.has("shared_with") && d.getAsJsonArray("shared_with").contains(u.get("id"));
            }
            if (in) out.add(deviceView(d, true));
        }
        return out;
    }

    private JsonObject availability(JsonObject d) {
        JsonObject v = new JsonObject();
        boolean on = online(d);
        v.add("registration_id", d.get("registration_id"));
        v.addProperty("is_available", on);
        v.addProperty("details", on ? "online" : "offline");
        return v;
    }

    private JsonObject checkStatus(JsonObject d) {
        JsonObject v = new JsonObject();
        boolean on = online(d);
        v.add("registration_id", d.get("registration_id"));
        v.addProperty("device_status", on ? 1 : 0);
        v.addProperty("status", on ? "online" : "offline");
        return v;
    }

    private JsonObject checkExist(Req r) {
        JsonObject u = s.auth(r);
        JsonObject d = s.findDevice(r.wildcard);
        JsonObject v = new JsonObject();
        v.addProperty("registration_id", r.wildcard);
        v.addProperty("exist", d != null && d.get("user_id").getAsInt() == u.get("id").getAsInt());
        return v;
    }

    private JsonObject basic(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        String name = r.param("name");
        if (name != null) {
            if (name.trim().isEmpty()) throw new Refusal(422, "Name cannot be empty");
            d.addProperty("name", name);
        }
        for (String k : new String[] {"mode", "firmware_version", "host_ssid", "host_router"}) {
            if (r.param(k) != null) d.addProperty(k, r.param(k));
        }
        if (r.param("time_zone") != null) d.addProperty("time_zone", timeZone(r.param("time_zone")));
        d.addProperty("updated_at", HubbleServer.now());
        return deviceView(d, true);
    }

    private JsonObject delete(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        String regId = HubbleServer.str(d, "registration_id");
        s.devices.remove(d);
        s.events.removeIf(ev -> regId.equals(HubbleServer.str(ev, "device_registration_id")));
        s.sessions.values().removeIf(x -> regId.equals(HubbleServer.str(x, "registration_id")));
        JsonObject v = new JsonObject();
        v.addProperty("registration_id", regId);
        return v;
    }

    /** The status service: GET /v1/devices/status?client_id=00{id} (no api_key), online while the camera answers. */
    private JsonObject onlineStatus(Req r) {
        String client = String.valueOf(r.param("client_id"));
        JsonObject d = s.findDevice(client.startsWith("00") ? client.substring(2) : client);
        if (d == null) throw new Refusal(404, "No such device: " + client);
        return checkStatus(d);
    }

    // ---------------------------------------------------------------- settings

    private JsonObject deviceSetting(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.param("entity_code"));
        String key = r.param("key");
        String value = r.param("value");
        if (key == null || key.isEmpty() || value == null) throw new Refusal(422, "key and value are required");
        JsonObject setting = setSetting(d, key, value);
        JsonObject v = new JsonObject();
        v.add("id", setting.get("id"));
        v.add("entity_id", d.get("id"));
        v.addProperty("entity_type", r.param("entity_type") == null ? "device" : r.param("entity_type"));
        v.addProperty("key", key);
        v.addProperty("value", value);
        v.add("updated_at", setting.get("updated_at"));
        return v;
    }

    /** meapi PUT /devices/{id}/settings.json, body {api_key, settings:[{name, value}]}. */
    private JsonArray settings(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        JsonElement list = r.body.get("settings");
        if (list == null || !list.isJsonArray()) throw new Refusal(422, "settings are required");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject one = e.getAsJsonObject();
            setSetting(d, HubbleServer.str(one, "name"), HubbleServer.str(one, "value"));
        }
        return d.getAsJsonArray("device_settings").deepCopy();
    }

    /** device_settings holds {id, name, value, updated_at}; storage_mode also goes to attributes. */
    private JsonObject setSetting(JsonObject d, String name, String value) {
        if (!d.has("device_settings")) d.add("device_settings", new JsonArray());
        JsonObject setting = null;
        for (JsonElement e : d.getAsJsonArray("device_settings")) {
            if (name.equals(HubbleServer.str(e.getAsJsonObject(), "name"))) setting = e.getAsJsonObject();
        }
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("id", s.nextId());
            setting.addProperty("name", name);
            d.getAsJsonArray("device_settings").add(setting);
        }
        setting.addProperty("value", value);
        setting.addProperty("updated_at", HubbleServer.now());
        if (name.equals("storage_mode")) {
            if (!d.has("attributes") || !d.get("attributes").isJsonObject()) d.add("attributes", new JsonObject());
            d.getAsJsonObject("attributes").addProperty("storage_mode", value);
        }
        return setting;
    }

    // ---------------------------------------------------------------- events

    /** Fills what a seeded or added event leaves out: event code ("value"), storage mode, snapshot. */
    static JsonObject completeEvent(JsonObject ev, JsonObject device) {
        int id = ev.get("id").getAsInt();
        int alert = ev.get("alert").getAsInt();
        if (!ev.has("value")) {
            String mac = device == null ? "000000000000" : HubbleServer.str(device, "mac_address");
            String time = EVENT_TIME.format(Instant.parse(ev.get("time_stamp").getAsString()));
            ev.addProperty("value", mac + "_" + String.format("%02d", alert) + "_" + time);
        }
        if (!ev.has("storage_mode")) ev.addProperty("storage_mode", 0);
        if (!ev.has("alert_name")) ev.addProperty("alert_name", "");
        if (!ev.has("data")) {
            JsonObject item = new JsonObject();
            item.addProperty("image", "/snapshots/event" + id + ".jpg");
            item.addProperty("title", HubbleServer.str(ev, "alert_name"));
            item.addProperty("file", HubbleServer.str(ev, "value") + "_00001.flv");
            item.addProperty("md5_sum", md5(HubbleServer.str(item, "file")));
            JsonArray data = new JsonArray();
            data.add(item);
            ev.add("data", data);
        }
        return ev;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The events of these cameras, newest first. */
    List<JsonObject> sortedEvents(List<String> regIds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ev : s.events) {
            if (regIds.contains(HubbleServer.str(ev, "device_registration_id"))) out.add(ev);
        }
        out.sort(Comparator.comparing((JsonObject ev) -> Instant.parse(ev.get("time_stamp").getAsString()))
                .thenComparing(ev -> ev.get("id").getAsInt()).reversed());
        return out;
    }

    /** GET /v2/devices/events: the app sends page+1, so here pages count from 1. */
    private JsonObject allEvents(Req r) {
        JsonObject u = s.auth(r);
        List<String> ids = new ArrayList<>();
        for (JsonObject d : s.devices) {
            if (d.get("user_id").getAsInt() == u.get("id").getAsInt()) ids.add(HubbleServer.str(d, "registration_id"));
        }
        return page(r, sortedEvents(ids), Math.max(intParam(r, "page", 1), 1) - 1);
    }

    /** GET /v2/devices/{id}/events (and v1): the app sends its page as is, so here pages count from 0. */
    private JsonObject deviceEvents(Req r) {
        JsonObject u = s.auth(r);
        return page(r, sortedEvents(withChildren(s.ownDevice(u, r.wildcard), r)), Math.max(intParam(r, "page", 0), 0));
    }

    private List<String> withChildren(JsonObject d, Req r) {
        String regId = HubbleServer.str(d, "registration_id");
        List<String> ids = new ArrayList<>(Arrays.asList(regId));
        if ("true".equals(r.param("include_child_events"))) {
            for (JsonObject c : s.devices) {
                if (regId.equals(HubbleServer.str(c, "parent_id"))) ids.add(HubbleServer.str(c, "registration_id"));
            }
        }
        return ids;
    }

    /** Filters (event_code, alerts, before/after_start_time), then one page of size "size" (all when absent). */
    private JsonObject page(Req r, List<JsonObject> all, int pageIndex) {
        String code = r.param("event_code");
        String alerts = r.param("alerts");
        Instant before = instant(r.param("before_start_time"));
        Instant after = instant(r.param("after_start_time"));
        Set<String> alertSet = alerts == null || alerts.isEmpty() ? null : new HashSet<>(Arrays.asList(alerts.split(",")));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject ev : all) {
            Instant t = Instant.parse(ev.get("time_stamp").getAsString());
            if (code != null && !code.isEmpty() && !code.equals(HubbleServer.str(ev, "value"))) continue;
            if (alertSet != null && !alertSet.contains(ev.get("alert").getAsString())) continue;
            if (before != null && !t.isBefore(before)) continue;
            if (after != null && !t.isAfter(after)) continue;
            hits.add(ev);
        }
        int size = intParam(r, "size", 0);
        if (size <= 0) size = Math.max(hits.size(), 1);
        JsonArray events = new JsonArray();
        for (int i = pageIndex * size; i < Math.min(hits.size(), (pageIndex + 1) * size); i++) {
            events.add(s.eventView(hits.get(i)));
        }
        JsonObject v = new JsonObject();
        v.addProperty("total_events", hits.size());
        v.addProperty("total_pages", (hits.size() + size - 1) / size);
        v.add("events", events);
        return v;
    }

    /** event_ids: a comma list of ids; absent deletes all the camera's events. */
    private JsonObject deleteEvents(Req r) {
        JsonObject u = s.auth(r);
        List<String> regIds = withChildren(s.ownDevice(u, r.wildcard), r);
        String ids = r.param("event_ids");
        int deleted = 0;
        Iterator<JsonObject> it = s.events.iterator();
        if (ids == null) {
            while (it.hasNext()) {
                if (regIds.contains(HubbleServer.str(it.next(), "device_registration_id"))) {
                    it.remove();
                    deleted++;
                }
            }
        } else if (!ids.trim().isEmpty()) {
            Set<String> wanted = new HashSet<>();
            for (String id : ids.split(",")) wanted.add(id.trim());
            while (it.hasNext()) {
                JsonObject ev = it.next();
                if (regIds.contains(HubbleServer.str(ev, "device_registration_id")) && wanted.contains(ev.get("id").getAsString())) {
                    it.remove();
                    deleted++;
                }
            }
            if (deleted == 0) throw new Refusal(404, "No such events: " + ids);
        }
        JsonObject v = new JsonObject();
        v.addProperty("deleted", deleted);
        return v;
    }

    /** GET /v1/devices/{id}/playlist.json?event=E (E: the event code or id): the event's clips. */
    private JsonArray playlist(Req r) {
        JsonObject u = s.auth(r);
        JsonObject d = s.ownDevice(u, r.wildcard);
        String event = r.param("event");
        for (JsonObject ev : sortedEvents(Arrays.asList(HubbleServer.str(d, "registration_id")))) {
            if (String.valueOf(event).equals(HubbleServer.str(ev, "value")) || String.valueOf(event).equals(ev.get("id").getAsString())) {
                JsonArray out = new JsonArray();
                for (JsonElement e : s.eventView(ev).getAsJsonArray("data")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject clip = new JsonObject();
                    clip.add("image", item.get("image"));
                    clip.add("title", item.get("title"));
                    clip.add("file", item.get("file"));
                    out.add(clip);
                }
                return out;
            }
        }
        throw new Refusal(404, "No such event: " + event);
    }

    private static int intParam(Req r, String name, int dflt) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Instant instant(String text) {
        try {
            return text == null ? null : Instant.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- plans and free trials

    private JsonObject subscriptions(JsonObject u) {
        JsonArray list = new JsonArray();
        Map<String, Integer> used = new LinkedHashMap<>();
        for (JsonObject d : s.devices) {
            if (d.get("user_id").getAsInt() != u.get("id").getAsInt() || HubbleServer.str(d, "parent_id") != null) continue;
            JsonObject one = new JsonObject();
            one.add("name", d.get("name"));
            one.add("plan_id", d.get("plan_id"));
            one.add("registration_id", d.get("registration_id"));
            list.add(one);
            used.merge(String.valueOf(HubbleServer.str(d, "plan_id")), 1, Integer::sum);
        }
        JsonObject availability = new JsonObject();
        for (Map.Entry<String, Integer> tier : TIERS.entrySet()) {
            int left = activePlan(u, tier.getKey()) ? tier.getValue() - used.getOrDefault(tier.getKey(), 0) : 0;
            availability.addProperty(tier.getKey(), Math.max(left, 0));
        }
        JsonObject v = new JsonObject();
        v.add("devices", list);
        v.add("plan_device_availability", availability);
        return v;
    }

    private static boolean activePlan(JsonObject u, String planId) {
        for (JsonElement p : u.getAsJsonArray("plans")) {
            JsonObject plan = p.getAsJsonObject();
            if (planId.equals(HubbleServer.str(plan, "plan_id")) && "active".equals(HubbleServer.str(plan, "state"))) return true;
        }
        return false;
    }

    /** PUT /v1/devices/subscriptions.json?plan_id&devices_registration_id[]=..; no plan_id takes the cameras off their plan. */
    private JsonObject applyPlan(Req r) {
        JsonObject u = s.auth(r);
        String planId = r.param("plan_id");
        List<String> regIds = new ArrayList<>();
        for (String k : new String[] {"devices_registration_id[]", "devices_registration_id"}) {
            if (r.query.containsKey(k)) regIds.addAll(r.query.get(k));
        }
        List<JsonObject> cams = new ArrayList<>();
        for (String id : regIds) cams.add(s.ownDevice(u, id));
        if (planId != null && !planId.isEmpty() && !planId.equals("freemium")) {
            if (!activePlan(u, planId)) throw new Refusal(422, "You have no active plan " + planId);
            int onPlan = 0;
            for (JsonObject d : s.devices) {
                if (d.get("user_id").getAsInt() == u.get("id").getAsInt() && planId.equals(HubbleServer.str(d, "plan_id"))
                        && HubbleServer.str(d, "parent_id") == null && !cams.contains(d)) {
                    onPlan++;
                }
            }
            int limit = TIERS.getOrDefault(planId, 0);
            if (onPlan + cams.size() > limit) {
                throw new Refusal(422, "Plan " + planId + " allows " + limit + " cameras");
            }
        } else {
            planId = "freemium";
        }
        for (JsonObject d : cams) {
            d.addProperty("plan_id", planId);
            d.addProperty("plan_changed_at", HubbleServer.now());
        }
        return subscriptions(u);
    }

    /** The camera's free trial (status turned "expired" once its days are over), or JSON null. */
    JsonElement trialView(JsonObject d) {
        JsonElement t = d.get("device_free_trial");
        if (t == null || !t.isJsonObject()) return JsonNull.INSTANCE;
        JsonObject trial = t.getAsJsonObject();
        Instant end = Instant.parse(trial.get("created_at").getAsString()).plus(trial.get("trial_period_days").getAsInt(), ChronoUnit.DAYS);
        if ("active".equals(HubbleServer.str(trial, "status")) && Instant.now().isAfter(end)) {
            trial.addProperty("status", "expired");
            trial.addProperty("updated_at", end.toString());
        }
        return trial.deepCopy();
    }

    private JsonElement applyTrial(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        if (trialView(d).isJsonObject()) throw new Refusal(422, "This camera has already had its free trial");
        int quota = d.has("free_trial_quota") ? d.get("free_trial_quota").getAsInt() : 0;
        if (quota <= 0) throw new Refusal(422, "This camera has no free trial left");
        JsonObject trial = new JsonObject();
        trial.addProperty("id", s.nextId());
        trial.add("device_registration_id", d.get("registration_id"));
        trial.addProperty("plan_id", TRIAL_PLAN);
        trial.addProperty("status", "active");
        trial.addProperty("trial_period_days", TRIAL_DAYS);
        trial.addProperty("created_at", HubbleServer.now());
        trial.addProperty("updated_at", HubbleServer.now());
        d.add("device_free_trial", trial);
        d.addProperty("free_trial_quota", quota - 1);
        return trialView(d);
    }

    // ---------------------------------------------------------------- sessions

    /** create_session v1/v2/v5: one reply carrying the fields of all three response classes. */
    private JsonObject createSession(Req r) {
        if (!Arrays.asList("v1", "v2", "v5").contains(r.wildcard)) return null;
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard2);
        JsonObject loc = d.getAsJsonObject("device_location");
        String ip = HubbleServer.str(loc, "local_ip");
        String port = HubbleServer.str(loc, "local_port_1");
        String key = HubbleServer.token();
        String channel = HubbleServer.token().substring(0, 12);
        String url = "rtsp://" + ip + ":" + port + "/live/" + HubbleServer.str(d, "mac_address") + "?session_key=" + key;
        JsonObject v = new JsonObject();
        v.add("device_id", d.get("id"));
        v.add("registration_id", d.get("registration_id"));
        v.addProperty("session_key", key);
        v.addProperty("channel_id", channel);
        v.addProperty("ip_addresss", ip);
        v.addProperty("port", Integer.parseInt(port));
        v.addProperty("url", url);
        v.addProperty("model", HubbleServer.str(d, "registration_id").substring(2, 6));
        v.addProperty("mode", "rtsp");
        v.addProperty("client_type", r.param("client_type"));
        v.addProperty("talk_back_port", port);
        JsonObject output = new JsonObject();
        output.addProperty("rtmp_url", url);
        output.add("reason", JsonNull.INSTANCE);
        output.addProperty("deviceStatus", d.get("is_available").getAsBoolean() ? "online" : "offline");
        v.add("output", output);
        v.addProperty("state", "completed");
        v.addProperty("status", 200);
        String jobId = "/v1/jobs/" + s.nextId();
        v.addProperty("job_id", jobId);
        s.sessions.put(channel, v);
        s.jobs.put(jobId.substring(jobId.lastIndexOf('/') + 1), v);
        return v.deepCopy();
    }

    private JsonObject closeSession(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        String channel = r.param("channel_id");
        JsonObject session = s.sessions.get(String.valueOf(channel));
        if (session == null || !HubbleServer.str(session, "registration_id").equals(HubbleServer.str(d, "registration_id"))) {
            throw new Refusal(404, "No such session: " + channel);
        }
        s.sessions.remove(channel);
        JsonObject v = new JsonObject();
        v.add("registration_id", d.get("registration_id"));
        v.addProperty("channel_id", channel);
        return v;
    }

    /** GET {SERVER_URL}{job_id}.json: the job of a create_session, with its output. */
    private JsonObject job(Req r) {
        s.auth(r);
        JsonObject job = s.jobs.get(r.wildcard);
        if (job == null) throw new Refusal(404, "No such job: " + r.wildcard);
        JsonObject v = new JsonObject();
        v.addProperty("id", r.wildcard);
        v.add("state", job.get("state"));
        v.add("status", job.get("status"));
        v.add("output", job.get("output"));
        return v;
    }

    private JsonObject createTalkback(Req r) {
        JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
        JsonObject t = new JsonObject();
        t.add("registration_id", d.get("registration_id"));
        t.addProperty("session_key", HubbleServer.token());
        t.addProperty("stream_id", HubbleServer.token().substring(0, 8));
        s.talkbacks.put(HubbleServer.str(t, "session_key"), t);
        return t.deepCopy();
    }

    // ---------------------------------------------------------------- send_command

    /**
     * Both send_command forms (Retrofit body {command, value, setup}; meapi body {command}) go to the
     * camera as GET http://local_ip:local_port1/?action=command&command=C[&value=V][&setup=S]. The
     * camera's reply text comes back as data.device_response.body; a camera that does not answer
     * gives device_response_code 504.
     */
    Object sendCommand(Req r) {
        String regId, ip, port;
        int deviceId;
        String command = r.param("command");
        String value = r.param("value");
        String setup = r.param("setup");
        synchronized (s) {
            JsonObject d = s.ownDevice(s.auth(r), r.wildcard);
            if (command == null || command.isEmpty()) throw new Refusal(422, "command is required");
            regId = HubbleServer.str(d, "registration_id");
            deviceId = d.get("id").getAsInt();
            JsonObject loc = d.getAsJsonObject("device_location");
            ip = HubbleServer.str(loc, "local_ip");
            port = HubbleServer.str(loc, "local_port_1");
        }
        if (command.startsWith("action=command&command=")) command = command.substring("action=command&command=".length());
        Object[] reply = askCamera(ip, port, command + (value != null ? "&value=" + value : "") + (setup != null ? "&setup=" + setup : ""));
        int code = (Integer) reply[0];
        String body = (String) reply[1];
        JsonObject resp = new JsonObject();
        resp.addProperty("device_response_code", code);
        resp.addProperty("response_code", code);
        resp.addProperty("device_id", deviceId);
        resp.addProperty("registration_id", regId);
        resp.addProperty("command", command);
        resp.addProperty("body", body);
        if (code != 200) resp.addProperty("message", body == null ? "Camera did not answer" : "Camera answered " + code);
        JsonObject data = new JsonObject();
        data.add("device_response", resp);
        return data;
    }

    /**
     * GET http://ip:port/?action=command&command=C (C may carry &value=..., &setup=...): {HTTP code,
     * reply text}, or {504, null} when the camera does not answer.
     */
    static Object[] askCamera(String ip, String port, String command) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(("http://" + ip + ":" + port + "/?action=command&command="
                    + command).replace(" ", "%20")).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            c.disconnect();
            return new Object[] {code, body};
        } catch (IOException e) {
            return new Object[] {504, null};
        }
    }
}

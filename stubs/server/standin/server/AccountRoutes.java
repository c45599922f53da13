// Stand-in for the backend's account side: users and tokens, passwords, upload tokens, the terms
// of use (policies), app and push registration; also the P2P server's NAT-type table and the
// talkback relay, whose start and stop are passed on to the camera. Called by HubbleServer with
// its lock held.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import standin.server.HubbleServer.Refusal;
import standin.server.HubbleServer.Req;
import standin.server.HubbleServer.TopLevel;

class AccountRoutes {

    private final HubbleServer s;

    AccountRoutes(HubbleServer s) {
        this.s = s;
    }

    /** The reply's data (or a TopLevel), or null when the route is not an account route. */
    Object route(Req r) {
        // Users
        if (r.is("POST", "v1/users/create_token")) return login(r, "access_token");
        if (r.is("POST", "v1/users/authentication_token")) return login(r, "authentication_token");
        if (r.is("POST", "v1/users/register")) return register(r);
        if (r.is("GET", "v1/users/me")) return userView(s.auth(r));
        if (r.is("PUT", "v1/users/me")) return updateEmail(r);
        if (r.is("DELETE", "v1/users/remove_token")) return logout(r);
        if (r.is("PUT", "v1/users/me/change_password")) return changePassword(r);
        if (r.is("POST", "v1/users/forgot_password")) return known(r.param("login"), "Password reset instructions were sent");
        if (r.is("POST", "v1/users/*/reset_password")) return known(r.wildcard, "Password reset instructions were sent");
        if (r.is("POST", "v1/users/upload_token")) return uploadToken(s.auth(r), false);
        if (r.is("PUT", "v1/users/reset_upload_token")) return uploadToken(s.auth(r), true);
        if (r.is("GET", "v1/users/subscriptions")) return plans(s.auth(r));
        // Terms of use
        if (r.is("GET", "v1/policies/latest")) return policyView();
        if (r.is("POST", "v1/user_policies")) return acceptPolicy(r);
        // Apps (phones) and push
        if (r.is("POST", "v1/apps/register")) return registerApp(r);
        if (r.is("POST", "v1/apps/*/register_notifications")) return registerNotifications(r);
        // P2P server: NAT type per network operator
        if (r.is("GET", "nat_type/*")) return natType(r.wildcard);
        if (r.is("POST", "nat_type/add")) return addNatType(r);
        // Talkback relay
        if (r.is("POST", "devices/start_talk_back")) return talkback(r, true);
        if (r.is("POST", "devices/stop_talk_back")) return talkback(r, false);
        return null;
    }

    // ---------------------------------------------------------------- users

    private JsonObject login(Req r, String tokenKey) {
        String login = r.param("login");
        String password = r.param("password");
        JsonObject u = s.findUser(login);
        if (u == null || password == null || !password.equals(HubbleServer.str(u, "password"))) {
            throw new Refusal(401, "Invalid login or password");
        }
        String token = HubbleServer.str(u, "authentication_token");
        if (token == null) {
            token = HubbleServer.token();
            u.addProperty("authentication_token", token);
        }
        u.addProperty("sign_in_count", u.has("sign_in_count") ? u.get("sign_in_count").getAsInt() + 1 : 1);
        u.addProperty("last_sign_in_at", HubbleServer.now());
        JsonObject data = new JsonObject();
        data.addProperty(tokenKey, token);
        return data;
    }

    private JsonObject register(Req r) {
        String name = r.param("name");
        String email = r.param("email");
        String password = r.param("password");
        if (isEmpty(name) || isEmpty(email) || isEmpty(password)) {
            throw new Refusal(422, "Name, email and password are required");
        }
        if (!password.equals(r.param("password_confirmation"))) {
            throw new Refusal(422, "Password confirmation does not match");
        }
        if (s.findUser(name) != null || s.findUser(email) != null) {
            throw new Refusal(422, "This name or email is already taken");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", s.nextId());
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("authentication_token", HubbleServer.token());
        u.addProperty("role", "user");
        u.addProperty("created_at", HubbleServer.now());
        u.addProperty("updated_at", HubbleServer.now());
        u.add("accepted_policy", null);
        u.addProperty("sign_in_count", 0);
        u.add("plans", new JsonArray());
        s.users.add(u);
        return userView(u);
    }

    /** The user as me.json shows it (both the meapi and the Retrofit key names). */
    private JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"id", "name", "email", "authentication_token", "role", "created_at",
                "updated_at", "accepted_policy", "sign_in_count", "last_sign_in_at"}) {
            v.add(k, u.get(k));
        }
        JsonArray roles = new JsonArray();
        roles.add(HubbleServer.str(u, "role"));
        v.add("roles", roles);
        return v;
    }

    private JsonObject updateEmail(Req r) {
        JsonObject u = s.auth(r);
        String email = r.param("email");
        if (isEmpty(email)) throw new Refusal(422, "Email is required");
        JsonObject other = s.findUser(email);
        if (other != null && other != u) throw new Refusal(422, "This email is already taken");
        u.addProperty("email", email);
        u.addProperty("updated_at", HubbleServer.now());
        return userView(u);
    }

    private JsonObject logout(Req r) {
        JsonObject u = s.auth(r);
        u.add("authentication_token", null);
        return new JsonObject();
    }

    private JsonObject changePassword(Req r) {
        JsonObject u = s.auth(r);
        if (!String.valueOf(r.param("current_password")).equals(HubbleServer.str(u, "password"))) {
            throw new Refusal(422, "Current password is wrong");
        }
        String password = r.param("password");
        if (isEmpty(password) || !password.equals(r.param("password_confirmation"))) {
            throw new Refusal(422, "Password confirmation does not match");
        }
        u.addProperty("password", password);
        u.addProperty("updated_at", HubbleServer.now());
        return userView(u);
    }

    /** reset_password and forgot_password: no mail here, only the check that the user exists. */
    private JsonObject known(String login, String message) {
        JsonObject u = s.findUser(login);
        if (u == null) throw new Refusal(404, "User not found: " + login);
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        return data;
    }

    private JsonObject uploadToken(JsonObject u, boolean renew) {
        if (renew || HubbleServer.str(u, "upload_token") == null) {
            u.addProperty("upload_token", HubbleServer.token());
            u.addProperty("upload_token_expire_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        }
        JsonObject data = new JsonObject();
        data.add("upload_token", u.get("upload_token"));
        data.add("expire_at", u.get("upload_token_expire_at"));
        return data;
    }

    private JsonObject plans(JsonObject u) {
        JsonObject data = new JsonObject();
        data.add("plans", u.getAsJsonArray("plans").deepCopy());
        return data;
    }

    // ---------------------------------------------------------------- policies

    private JsonObject policyView() {
        JsonObject v = new JsonObject();
        v.add("is_active", s.policy.get("is_active"));
        v.add("policy_version", s.policy.get("policy_version"));
        v.addProperty("policy_path", s.absolute(HubbleServer.str(s.policy, "policy_path")));
        return v;
    }

    /** agreed_to comes with a decimal comma ("1,5"); the accepted version is stored as "1.5". */
    private JsonObject acceptPolicy(Req r) {
        JsonObject u = s.auth(r);
        String agreed = r.param("agreed_to");
        if (isEmpty(agreed)) throw new Refusal(422, "agreed_to is required");
        String version = agreed.replace(',', '.');
        try {
            Float.parseFloat(version);
        } catch (NumberFormatException e) {
            throw new Refusal(422, "agreed_to is not a version: " + agreed);
        }
        u.addProperty("accepted_policy", version);
        JsonObject data = new JsonObject();
        data.addProperty("name", HubbleServer.str(u, "name"));
        data.addProperty("agreed_to", agreed);
        data.addProperty("policy_version", version);
        return data;
    }

    // ---------------------------------------------------------------- apps

    private JsonObject registerApp(Req r) {
        JsonObject u = s.auth(r);
        String deviceCode = r.param("device_code");
        JsonObject app = null;
        for (JsonObject a : s.apps) {
            if (a.get("user_id").getAsInt() == u.get("id").getAsInt()
                    && deviceCode != null && deviceCode.equals(HubbleServer.str(a, "device_code"))) {
                app = a;
            }
        }
        if (app == null) {
            app = new JsonObject();
            app.addProperty("id", s.nextId());
            app.addProperty("user_id", u.get("id").getAsInt());
            app.addProperty("device_code", deviceCode);
            app.add("notification_type", null);
            app.add("registration_id", null);
            app.add("sns_endpoint", null);
            app.addProperty("created_at", HubbleServer.now());
            s.apps.add(app);
        }
        app.addProperty("name", r.param("name"));
        app.addProperty("software_version", r.param("software_version"));
        app.addProperty("updated_at", HubbleServer.now());
        return app.deepCopy();
    }

    private JsonObject registerNotifications(Req r) {
        JsonObject u = s.auth(r);
        for (JsonObject a : s.apps) {
            if (a.get("id").getAsString().equals(r.wildcard) && a.get("user_id").getAsInt() == u.get("id").getAsInt()) {
                a.addProperty("notification_type", r.param("notification_type"));
                a.addProperty("registration_id", r.param("registration_id"));
                a.addProperty("app_unique_id", r.param("app_unique_id"));
                a.addProperty("updated_at", HubbleServer.now());
                return a.deepCopy();
            }
        }
        throw new Refusal(404, "App not found: " + r.wildcard);
    }

    // ---------------------------------------------------------------- NAT-type server

    /** An unknown operator gets nat_type null and need_send_nat_info true, so the app uploads one. */
    private JsonObject natType(String code) {
        int number;
        try {
            number = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Not a network operator code: " + code);
        }
        JsonObject n = s.natTypes.get(code);
        if (n == null) {
            JsonObject v = new JsonObject();
            v.addProperty("network_op_code", number);
            v.add("network_op_name", null);
            v.add("nat_type", null);
            v.addProperty("need_send_nat_info", true);
            return v;
        }
        return n.deepCopy();
    }

    private JsonObject addNatType(Req r) {
        String code = r.param("network_op_code");
        String natType = r.param("nat_type");
        int number;
        try {
            number = Integer.parseInt(code);
        } catch (RuntimeException e) {
            throw new Refusal(422, "network_op_code must be a number");
        }
        if (isEmpty(natType)) throw new Refusal(422, "nat_type is required");
        JsonObject n = s.natTypes.get(code);
        if (n == null) {
            n = new JsonObject();
            n.addProperty("createdAt", HubbleServer.now());
            s.natTypes.put(code, n);
        }
        n.addProperty("network_op_code", number);
        n.addProperty("network_op_name", r.param("network_op_name"));
        n.addProperty("nat_type", natType);
        n.addProperty("need_send_nat_info", false);
        for (String k : new String[] {"user_name", "device_name", "app_version"}) n.addProperty(k, r.param(k));
        n.addProperty("updatedAt", HubbleServer.now());
        return n.deepCopy();
    }

    // ---------------------------------------------------------------- talkback relay

    /** Fields at the top level, as Start/StopTalkbackResponse read them. */
    private TopLevel talkback(Req r, boolean start) {
        JsonObject t = s.talkbacks.get(String.valueOf(r.param("session_key")));
        if (t == null || !String.valueOf(r.param("stream_id")).equals(HubbleServer.str(t, "stream_id"))) {
            throw new Refusal(404, "No such talkback session");
        }
        t.addProperty("talking", start);
        JsonObject loc = s.findDevice(HubbleServer.str(t, "registration_id")).getAsJsonObject("device_location");
        Object[] reply = DeviceRoutes.askCamera(HubbleServer.str(loc, "local_ip"), HubbleServer.str(loc, "local_port_1"),
                start ? "start_talk_back" : "stop_talk_back");
        JsonObject out = new JsonObject();
        out.addProperty("message", start ? "Talkback started" : "Talkback stopped");
        out.addProperty("device_response", (String) reply[1]);
        out.addProperty("device_response_code", String.valueOf(reply[0]));
        if (start) {
            out.addProperty("relay_server_ip", "127.0.0.1");
            out.addProperty("relay_server_port", s.getPort());
        } else {
            s.talkbacks.remove(HubbleServer.str(t, "session_key"));
        }
        return new TopLevel(out);
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }
}

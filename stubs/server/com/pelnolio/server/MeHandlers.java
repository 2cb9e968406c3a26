/*
 * The server stand-in's calls of the Me tab: the password change (checked against and stored in
 * the users), the app version check (against the releases in data/me.json "appVersions") and the
 * chat nicknames of IM accounts (the users' imNickname).
 */
package com.pelnolio.server;

import static com.pelnolio.server.StubServer.code;
import static com.pelnolio.server.StubServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MeHandlers {
    private MeHandlers() {
    }

    static void register(StubServer s) {
        s.handle("updateMemberPasswordService", request -> {
            JsonObject user = s.find("users", "id", string(request, "id"));
            if (user == null || !string(user, "password").equals(string(request, "oldPassword"))) {
                return code(1);
            }
            user.addProperty("password", string(request, "newPassword"));
            return code(0);
        });
        s.handle("getNewAppVersionService", request -> latestVersion(s, request));
        s.handle("easeMobImService_getUserNameByImAccount", request -> {
            JsonArray list = new JsonArray();
            for (String account : string(request, "imAccounts").split(",")) {
                JsonObject user = s.find("users", "imAccount", account);
                if (user != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("imAccount", account);
                    item.add("imNickname", user.get("imNickname"));
                    list.add(item);
                }
            }
            JsonObject reply = code(0);
            reply.add("list", list);
            return reply;
        });
    }

    /**
     * The newest release of the app newer than the version sent, forced (isForce 1) when any release
     * after the sent one is forced; code 1 when the sent version is the newest.
     */
    private static JsonObject latestVersion(StubServer s, JsonObject request) {
        String installed = string(request, "versionNo");
        JsonObject newest = null;
        boolean forced = false;
        for (JsonElement element : s.data.getAsJsonArray("appVersions")) {
            JsonObject release = element.getAsJsonObject();
            if (string(release, "appId").equals(string(request, "appId"))
                    && compare(string(release, "versionNo"), installed) > 0) {
                forced |= release.get("isForce").getAsInt() == 1;
                if (newest == null || compare(string(release, "versionNo"), string(newest, "versionNo")) > 0) {
                    newest = release;
                }
            }
        }
        if (newest == null) {
            return code(1);
        }
        JsonObject appVersion = newest.deepCopy();
        appVersion.addProperty("isForce", forced ? 1 : 0);
        JsonObject reply = code(0);
        reply.add("appVersion", appVersion);
        return reply;
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}

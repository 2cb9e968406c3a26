/*
 * Stand-in for the backend's route-planning service (routePlanningService_*): each user's route plans,
 * kept in data "plans" (seeded from data/plans.json, each record with the owner's memberId) and
 * answered from what is stored: listed newest first and paged, saved with a new routeId, updated and
 * deleted by routeId, always only among the asking user's plans.
 */
package com.pelnolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class PlanHandlers {
    private PlanHandlers() {
    }

    static void register(StubServer s) {
        s.handle("routePlanningService_getRoutePlanningInfo", request -> list(s, request));
        s.handle("routePlanningService_saveRoutePlanningInfo", request -> save(s, request));
        s.handle("routePlanningService_updateRoutePlanningInfo", request -> update(s, request));
        s.handle("routePlanningService_deleteRouteIds", request -> delete(s, request));
    }

    /** The user's plans (request "id"), in stored order. */
    private static List<JsonObject> plansOf(StubServer s, JsonObject request) {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement element : s.data.getAsJsonArray("plans")) {
            if (StubServer.string(element.getAsJsonObject(), "memberId").equals(StubServer.string(request, "id"))) {
                plans.add(element.getAsJsonObject());
            }
        }
        return plans;
    }

    /** One page (page from 1, pageSize rows) of the user's plans, newest first, each with its tracks. */
    private static JsonObject list(StubServer s, JsonObject request) {
        if (s.find("users", "id", StubServer.string(request, "id")) == null) {
            return StubServer.error("用户不存在");
        }
        List<JsonObject> plans = plansOf(s, request);
        plans.sort(Comparator.comparingLong((JsonObject plan) -> plan.get("createTime").getAsLong()).reversed());
        int page = Math.max(1, request.get("page").getAsInt());
        int pageSize = request.get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(plans.size(), page * pageSize); i++) {
            JsonObject plan = plans.get(i).deepCopy();
            plan.remove("memberId");
            plan.add("id", plan.get("routeId"));
            plan.addProperty("page", page);
            plan.addProperty("pageSize", pageSize);
            list.add(plan);
        }
        JsonObject reply = StubServer.code(0);
        reply.addProperty("total", plans.size());
        reply.add("list", list);
        return reply;
    }

    /** Stores a new plan under the next routeId; a name the user already has is refused. */
    private static JsonObject save(StubServer s, JsonObject request) {
        String name = StubServer.string(request, "routeName");
        if (name.isEmpty()) {
            return StubServer.error("航线名称为空");
        }
        int routeId = 200;
        for (JsonElement element : s.data.getAsJsonArray("plans")) {
            routeId = Math.max(routeId, element.getAsJsonObject().get("routeId").getAsInt());
            if (element.getAsJsonObject().get("memberId").getAsString().equals(StubServer.string(request, "id"))
                    && StubServer.string(element.getAsJsonObject(), "routeName").equals(name)) {
                return StubServer.error("航线名称已存在");
            }
        }
        long now = System.currentTimeMillis();
        JsonObject plan = new JsonObject();
        plan.addProperty("routeId", routeId + 1);
        plan.addProperty("memberId", request.get("id").getAsLong());
        plan.addProperty("routeName", name);
        plan.addProperty("status", 1);
        plan.addProperty("createTime", now);
        plan.addProperty("updateTime", now);
        plan.addProperty("totalDistance", request.get("totalDistance").getAsDouble());
        plan.add("tracks", request.getAsJsonArray("tracks"));
        s.data.getAsJsonArray("plans").add(plan);
        JsonObject reply = StubServer.code(0);
        reply.addProperty("routeId", routeId + 1);
        return reply;
    }

    /** Replaces the tracks and distance of the user's plan routeId. */
    private static JsonObject update(StubServer s, JsonObject request) {
        for (JsonObject plan : plansOf(s, request)) {
            if (StubServer.string(plan, "routeId").equals(StubServer.string(request, "routeId"))) {
                plan.add("tracks", request.getAsJsonArray("tracks"));
                plan.addProperty("totalDistance", request.get("totalDistance").getAsDouble());
                plan.addProperty("updateTime", System.currentTimeMillis());
                return StubServer.code(0);
            }
        }
        return StubServer.error("航线不存在");
    }

    /** Removes the user's plans whose routeId is listed; none of them found is a failure. */
    private static JsonObject delete(StubServer s, JsonObject request) {
        List<String> ids = new ArrayList<>();
        request.getAsJsonArray("routeIds").forEach(id -> ids.add(id.getAsString()));
        int deleted = 0;
        for (JsonObject plan : plansOf(s, request)) {
            if (ids.contains(StubServer.string(plan, "routeId"))) {
                s.data.getAsJsonArray("plans").remove(plan);
                deleted++;
            }
        }
        if (deleted == 0) {
            return StubServer.error("航线不存在");
        }
        JsonObject reply = StubServer.code(0);
        reply.addProperty("deleted", deleted);
        return reply;
    }
}

/*
 * Stand-in for the backend's control-panel services ("我的看席"): a member's airports and their open
 * state (vstate), a member's enterprises, each enterprise's aircraft with their state and work
 * airport, and the airport search by name. Airports are the records of data/airports.json (owner in
 * "uid"); enterprises and aircraft come from data/control.json.
 */
package com.pelnolio.server;

import static com.pelnolio.server.StubServer.code;
import static com.pelnolio.server.StubServer.error;
import static com.pelnolio.server.StubServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class ControlHandlers {
    private ControlHandlers() {
    }

    static void register(StubServer s) {
        s.handle("airportInfoService_getAirportListByMemberId",
                request -> owned(s, "airports", string(request, "uid"), "list"));
        s.handle("enterpriseService_getEnterpriseBaseByUid",
                request -> owned(s, "controlEnterprises", string(request, "uid"), "bases"));
        s.handle("airportInfoService_getAirportBaseByAirportId", request -> {
            JsonObject airport = s.find("airports", "airportId", string(request, "airportId"));
            if (airport == null) {
                return error("机场不存在");
            }
            JsonObject reply = airport.deepCopy();
            reply.addProperty("code", 0);
            return reply;
        });
        s.handle("airportInfoService_saveOrUpdateAirportBase", request -> {
            JsonObject airport = s.find("airports", "airportId", string(request, "airportId"));
            if (airport == null) {
                return error("机场不存在");
            }
            airport.addProperty("vstate", Integer.parseInt(string(request, "vstate")));
            return code(0);
        });
        s.handle("airportInfoService_getAirportListByName", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : s.data.getAsJsonArray("airports")) {
                JsonObject airport = element.getAsJsonObject();
                if (string(airport, "airportName").contains(string(request, "airportName"))) {
                    JsonObject item = new JsonObject();
                    item.add("airportId", airport.get("airportId"));
                    item.add("airportName", airport.get("airportName"));
                    list.add(item);
                }
            }
            JsonObject reply = code(0);
            reply.add("list", list);
            return reply;
        });
        s.handle("aircraftManagerService_getAircraftBaseListByIds", request -> {
            List<String> ids = Arrays.asList(string(request, "ids").split(","));
            JsonArray list = new JsonArray();
            for (JsonElement element : s.data.getAsJsonArray("controlAircraft")) {
                if (ids.contains(string(element.getAsJsonObject(), "enterpriseId"))) {
                    list.add(aircraftView(s, element.getAsJsonObject()));
                }
            }
            JsonObject reply = code(0);
            reply.add("list", list);
            return reply;
        });
        s.handle("aircraftManagerService_getAircraftBaseInfoById", request -> {
            JsonObject aircraft = s.find("controlAircraft", "aircraftId", string(request, "aircraftId"));
            if (aircraft == null) {
                return error("飞机不存在");
            }
            JsonObject reply = aircraftView(s, aircraft);
            reply.addProperty("code", 0);
            return reply;
        });
        s.handle("aircraftManagerService_updateAircraftState", request -> {
            JsonObject aircraft = s.find("controlAircraft", "aircraftId", string(request, "aircraftId"));
            int state = request.has("state") ? request.get("state").getAsInt() : 0;
            if (aircraft == null || state < 1 || state > 4) {
                return error("参数错误");
            }
            aircraft.addProperty("state", state);
            return code(0);
        });
        s.handle("aircraftManagerService_saveAircraftAirportRef", request -> {
            JsonObject aircraft = s.find("controlAircraft", "aircraftId", string(request, "aircraftId"));
            JsonObject airport = s.find("airports", "airportId", string(request, "airportId"));
            if (aircraft == null) {
                return error("飞机不存在");
            }
            if (airport == null) {
                return error("机场不存在");
            }
            aircraft.add("airportId", airport.get("airportId"));
            return code(0);
        });
    }

    /** Code 0 with the records of the named list whose "uid" is the member's, under the given key. */
    private static JsonObject owned(StubServer s, String list, String uid, String key) {
        JsonArray found = new JsonArray();
        for (JsonElement element : s.data.getAsJsonArray(list)) {
            if (string(element.getAsJsonObject(), "uid").equals(uid)) {
                found.add(element.deepCopy());
            }
        }
        JsonObject reply = code(0);
        reply.add(key, found);
        return reply;
    }

    /** An aircraft record with the names of its enterprise and of its work airport. */
    private static JsonObject aircraftView(StubServer s, JsonObject aircraft) {
        JsonObject view = aircraft.deepCopy();
        JsonObject enterprise = s.find("controlEnterprises", "enterpriseId", string(aircraft, "enterpriseId"));
        JsonObject airport = s.find("airports", "airportId", string(aircraft, "airportId"));
        view.addProperty("enterpriseName", enterprise == null ? "" : string(enterprise, "enterpriseName"));
        view.addProperty("airportName", airport == null ? "" : string(airport, "airportName"));
        return view;
    }
}

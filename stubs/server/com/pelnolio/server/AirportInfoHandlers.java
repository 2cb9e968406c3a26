/*
 * Stand-in for the backend's airport card service: answers an airport's full record (base,
 * address, info, class extension, pictures, runways, services, enterprises, transport info,
 * communication, alternates) from the basic airports in data/airports.json and their details in
 * data/airport-info.json (key "airportInfos").
 */
package com.pelnolio.server;

import com.google.gson.JsonObject;

final class AirportInfoHandlers {
    private AirportInfoHandlers() {
    }

    static void register(StubServer s) {
        s.handle("airportInfoService_getAirportAllInfoService", request -> allInfo(s, request));
    }

    /** Code 0 with the airport's record; the base fields and position come from its entry in airports. */
    private static JsonObject allInfo(StubServer s, JsonObject request) {
        String airportId = StubServer.string(request, "airportId");
        JsonObject airport = s.find("airports", "airportId", airportId);
        if (airport == null) {
            return StubServer.error("机场不存在");
        }
        JsonObject details = s.find("airportInfos", "airportId", airportId);
        JsonObject reply = details == null ? new JsonObject() : details.deepCopy();
        reply.remove("airportId");
        JsonObject base = child(reply, "airportBase");
        for (String key : new String[]{"airportId", "airportName", "airportType", "airportClass"}) {
            base.add(key, airport.get(key));
        }
        JsonObject address = child(reply, "airportBaseAddress");
        address.add("airportId", airport.get("airportId"));
        address.add("gpsLatitude", airport.get("gpsLatitude"));
        address.add("gpsLongitude", airport.get("gpsLongitude"));
        reply.addProperty("code", 0);
        return reply;
    }

    private static JsonObject child(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }
}

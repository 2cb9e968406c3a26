/*
 * Part of the backend stand-in (see StubServer): what the map asks for by area — airspaces,
 * airports, hospitals and the other aircraft in flight — answered from the stand-in's data,
 * filtered by the bounds the app sends.
 */
package com.pelnolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MapHandlers {
    static void register(StubServer s) {
        s.handle("getAirspaceInfoListByAreaService", request -> {
            JsonArray views = new JsonArray();
            for (JsonElement element : s.data.getAsJsonArray("airspaces")) {
                JsonObject space = element.getAsJsonObject();
                String[] first = space.get("shapeDataExt").getAsString().split("[,|]");
                if (inside(request, Double.parseDouble(first[1]), Double.parseDouble(first[0]))) {
                    JsonObject base = new JsonObject();
                    base.add("airspaceType", space.get("airspaceType"));
                    JsonObject shape = new JsonObject();
                    shape.add("airspaceId", space.get("airspaceId"));
                    shape.add("shapeType", space.get("shapeType"));
                    shape.add("shapeDataExt", space.get("shapeDataExt"));
                    JsonObject view = new JsonObject();
                    view.add("airspaceBase", base);
                    view.add("airspaceShapeDataExt", shape);
                    views.add(view);
                }
            }
            JsonObject reply = StubServer.code(0);
            reply.add("airspaceInfoView", views);
            return reply;
        });
        s.handle("airportInfoService_getAirportListByVisualOrArea", request -> list(within(s, "airports", request, "gpsLatitude", "gpsLongitude")));
        s.handle("hospitalService_getHospitalInfoListByArea", request -> list(within(s, "hospitals", request, "gpsLatitude", "gpsLongitude")));
        s.handle("aircraftTaskService_getAircraftTaskByArea", request -> {
            int points = request.has("pointNumber") ? request.get("pointNumber").getAsInt() : 0;
            JsonArray found = new JsonArray();
            for (JsonElement element : s.data.getAsJsonArray("flights")) {
                JsonObject flight = element.getAsJsonObject();
                JsonObject last = flight.getAsJsonObject("taskTrackLast");
                if (inside(request, last.get("cnLatitude").getAsDouble(), last.get("cnLongitude").getAsDouble())) {
                    JsonArray all = flight.getAsJsonArray("tracks");
                    JsonArray tracks = new JsonArray();
                    for (int i = Math.max(0, all.size() - points); i < all.size(); i++) {
                        tracks.add(all.get(i));
                    }
                    JsonObject item = new JsonObject();
                    item.add("taskTrackLast", last);
                    item.add("tracks", tracks);
                    found.add(item);
                }
            }
            return list(found);
        });
    }

    private static JsonObject list(JsonArray list) {
        JsonObject reply = StubServer.code(0);
        reply.add("list", list);
        return reply;
    }

    private static JsonArray within(StubServer s, String name, JsonObject request, String lat, String lng) {
        JsonArray found = new JsonArray();
        for (JsonElement element : s.data.getAsJsonArray(name)) {
            JsonObject item = element.getAsJsonObject();
            if (inside(request, item.get(lat).getAsDouble(), item.get(lng).getAsDouble())) {
                found.add(item);
            }
        }
        return found;
    }

    /** Whether the point lies in the request's extLatitudeMin..Max, extLongitudeMin..Max. */
    private static boolean inside(JsonObject request, double latitude, double longitude) {
        return latitude >= number(request, "extLatitudeMin") && latitude <= number(request, "extLatitudeMax")
                && longitude >= number(request, "extLongitudeMin") && longitude <= number(request, "extLongitudeMax");
    }

    private static double number(JsonObject request, String key) {
        return Double.parseDouble(StubServer.string(request, key));
    }
}

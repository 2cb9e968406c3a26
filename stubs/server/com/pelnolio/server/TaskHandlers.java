/*
 * Stand-in for the backend's flight-task service (aircraftTaskService_*): creating, starting,
 * ending and cancelling a task, storing the track points the app uploads, and answering the
 * history list and a task's track from what is stored. Tasks live in data "flightTasks" (seeded
 * from data/tasks.json, whose times are given relative to today), the aircraft a task can be
 * opened for in data "taskAircraft". Task state: 0 created, 1 running, 2 finished, 3 cancelled.
 */
package com.pelnolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

final class TaskHandlers {
    private TaskHandlers() {
    }

    static void register(StubServer s) {
        seedTimes(s.data.getAsJsonArray("flightTasks"));
        s.handle("aircraftTaskService_getAircraftTask", request -> getTask(s, request));
        s.handle("aircraftTaskService_beginAircraftTask", request -> change(s, request, 0, 1, "startTime"));
        s.handle("aircraftTaskService_endAircraftTask", request -> change(s, request, 1, 2, "finishTime"));
        s.handle("aircraftTaskService_cancelAircraftTask", request -> change(s, request, -1, 3, "finishTime"));
        s.handle("aircraftTaskService_saveAircraftTaskList", request -> savePoints(s, request));
        s.handle("aircraftTaskService_getAircraftTaskInfoList", request -> infoList(s, request));
        s.handle("aircraftTaskService_getAircraftTaskListByTask", request -> track(s, request));
    }

    /** Seed tasks give daysAgo, startMinute, durationSeconds and per point second: made into ms times. */
    private static void seedTimes(JsonArray tasks) {
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -task.get("daysAgo").getAsInt());
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, task.get("startMinute").getAsInt());
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long start = day.getTimeInMillis();
            task.addProperty("createTime", start);
            task.addProperty("startTime", start);
            task.addProperty("finishTime", start + task.get("durationSeconds").getAsLong() * 1000);
            for (JsonElement point : task.getAsJsonArray("points")) {
                point.getAsJsonObject().addProperty("trackTime", start + point.getAsJsonObject().get("second").getAsLong() * 1000);
            }
        }
    }

    private static JsonObject task(StubServer s, String taskId) {
        return s.find("flightTasks", "taskId", taskId);
    }

    /**
     * Code 2 when the aircraft is not registered, -1 when a task of that aircraft is still running,
     * otherwise 0 with a new task's id and the aircraft's type.
     */
    private static JsonObject getTask(StubServer s, JsonObject request) {
        String number = StubServer.string(request, "aircraftNumber");
        JsonObject aircraft = s.find("taskAircraft", "aircraftNumber", number);
        if (aircraft == null) {
            return StubServer.code(2);
        }
        int maxId = 0;
        for (JsonElement element : s.data.getAsJsonArray("flightTasks")) {
            JsonObject task = element.getAsJsonObject();
            if (StubServer.string(task, "aircraftNumber").equals(number) && task.get("state").getAsInt() == 1) {
                return StubServer.code(-1);
            }
            maxId = Math.max(maxId, task.get("taskId").getAsInt());
        }
        JsonObject task = new JsonObject();
        task.addProperty("taskId", maxId + 1);
        task.addProperty("uid", Long.parseLong(StubServer.string(request, "uid")));
        task.addProperty("aircraftNumber", number);
        task.add("aircraftType", aircraft.get("aircraftType"));
        task.addProperty("state", 0);
        task.addProperty("createTime", System.currentTimeMillis());
        task.add("points", new JsonArray());
        s.data.getAsJsonArray("flightTasks").add(task);
        JsonObject reply = StubServer.code(0);
        reply.add("taskId", task.get("taskId"));
        reply.add("aircraftType", task.get("aircraftType"));
        return reply;
    }

    /** Moves the task from state "from" (-1: created or running) to "to", stamping the time field; else code -1. */
    private static JsonObject change(StubServer s, JsonObject request, int from, int to, String timeField) {
        JsonObject task = task(s, StubServer.string(request, "taskId"));
        if (task == null) {
            return StubServer.code(-1);
        }
        int state = task.get("state").getAsInt();
        if (from >= 0 ? state != from : state > 1) {
            return StubServer.code(-1);
        }
        task.addProperty("state", to);
        task.addProperty(timeField, System.currentTimeMillis());
        return StubServer.code(0);
    }

    /** Appends the uploaded points, as sent, to the task; the app's own fixes are position type 0. */
    private static JsonObject savePoints(StubServer s, JsonObject request) {
        JsonObject task = task(s, StubServer.string(request, "taskId"));
        if (task == null || !StubServer.string(task, "aircraftNumber").equals(StubServer.string(request, "aircraftNumber"))) {
            return StubServer.error("任务不存在");
        }
        for (JsonElement element : request.getAsJsonArray("list")) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            if (!point.has("position_type")) {
                point.addProperty("position_type", 0);
            }
            task.getAsJsonArray("points").add(point);
        }
        return StubServer.code(0);
    }

    /** The user's tasks in the given state that started between the two dates (whole days), newest first. */
    private static JsonObject infoList(StubServer s, JsonObject request) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        long begin;
        long end;
        try {
            begin = format.parse(StubServer.string(request, "beginTime")).getTime();
            end = format.parse(StubServer.string(request, "endTime")).getTime() + 24 * 3600 * 1000L;
        } catch (ParseException e) {
            return StubServer.error("日期格式错误");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : s.data.getAsJsonArray("flightTasks")) {
            JsonObject task = element.getAsJsonObject();
            long start = startOf(task);
            if (StubServer.string(task, "uid").equals(StubServer.string(request, "uid"))
                    && StubServer.string(task, "state").equals(StubServer.string(request, "state"))
                    && start >= begin && start < end) {
                found.add(task);
            }
        }
        JsonObject reply = StubServer.code(0);
        if (found.isEmpty()) {
            return reply;
        }
        found.sort(Comparator.comparingLong(TaskHandlers::startOf).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject task : found) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"aircraftNumber", "createTime", "startTime", "finishTime", "taskId", "uid"}) {
                if (task.has(key)) {
                    row.add(key, task.get(key));
                }
            }
            JsonObject item = new JsonObject();
            item.add("task", row);
            list.add(item);
        }
        reply.add("list", list);
        return reply;
    }

    private static long startOf(JsonObject task) {
        return task.has("startTime") ? task.get("startTime").getAsLong() : task.get("createTime").getAsLong();
    }

    /** The stored points of the task, in time order, if the aircraft number matches. */
    private static JsonObject track(StubServer s, JsonObject request) {
        JsonObject task = task(s, StubServer.string(request, "taskId"));
        if (task == null || !StubServer.string(task, "aircraftNumber").equals(StubServer.string(request, "aircraftNumber"))) {
            return StubServer.error("任务不存在");
        }
        List<JsonObject> points = new ArrayList<>();
        task.getAsJsonArray("points").forEach(point -> points.add(point.getAsJsonObject()));
        points.sort(Comparator.comparingLong(point -> point.get("trackTime").getAsLong()));
        JsonArray list = new JsonArray();
        points.forEach(list::add);
        JsonObject reply = StubServer.code(0);
        reply.add("list", list);
        return reply;
    }
}

// Stand-in for the publisher's MTS API: events, standings and stats, computed from /standin/mts_sports.json.
package com.quavazo.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.quavazo.standin.StandinData.objects;
import static com.quavazo.standin.StandinData.slice;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sport id or gender (FilterGender's value: 1 men, 2 women, 3 both) of 0 or less matches any. Events carry
 * their period scores; their finals are the sums. Standings are counted from the finished events that are not
 * excluded from them; a game with a LeagueId counts for the league record too.
 */
final class MtsSportsData {
    private static final String ZONE = "America/New_York";
    private static final JSONObject DATA = load();

    private MtsSportsData() {}

    private static JSONObject load() {
        try (InputStream in = MtsSportsData.class.getResourceAsStream("/standin/mts_sports.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load stand-in data mts_sports", e);
        }
    }

    private static int gender(JSONObject o) {
        return (o.optBoolean("Men") ? 1 : 0) + (o.optBoolean("Women") ? 2 : 0);
    }

    private static boolean matches(JSONObject o, long sportId, long gender) {
        return (sportId <= 0 || o.optLong("SportId") == sportId) && (gender <= 0 || gender(o) == gender);
    }

    private static int sum(JSONArray scores) {
        int sum = 0;
        for (int i = 0; scores != null && i < scores.length(); i++) sum += scores.optInt(i);
        return sum;
    }

    /** The events of the sport and gender, newest first, count of them from the 1-based from. */
    static JSONArray events(long sportId, long gender, long from, long count) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : objects(DATA.optJSONArray("events"))) {
            if (!matches(e, sportId, gender)) continue;
            JSONObject event = new JSONObject(e.toString()).put("HomeFinal", sum(e.optJSONArray("HomeScores")))
                    .put("AwayFinal", sum(e.optJSONArray("AwayScores")))
                    .put("StartDate", new JSONObject().put("Date", e.getString("Date")).put("ZoneId", ZONE));
            event.remove("Date");
            out.add(event);
        }
        out.sort(Comparator.comparing((JSONObject e) -> e.optJSONObject("StartDate").optString("Date")).reversed());
        return slice(out, from, count);
    }

    /** A row per team (and sport and gender), most wins first. */
    static JSONArray standings(long sportId, long gender) throws Exception {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject e : objects(DATA.optJSONArray("events"))) {
            if (!matches(e, sportId, gender) || !e.optBoolean("Finished") || e.optBoolean("ExcludeStanding")) continue;
            int result = Integer.compare(sum(e.optJSONArray("HomeScores")), sum(e.optJSONArray("AwayScores")));
            count(rows, e, e.getLong("HomeTeamId"), result);
            count(rows, e, e.getLong("AwayTeamId"), -result);
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("Losses") - s.optInt("Wins"))
                .thenComparing(s -> s.optString("Name")));
        return new JSONArray(list);
    }

    // One result of the team: 1 a win, 0 a tie, -1 a loss.
    private static void count(Map<String, JSONObject> rows, JSONObject e, long teamId, int result) throws Exception {
        String key = teamId + "/" + e.getLong("SportId") + "/" + gender(e);
        JSONObject row = rows.get(key);
        if (row == null) {
            String name = "";
            for (JSONObject team : objects(DATA.optJSONArray("teams"))) if (team.getLong("TeamId") == teamId) name = team.getString("Name");
            row = new JSONObject().put("TeamId", teamId).put("Name", name).put("LeagueId", 0).put("SportId", e.getLong("SportId"))
                    .put("LevelId", e.optInt("LevelId", 1)).put("Men", e.optBoolean("Men")).put("Women", e.optBoolean("Women"));
            for (String field : new String[] {"Wins", "Losses", "Ties", "LeagueWins", "LeagueLosses", "LeagueTies"}) row.put(field, 0);
            rows.put(key, row);
        }
        String field = result > 0 ? "Wins" : result < 0 ? "Losses" : "Ties";
        row.put(field, row.getInt(field) + 1);
        if (e.optLong("LeagueId") > 0) row.put("LeagueId", e.getLong("LeagueId")).put("League" + field, row.getInt("League" + field) + 1);
    }

    /** The stat categories of the sport, each with the players of the gender who have any of its stats (only those). */
    static JSONArray stats(long sportId, long gender) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject category : objects(DATA.optJSONArray("statCategories"))) {
            if (category.getLong("SportId") != sportId) continue;
            JSONArray rosters = new JSONArray();
            for (JSONObject player : objects(DATA.optJSONArray("players"))) {
                if (!matches(player, sportId, gender)) continue;
                JSONObject values = new JSONObject(), all = player.getJSONObject("Stats");
                for (JSONObject stat : objects(category.getJSONArray("Stats"))) {
                    String id = String.valueOf(stat.getLong("Id"));
                    if (all.has(id)) values.put(id, all.get(id));
                }
                if (values.length() > 0) {
                    rosters.put(new JSONObject().put("FirstName", player.getString("FirstName"))
                            .put("LastName", player.getString("LastName")).put("Stats", values));
                }
            }
            out.put(new JSONObject(category.toString()).put("Rosters", rosters));
        }
        return out;
    }
}

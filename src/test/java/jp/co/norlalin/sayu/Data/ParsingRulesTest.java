/*
 * Checks how a theme record is split into per-type action lists, and how the ExtractExtension
 * readers treat values of another type, missing keys and unusable array entries.
 */
package jp.co.norlalin.sayu.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.norlalin.sayu.Category.ExtractExtension;

@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

    private static JSONObject line(String type, int role) throws Exception {
        return new JSONObject().put("type", type).put("role_id", role);
    }

    @Test
    public void timelineIsSplitByTypeWithAbsoluteIdsCountedPerType() throws Exception {
        // The timeline runs MOV, VO, MOV, VO, VO, SE and an unknown type. Ids are counted within
        // each type, so the second MOV, at timeline position 2, gets absolute_id 1, and the third
        // VO, at position 4, gets 2.
        JSONObject themeJson = new JSONObject().put("movie_roles", new JSONArray().put("scene"))
                .put("voice_roles", new JSONArray().put("Alice").put("Bob"))
                .put("timeline", new JSONArray().put(line("MOV", 0)).put(line("VO", 1)).put(line("MOV", 0))
                        .put(line("VO", 0)).put(line("VO", 5)).put(line("SE", 0)).put(line("??", 0)));
        SayuTheme theme = new SayuTheme(new JSONObject().put("theme_json", themeJson));

        assertEquals(2, theme._movie_actions.size());
        assertEquals(1, theme._movie_actions.get(1).absolute_id);
        assertEquals(3, theme._voice_actions.size());
        assertEquals(2, theme._voice_actions.get(2).absolute_id);
        // Role names come from voice_roles by role_id: 1 gives Bob, 0 gives Alice, and 5, past the
        // two roles, gives an empty name.
        assertEquals(Arrays.asList("Bob", "Alice", ""),
                Arrays.asList(theme._voice_actions.get(0).role_name, theme._voice_actions.get(1).role_name, theme._voice_actions.get(2).role_name));
        assertEquals("", theme._sound_actions.get(0).role_name);
        // The only role-1 line is the first voice action, so it heads the list built for role 1.
        assertEquals(theme._voice_actions.get(0), theme.generateVoiceActionsForRoleID(1).get(0));

        // A record without its theme_json has no roles and no timeline.
        SayuTheme bare = new SayuTheme(new JSONObject().put("theme_id", "t1"));
        assertEquals("t1", bare._theme_id);
        assertTrue(bare._voice_actions.isEmpty() && bare._movie_roles.isEmpty());
    }

    @Test
    public void extractTypeRules() throws Exception {
        JSONObject json = new JSONObject().put("long", 4294967297L).put("int", 7).put("double", 1.5)
                .put("list", new JSONArray().put("a").put("").put(3).put("b"));

        // 4294967297 is 2^32 + 1, so read as an int it keeps only the low 32 bits and gives 1. A
        // double such as 1.5 is refused, and the default -1 comes back.
        assertEquals(1, ExtractExtension.extractInt(json, "long", -1));
        assertEquals(-1, ExtractExtension.extractInt(json, "double", -1));
        assertEquals(7L, ExtractExtension.extractLong(json, "int", 0));
        assertEquals(1.5f, ExtractExtension.extractFloat(json, "double", 0), 0);
        assertEquals(0.5f, ExtractExtension.extractFloat(json, "long", 0.5f), 0);
        assertEquals("x", ExtractExtension.extractString(json, "missing", "x"));
        // The empty string and the number 3 are both dropped, and a missing key gives an empty
        // list rather than the null default.
        assertEquals(Arrays.asList("a", "b"), ExtractExtension.extractArrayWithoutNull(json, "list", null));
        assertEquals(new ArrayList<String>(), ExtractExtension.extractArrayWithoutNull(json, "missing", null));
    }
}

/*
 * Checks JsonParser's conversions from org.json values to beans. A RECOMMEND array becomes
 * RecommendBeans in array order, and one object lacking a key makes the whole result null. One
 * hero object yields a CHAMPION list whose first item is the champion and a SKILL list with one
 * bean per skill entry. Record.getDegrees is also pinned for a point in the middle of the width.
 */
package com.callatix.gtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.callatix.gtv.bean.AbilityBean;
import com.callatix.gtv.bean.ChampionBean;
import com.callatix.gtv.bean.RecommendBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserTest {
	private final JsonParser parser = JsonParser.getJsonParserInterface();

	@Test
	public void recommendArrayBecomesBeansInOrder() throws Exception {
		JSONArray array = new JSONArray("[{\"title\":\"a\",\"type\":\"1\",\"data\":\"d1\",\"img\":\"i1\",\"tag_ame\":\"v1\"},"
				+ "{\"title\":\"b\",\"type\":\"2\",\"data\":\"d2\",\"img\":\"i2\",\"tag_ame\":\"v2\"}]");
		// The two objects use the keys the parser reads, tag_ame included. The second object's
		// title and img landing at index 1 shows the order is kept.
		List<?> list = parser.ParseJsonString(JsonParser.RECOMMEND, array);
		assertEquals(2, list.size());
		assertEquals("b", ((RecommendBean) list.get(1)).getTitle());
		assertEquals("i2", ((RecommendBean) list.get(1)).getImg());
	}

	@Test
	public void recommendWithMissingKeyIsNull() throws Exception {
		// Only tag_ame is missing: the parser returns null rather than a partial list, and throws
		// nothing.
		JSONArray array = new JSONArray("[{\"title\":\"a\",\"type\":\"1\",\"data\":\"d1\",\"img\":\"i1\"}]");
		assertNull(parser.ParseJsonString(JsonParser.RECOMMEND, array));
	}

	/** Record's scores rise toward either edge: the middle of the width scores low. */
	@Test
	public void recordScoresTheMiddleLow() {
		// x = 200 is the midpoint of a width of 400, where the score is 1.
		assertEquals(1, new Record().getDegrees(200, 400));
	}

	@Test
	public void heroinfoGivesChampionAndSkills() throws Exception {
		// The keys attac and diffculty are spelled as the parser reads them; diffculty 8 comes
		// back from getDifficulty.
		JSONObject hero = new JSONObject("{\"id\":7,\"base\":{\"name\":\"n\",\"attac\":3,\"spells\":7,\"health\":4,"
				+ "\"diffculty\":8,\"dot\":\"x\",\"note\":\"y\",\"img\":\"h.png\"},\"skills\":["
				+ "{\"id\":1,\"name\":\"s1\",\"cd\":\"1\",\"range\":\"2\",\"cost\":\"3\",\"key\":\"q\",\"profile\":\"p\",\"img\":\"s.png\"},"
				+ "{\"id\":2,\"name\":\"s2\",\"cd\":\"1\",\"range\":\"2\",\"cost\":\"3\",\"key\":\"w\",\"profile\":\"p\",\"img\":\"s.png\"}]}");
		ChampionBean champion = (ChampionBean) parser.ParseJsonString(JsonParser.CHAMPION, hero).get(0);
		assertEquals("n", champion.getName());
		assertEquals(8, champion.getDifficulty());
		// The same object parsed as SKILL reads its skills array, giving one AbilityBean per entry
		// in order.
		List<?> skills = parser.ParseJsonString(JsonParser.SKILL, hero);
		assertEquals(2, skills.size());
		assertEquals("s2", ((AbilityBean) skills.get(1)).getName());
	}
}

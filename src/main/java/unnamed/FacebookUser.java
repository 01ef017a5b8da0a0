/*
 * Builds a signed-in profile from a JSON reply. The id is required, while the name and picture
 * address are optional, and any parse failure comes out as a WeiboException. The cached head
 * picture is named after the id.
 */
package unnamed;

import galmevel.weibo.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filled from the Graph API reply to "me?fields=name,picture".
 */
public final class FacebookUser extends LoginProfile {
	public String description;

	public FacebookUser() {
	}

	public FacebookUser(String response) throws WeiboException {
		parse(response);
	}

	public final void parse(String response) throws WeiboException {
		try {
			JSONObject obj = new JSONObject(response);
			uid = obj.getString("id");
			name = obj.optString("name", null);
			// A reply without picture leaves headUrl as it was. When picture is present, its
			// data.url must be there, or parsing throws.
			JSONObject picture = obj.optJSONObject("picture");
			if (picture != null)
				headUrl = picture.getJSONObject("data").getString("url");
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	public final String getHeadFileName() {
		return uid != null ? "facebook_head_" + uid + ".png" : null;
	}
}

/*
 * Parses strings of the form scheme:key=value&key=value into a scheme and a list of parameters.
 * For http and https input the scheme is taken from after the last colon, and everything before
 * that colon becomes the single url parameter. getParam returns the first matching value, or null.
 */
package unnamed;

import java.util.ArrayList;

public final class SchemeUrl {
	private ArrayList<QueryParam> params;
	String scheme;
	
	public SchemeUrl(final String url) {
		if (url != null && url.length() != 0) {
			int index = url.indexOf(':');
			int length = url.length();
			
			// Example: play:id=5&x=1 gives scheme play with params id=5 and x=1. A colon at the
			// start or end leaves params null, so getParam throws.
			if (index > 0 && index < length - 1) {
				scheme = url.substring(0, index);
				String query;
				
				if (scheme.equals("http") || scheme.equals("https")) {
					int last = url.lastIndexOf(':');
					
					if (last > 0 && last < length - 1) {
						scheme = url.substring(last + 1);
					}
					query = "url=" + url.substring(0, last);
				} else {
					query = url.substring(index + 1);
				}
				params = parseParams(query);
			}
		}
	}
	
	public final String getParam(final String keyName) {
		if (params == null) {
			throw new IllegalStateException("not constructed.");
		}
		for (QueryParam param : params) {
			if (param.key.equals(keyName)) {
				return param.value;
			}
		}
		return null;
	}
	
	static final class QueryParam {
		String key;
		String value;
		
		public QueryParam(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		public final String toString() {
			return "[key=" + key + " value=" + value + "]";
		}
	}
	
	private static ArrayList<QueryParam> parseParams(final String query) {
		ArrayList<QueryParam> results = new ArrayList<QueryParam>(5);
		
		if (query != null && query.length() != 0) {
			String[] arrays = query.split("&");
			
			for (String str : arrays) {
				final int sepIndex = str.indexOf('=');
				// Pieces with no = or a leading = are dropped; later = signs stay in the value, so
				// a=b=c yields key a and value b=c.
				if (sepIndex > 0) {
					results.add(new QueryParam(str.substring(0, sepIndex), str.substring(sepIndex + 1)));
				}
			}
		}
		
		return results;
	}
}

/*
 * Holds the headers, body text and parsed cookies of one HTTP reply, as built by
 * HTTPRequester.postRequest. The getters return the stored references without copying them.
 */
package de.norvaza.androidaffiliateoverview_light.helper;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class Response {
	private Header[] header;
	private String content;
	private List<NameValuePair> cookies;
	
	public Response(Header[] header, String content, List<NameValuePair> cookies) {
		this.header = header;
		this.content = content;
		this.cookies = cookies;
	}

	public Header[] getHeader(){
		return header;
	}
	
	public String getContent(){
		return content;
	}
	
	public List<NameValuePair> getCookies(){
		return cookies;
	}
}

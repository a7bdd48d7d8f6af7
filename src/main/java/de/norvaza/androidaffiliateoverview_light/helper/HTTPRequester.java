/*
 * Sends one form-encoded POST and packages the outcome as a Response. A fixed browser User-Agent,
 * optional extra headers and all given cookies, joined into a single Cookie header, go with the
 * request. Set-Cookie headers in the reply are cut down to name/value pairs. Each call builds a
 * new client, so no cookies carry over between calls unless the caller passes them back in. Any
 * exception, or a reply without a body, yields null.
 */
package de.norvaza.androidaffiliateoverview_light.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPRequester {
	
	public Response postRequest(String url, List<NameValuePair> values, List<NameValuePair> postHeader, List<NameValuePair> cookies) {
		try{
			HttpClient client = new DefaultHttpClient();  
			HttpPost post = new HttpPost(url);
			
			post.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3");
			
			if(postHeader != null) {
				Iterator<NameValuePair> i= postHeader.iterator();
        		while(i.hasNext()) {
        			NameValuePair s = i.next();
        			post.addHeader(s.getName(), s.getValue());
        		}
			}
					    
			if(cookies != null) {
				// Pairs a=1 and b=2 produce "a=1; b=2; ", including the trailing separator.
				String cookie = "";
        		Iterator<NameValuePair> i= cookies.iterator();
        		while(i.hasNext()) {
        			NameValuePair s = i.next();
        			cookie += s.getName() + "=" + s.getValue() + "; ";
        		}
        		post.addHeader("Cookie", cookie);
        	}
			
			// Form values are percent-encoded as UTF-8.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(values, "UTF-8");
		    post.setEntity(ent);
		    HttpResponse responsePOST = client.execute(post);	
		    
		    Header[] head = responsePOST.getAllHeaders();
		    
		    List<NameValuePair> newCookies = new ArrayList<NameValuePair>();
	    	
		    // collect name/value pairs of all Set-Cookie headers, ignoring cookie attributes
		    for(int i = 0; i < head.length; i++) {
		    	if(head[i].getName().equalsIgnoreCase("Set-Cookie")) {
		    		String headerValue = head[i].getValue();
		    		// Only the text before the first ';' is kept, which drops attributes such as
		    		// Path. For "sid=ab=c; Path=/" that leaves "sid=ab=c".
		    		int end = headerValue.indexOf(';');
		    		String tmp = end >= 0 ? headerValue.substring(0, end) : headerValue;
		    		// A limit of -1 keeps empty parts, and the loop below joins everything after
		    		// the first '=' again. So "sid=ab=c" yields value "ab=c", "x=" yields "", and
		    		// "flag" with no '=' also yields "".
		    		String[] tmpNameValue = tmp.split("=", -1);
		    		if(tmpNameValue.length == 1) {
		    			newCookies.add(new BasicNameValuePair(tmpNameValue[0], ""));
		    		} else {
		    			String value = "";
		    			for(int k = 1; k < tmpNameValue.length; k++) {
		    				if(k != 1) {
		    					value += "=";
		    				}
		    				value += tmpNameValue[k];
		    			}
		    			newCookies.add(new BasicNameValuePair(tmpNameValue[0], value));
		    		}
		    	}
		    }
		    
		    HttpEntity resEntity = responsePOST.getEntity();
			// The body is read fully into a string before the Response is built.
			if(resEntity != null) {
				String ret = EntityUtils.toString(resEntity);
				return new Response(responsePOST.getAllHeaders(), ret, newCookies); 				
			}
		} catch(Exception e) {
			// Errors are only printed, and the caller sees null.
			e.printStackTrace();
		} 
		return null;				
	}
}

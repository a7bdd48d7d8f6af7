/*
 * Downloads the earnings rows of one account and stores them. loadData posts the login form,
 * reuses that answer's cookies to post for the report, parses the semicolon-separated report into
 * AffiliateData, and then updates or inserts each row by account name, channel and date. Expected
 * failures come back as status codes rather than exceptions. The server base address comes from
 * the adsense_server preference, with DEFAULT_SERVER when that is unset.
 */
package de.norvaza.androidaffiliateoverview_light.datacatcher;

import android.content.Context;
import android.preference.PreferenceManager;

import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.db.DataBaseFactory;
import de.norvaza.androidaffiliateoverview_light.helper.HTTPRequester;
import de.norvaza.androidaffiliateoverview_light.helper.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in to the AdSense web service, fetches the report and stores its rows under the account name.
 */
public class GoogleAdsense {
	
	private static final String DEFAULT_SERVER = "https://www.google.com/adsense";
	
	// loadData's results: -1 loaded and stored, 1 login problem, 4 processing problem, 0 no answer.
	private static final int LOADED = -1;
	private static final int NO_ANSWER = 0;
	public static final int PROBLEM_LOGIN = 1;
	public static final int PROBLEM_PROCESS = 4;
	
	private Context context;
	/**
	 * Stored with every row instead of the username; together with channel and date it is the key
	 * that finds a row again.
	 */
	private String accountname;
	private String username;
	private String password;
	
	public GoogleAdsense(Context context, String accountname, String username, String password) {
		this.context = context;
		this.accountname = accountname;
		this.username = username;
		this.password = password;
	}
	
	public int loadData() {
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString("adsense_server", DEFAULT_SERVER);
		HTTPRequester requester = new HTTPRequester();
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("username", username));
		values.add(new BasicNameValuePair("password", password));
		// A null answer, as from a stopped server in RefreshTest, gives NO_ANSWER and stores
		// nothing.
		Response login = requester.postRequest(server + "/login", values, null, null);
		if (login == null)
			return NO_ANSWER;
		// Only a right login gets a session cookie.
		if (login.getCookies().isEmpty())
			return PROBLEM_LOGIN;
		
		// An empty form; the login's cookies carry the session.
		Response report = requester.postRequest(server + "/report", new ArrayList<NameValuePair>(), null, login.getCookies());
		if (report == null)
			return NO_ANSWER;
		
		// One row a line after the header: yyyy-MM-dd;channel;pageimpressions;clicks;earnings.
		// Every row is read before the first is stored, so a bad row stores nothing.
		List<AffiliateData> rows = new ArrayList<AffiliateData>();
		// Splits on both LF and CRLF; split drops trailing empty strings, and the loop starts at 1
		// to skip the header line.
		String[] lines = report.getContent().split("\r?\n");
		try {
			for (int i=1;i<lines.length;i++) {
				// Blank lines inside the report are skipped instead of failing the parse.
				if (lines[i].trim().length() == 0)
					continue;
				String[] fields = lines[i].split(";");
				// Field 0 is the date and field 1 the channel, but the constructor takes the
				// channel first. Given ";web;1000;10;1.50", the row gets 1000 impressions, 10
				// clicks and 1.5 earnings; earnings need a dot as the decimal point.
				rows.add(new AffiliateData(accountname, fields[1], fields[0], Integer.parseInt(fields[2]),
						Integer.parseInt(fields[3]), Double.parseDouble(fields[4])));
			}
		} catch (RuntimeException e) {
			// Too few fields (ArrayIndexOutOfBoundsException) or a non-numeric field
			// (NumberFormatException) lands here; nothing has been stored yet.
			return PROBLEM_PROCESS;
		}
		
		DataBaseFactory dbf = new DataBaseFactory(context);
		for (AffiliateData row : rows) {
			// An existing account, channel and date is updated rather than inserted, so loading
			// the same day again replaces its figures; RefreshTest still finds 4 rows after two
			// refreshes.
			if (dbf.existsAffiliateData(row.getAccountname(), row.getChannel(), row.getEarningdate())) {
				dbf.updateAffiliateData(row.getAccountname(), row.getChannel(), row.getEarningdate(),
						row.getPageimpressions(), row.getClicks(), row.getEcpm(), row.getCtr(), row.getEarnings());
			} else {
				dbf.insertAffiliateData(row.getAccountname(), row.getChannel(), row.getEarningdate(),
						row.getPageimpressions(), row.getClicks(), row.getEcpm(), row.getCtr(), row.getEarnings());
			}
		}
		dbf.close();
		return LOADED;
	}
}

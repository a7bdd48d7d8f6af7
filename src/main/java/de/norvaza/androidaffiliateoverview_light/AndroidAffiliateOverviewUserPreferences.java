/*
 * Builds a preference screen whose "accounts" category, loaded from XML, gets a nested screen for
 * account 1 with an editable title, username and masked password. The activity registers itself as
 * a shared-preference listener in onCreate and unregisters in onDestroy. When the account title
 * changes, it renames stored rows from the old title to the new one through DataBaseFactory and
 * then resets and re-fetches DataFactory's affiliate data. A menu item titled "Account hinzufügen"
 * appends a further account screen.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import de.norvaza.androidaffiliateoverview_light.db.DataBaseFactory;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.util.HashMap;

public class AndroidAffiliateOverviewUserPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener { 
	/**
	 * Maps a preference key to its last known value. Only "account_1_title" is kept, seeded in
	 * onCreate, so the first rename knows the name to replace.
	 */
	private HashMap<String,String> oldValues;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  oldValues = new HashMap<String,String>();
	  
	  addPreferencesFromResource(R.xml.user_preferences);
	  
	  PreferenceCategory accounts = (PreferenceCategory) getPreferenceManager().findPreference("accounts");
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	  
	  PreferenceScreen account = getPreferenceManager().createPreferenceScreen(accounts.getContext());
	  // Uses the same "Account 1" default as the refresh in the tab host, so both show one name
	  // before a title is saved.
	  account.setTitle(prefs.getString("account_1_title","Account 1"));
	  oldValues.put("account_1_title",prefs.getString("account_1_title","Account 1"));
	  account.setSummary("Google Adsense");
	  
	
	  EditTextPreference editTextPref = new EditTextPreference(this);
	  editTextPref.setDialogTitle(R.string.accountname);
	  editTextPref.setKey("account_1_title");
	  editTextPref.setTitle(R.string.accountname);
	  editTextPref.setSummary(R.string.accountname);
	  
	  account.addPreference(editTextPref);
	  
	  EditTextPreference editTextPref1 = new EditTextPreference(this);
	  editTextPref1.setDialogTitle(R.string.username);
	  editTextPref1.setKey("account_1_username");
	  editTextPref1.setTitle(R.string.username);
	  // An empty summary keeps the saved username off the list row.
	  editTextPref1.setSummary("");
	
	  
	  account.addPreference(editTextPref1);
	
	  EditTextPreference editTextPref2 = new EditTextPreference(this);
	  editTextPref2.setKey("account_1_password");
	  editTextPref2.setTitle(R.string.password);
	  editTextPref2.setSummary("");
	  
	  // The transformation only masks the text typed into the edit dialog.
	  EditText passwordEditText = editTextPref2.getEditText();
	  PasswordTransformationMethod transMethod = new PasswordTransformationMethod();
	  passwordEditText.setTransformationMethod(transMethod);
	  
	  account.addPreference(editTextPref2);
	
	  accounts.addPreference(account);
	  
	  getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this);
	}

	@Override
	protected void onDestroy() {
	  getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	  super.onDestroy();
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to the username and password keys fall through and trigger nothing here.
		if (key.equalsIgnoreCase("account_1_title")) {
			// If the key was removed, newValue is null and is passed to the rename and stored in
			// oldValues as null.
			String newValue = sharedPreferences.getString(key, null);
			String oldValue = oldValues.get(key);
			
			DataBaseFactory dbf = new DataBaseFactory(this);
			// The old title comes from oldValues rather than sharedPreferences, because by this
			// callback the preference already holds the new value.
			dbf.updateAccountName(oldValue, newValue);
			dbf.close();
			
		    // Updating the map after the rename lets a second rename in the same session start
		    // from this new title.
		    oldValues.put(key,newValue);
		    
			// These calls come after dbf.close(), once the rename has been applied.
			DataFactory.resetAffiliateData();
			DataFactory.getAffiliateData();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // The item is matched by its displayed title text rather than its id, so the text here must
	  // equal the menu title exactly.
	  if (item.getTitle().equals("Account hinzufügen")){
		  PreferenceCategory accounts = (PreferenceCategory) getPreferenceManager().findPreference("accounts");
		  
		  PreferenceScreen account = getPreferenceManager().createPreferenceScreen(accounts.getContext());
		  account.setTitle("Account 3");
		  account.setSummary("Amazon Partnernet");
		  
		  EditTextPreference editTextPref = new EditTextPreference(this);
		  editTextPref.setDialogTitle("Accountname");
		  editTextPref.setKey("account_1_title");
		  editTextPref.setTitle("Accountname");
		  editTextPref.setSummary("Name des Accounts");
		  
		  account.addPreference(editTextPref);
		  
		  ListPreference lp = new ListPreference(this);
		  
		  lp.setEntries(R.array.affiliateAccountTypeText);
		  lp.setEntryValues(R.array.affiliateAccountTypeValue);
		  lp.setTitle("Accounttyp");
		  
		  account.addPreference(lp);
		  
		  EditTextPreference editTextPref1 = new EditTextPreference(this);
		  editTextPref1.setDialogTitle("Benutzername");
		  editTextPref1.setKey("account_1_title");
		  editTextPref1.setTitle("Benutzername");
		  editTextPref1.setSummary("");
		
		  
		  account.addPreference(editTextPref1);
		
		  EditTextPreference editTextPref2 = new EditTextPreference(this);
		  editTextPref2.setDialogTitle("Passwort");
		  editTextPref2.setKey("account_1_title");
		  editTextPref2.setTitle("Passwort");
		  editTextPref2.setSummary("");
		  
		  account.addPreference(editTextPref2);
		
		  accounts.addPreference(account);
	  }
	  
	  // super's result is returned even after the account screen was added.
	  return super.onOptionsItemSelected(item);  
	}
}

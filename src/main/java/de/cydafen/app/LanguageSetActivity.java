/*
 * Applies the stored language as the default locale and resource configuration, clears the
 * AppModel state, then starts MainActivity and finishes itself. A value such as "de_DE" is split
 * on "_" into language "de" and country "de". Java's Locale uppercases the country, giving de_DE.
 */
package de.cydafen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;

import java.util.Locale;

public class LanguageSetActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Ln.d("language " + AppModel.instance.getLanguage());
		String iso = AppModel.instance.getLanguage();
		if (iso != null && iso.length() > 0) {
			String[] ll = iso.split("_");
			final Locale locale = new Locale(ll[0], ll[1].toLowerCase());
			Ln.d("setting locale to country: " + locale.getCountry() + " language: " + locale.getLanguage());
			Locale.setDefault(locale);
			final Configuration config = getResources().getConfiguration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		// Clearing happens after the locale is set, so whatever AppModel reloads can use the new
		// language.
		AppModel.instance.clear();
		setContentView(R.layout.activity_start);
		final Intent i = new Intent(LanguageSetActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}
}

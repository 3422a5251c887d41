/*
 * Lets the user pick a country and then one of that country's languages, and hands the choice on
 * to LanguageSetActivity. Countries come from AppModel.instance.countries. Each country selection
 * rebuilds the language spinner from that country's languages through updateLanguages, which also
 * stores the country in cm. On start, the country that AppModel reports as current is preselected.
 * The confirm button only acts once cm and a language are both set. It stores the language's iso
 * value, starts LanguageSetActivity and finishes.
 */
package de.cydafen.app;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.mobile.Config;

import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CountryModel;
import de.cydafen.app.model.LanguageModel;

public class LanguageChooserActivity extends FragmentActivity
{
	private Spinner languageSpinner;
	private Spinner countrySpinner;
	/**
	 * The country whose languages fill the language spinner. It stays null until updateLanguages
	 * first runs, and the confirm button checks it.
	 */
	private CountryModel cm;
	private ArrayAdapter<CountryModel> countryAdapter;

	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.language_settings);
		Track.state("0_1_Initial_language_n_country_settings").track();

		countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		// The adapter is backed by the shared country list. Both view overrides replace the
		// default toString() text with getName() for the row at that position.
		countryAdapter = new ArrayAdapter<CountryModel>(this, android.R.layout.simple_spinner_item, AppModel.instance.countries)
		{
			@Override
			public TextView getView(final int position, final View convertView, final ViewGroup parent)
			{
				final TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(AppModel.instance.countries.get(position).getName());
				return v;
			}

			@Override
			public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
			{
				final TextView v = (TextView) super.getDropDownView(position, convertView, parent);
				v.setText(AppModel.instance.countries.get(position).getName());
				return v;
			}
		};
		// Every country selection rebuilds the language list, so the language choice always
		// belongs to the selected country.
		countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				updateLanguages();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent)
			{

			}
		});
		countrySpinner.setAdapter(countryAdapter);

		languageSpinner = (Spinner) findViewById(R.id.languageSpinner);

		findViewById(R.id.dealerButton).setVisibility(View.GONE);
		findViewById(R.id.allSetButton).setOnClickListener(v -> {
			// Taps are ignored until a country has been processed and the language spinner has a
			// selected item.
			if (cm != null) {
				final LanguageModel m = (LanguageModel) languageSpinner.getSelectedItem();
				if (m != null) {
					Ln.d("changing language to " + m.iso);

					Track.action("countryselected")
							.add("country", ((CountryModel) countrySpinner.getSelectedItem()).code.toUpperCase())
							.add("language", m.code)
							.track();

					// Only the iso value is stored here. LanguageSetActivity reads it back and
					// applies it as the locale.
					AppModel.instance.setLanguage(m.iso);

					Ln.d("language changed, just need to restart now as for pulling in language specific data...");
					final Intent i = new Intent(LanguageChooserActivity.this, LanguageSetActivity.class);
					startActivity(i);
					// Finishing keeps the chooser off the back stack once the language is set.
					finish();
				}
			}
		});

		final String country = AppModel.instance.getCountry();


		Ln.d("current locale country " + country);

		// Preselects the stored country by matching codes case-insensitively, so a stored "de"
		// matches a code "DE". The index counts positions in the same list that backs the adapter.
		int ii = 0;
		for (final CountryModel c : AppModel.instance.countries) {
			Ln.d("checking " + c.code + " " + ii);
			if (c.code.equalsIgnoreCase(country)) {
				countrySpinner.setSelection(ii);
				// updateLanguages is called directly so the language spinner is filled right away.
				// The return then skips the fallback call below.
				updateLanguages();
				return;
			}
			ii++;
		}
		// Reached only when no code matches. The spinner keeps its default selection, and
		// updateLanguages reads whatever item that is.
		updateLanguages();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		Config.collectLifecycleData(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}

	private void updateLanguages()
	{
		// This expects the country list to be non-empty, because cm.code is read right after.
		cm = (CountryModel) countrySpinner.getSelectedItem();
		Ln.d("country selected: " + cm.code);

		// A new adapter is built on every call, so the language spinner falls back to its first
		// entry for the new country.
		final ArrayAdapter<LanguageModel> adapter = new ArrayAdapter<LanguageModel>(this, android.R.layout.simple_spinner_item, cm.languages)
		{
			@Override
			public TextView getView(final int position, final View convertView, final ViewGroup parent)
			{
				final TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(cm.languages.get(position).getName());
				return v;
			}

			@Override
			public View getDropDownView(final int position, final View convertView, final ViewGroup parent)
			{
				final TextView v = (TextView) super.getDropDownView(position, convertView, parent);
				v.setText(cm.languages.get(position).getName());
				return v;
			}
		};
		languageSpinner.setAdapter(adapter);
	}
}

/*
 * Lets the user pick a country and one of its languages, then saves that language and asks the app
 * to restart. `init` fills the country spinner from `AppModel.instance.countries`, and every
 * country change rebuilds the language spinner through `updateLanguages`. `updateLanguages` also
 * stores the chosen country in `cm`, which the "all set" handler reads. At startup the spinners
 * are preset to the country and language that match the current language.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CountryModel;
import de.cydafen.app.model.LanguageModel;

public class LanguageOverlay extends AOverlay {

	private Spinner languageSpinner,
					countrySpinner;
	/**
	 * Country currently shown in the country spinner, set only by `updateLanguages`; the "all set"
	 * button does nothing while it is null.
	 */
	private CountryModel cm;
	private ArrayAdapter<CountryModel> countryAdapter;

	public LanguageOverlay(Context context) {
		super(context);
	}

	public LanguageOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LanguageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(LayoutInflater inflater) {
		Track.state("1_2_Change_language_n_country").track();
		inflater.inflate(R.layout.language_settings, content);
		countrySpinner = findViewById(R.id.countrySpinner);
		// Each row shows `getName()` of the country at the same position, not the adapter's
		// default `toString()` text.
		countryAdapter = new ArrayAdapter<CountryModel>(getContext(), android.R.layout.simple_spinner_item, AppModel.instance.countries) {
			@Override
			public TextView getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(AppModel.instance.countries.get(position).getName());
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getDropDownView(position, convertView, parent);
				v.setText(AppModel.instance.countries.get(position).getName());
				return v;
			}
		};
		// Every country change reloads the language list, so the language spinner never offers
		// languages of another country.
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateLanguages();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		countrySpinner.setAdapter(countryAdapter);
		languageSpinner = findViewById(R.id.languageSpinner);
		// Hidden for users who are already dealers, shown to everyone else.
		findViewById(R.id.dealerButton).setVisibility(AppModel.instance.isDealer() ? View.GONE : View.VISIBLE);
		findViewById(R.id.dealerButton).setOnClickListener(view -> {
			AppModel.instance.overlay.set(AppModel.Overlay.DEALER_ACTIVATION);
		});
		findViewById(R.id.allSetButton).setOnClickListener(view -> {
			if (cm == null) return;
			// Can be null when the chosen country has no languages; the handler then does nothing.
			LanguageModel m = (LanguageModel) languageSpinner.getSelectedItem();
			if (m == null) return;

			Ln.d("changing language to " + m.iso);
			// The country code is sent in upper case, and the language code as it is stored.
			Track.action("countryselected")
			.add("country", ((CountryModel) countrySpinner.getSelectedItem()).code.toUpperCase())
			.add("language", m.code)
			.track();
			AppModel.instance.setLanguage(m.iso);
			// The shown-onboarding flag is cleared together with the language change.
			AppModel.instance.setShownOnboarding(false);
			AppModel.instance.overlay.set(null);
			AppModel.instance.downloadStarted = false;
			// The model is cleared before the restart signal is sent, so the restart finds no
			// state left from the old language.
			AppModel.instance.clear();
			Ln.d("language changed, just need to restart now as for pulling in language specific data...");
			AppModel.instance.restart.onNext(null);
		});

		// Finds the first country that lists the current language, comparing ISO codes without
		// regard to case. For example, with countries [A: en, fr] and [B: de] and language "DE",
		// the match is country 1, language 0. `updateLanguages` is called directly so the language
		// adapter is in place before its selection is set.
		final String language = AppModel.instance.getLanguage();
		int countryIndex = 0;
		for (CountryModel c : AppModel.instance.countries) {
			int languageIndex = 0;
			for (LanguageModel m : c.languages) {
				if (m.iso.equalsIgnoreCase(language)) {
					countrySpinner.setSelection(countryIndex);
					updateLanguages();
					languageSpinner.setSelection(languageIndex);
					return;
				}
				languageIndex++;
			}
			countryIndex++;
		}

		// With no match the country spinner keeps its first entry, and that country's languages
		// are loaded.
		updateLanguages();
	}

	private void updateLanguages() {
		cm = (CountryModel) countrySpinner.getSelectedItem();
		Ln.d("country selected: " + cm.code);
		// Labels are read from `cm.languages` at display time, so they follow whatever `cm` holds
		// then.
		ArrayAdapter<LanguageModel> adapter = new ArrayAdapter<LanguageModel>(getContext(), android.R.layout.simple_spinner_item, cm.languages) {
			@Override
			public TextView getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(cm.languages.get(position).getName());
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getDropDownView(position, convertView, parent);
				v.setText(cm.languages.get(position).getName());
				return v;
			}
		};
		languageSpinner.setAdapter(adapter);
	}

	@Override
	public boolean back() {
		return false;
	}
}

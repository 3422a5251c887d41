/*
 * Country with a code, a display name and its languages. createSimple builds one with a single
 * LanguageModel whose iso joins the language code and the upper-cased country code with an
 * underscore, e.g. "sv" and "se" give "sv_SE". The language code is also kept in the private lang
 * field.
 */
package de.cydafen.app.model;

import java.util.ArrayList;
import java.util.List;

public class CountryModel {

    public String code;
    public String name;
    public List<LanguageModel> languages = new ArrayList<>();
    private String lang;


    public static CountryModel createSimple(String countryCode, String languageCode, String countryName, String languageName){
        CountryModel cm = new CountryModel();
        cm.code = countryCode;
        cm.lang = languageCode;
        cm.name = countryName;

        LanguageModel lm = new LanguageModel();
        lm.code = languageCode;
        lm.name = languageName;
        lm.country = countryCode;
        lm.iso = languageCode + "_" + countryCode.toUpperCase();

        cm.languages.add(lm);
        return cm;
    }

    public String getName(){
       return  name;
    }

}

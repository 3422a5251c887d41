/*
 * Language entry whose iso is set by CountryModel.createSimple from code and country.
 */
package de.cydafen.app.model;

public class LanguageModel {

    public String name;
    public String iso;
    public String code;
    public String country;

    public String getName(){
        return this.name;
    }

}

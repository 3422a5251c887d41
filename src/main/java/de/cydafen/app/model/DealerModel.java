/*
 * Dealer record filled from a DOM element of a dealer search response. updateFrom copies each
 * field from the direct child whose tag matches, and reads the coordinates from the children of a
 * mapcoordinate child. marker and num are not set by updateFrom.
 */
package de.cydafen.app.model;

import com.google.android.gms.maps.model.Marker;

import de.belvivel.log.Ln;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DealerModel {
    public String id;
    public String installationCodeKvps;
    public String preferedZipCodePartner;
    public String name;
    public String description;
    public String street;
    public String streetSupplementary;
    public String city;
    public String zipCode;
    public String distance;
    public String phone1, phone2;
    public String fax1, fax2;
    public String email;
    public String regionText;
    public String workshop;
    public double latitude;
    public double longitude;

    public Marker marker;

    public int num;



    /**
     * A string field becomes null when its tag is absent, and each absence is logged. The method
     * returns true whatever it finds.
     */
    public boolean updateFrom(Element o) {
        this.id = get(o, "partner_id",null);
        this.installationCodeKvps = get(o, "installation_code_kvps",null);
        this.preferedZipCodePartner = get(o, "prefered_zip_code_partner",null);
        this.name = get(o, "name",null);
        this.description = get(o, "description",null);
        this.street = get(o, "street",null);
        this.streetSupplementary = get(o, "street_supplementary",null);
        this.city = get(o, "city",null);
        this.zipCode = get(o, "zip_code",null);
        this.distance = get(o, "distance",null);
        this.phone1 = get(o, "phone1",null);
        this.phone2 = get(o, "phone2",null);
        this.fax1 = get(o, "fax1",null);
        this.fax2 = get(o, "fax2",null);
        this.email = get(o, "email",null);
        this.regionText = get(o, "region_text",null);
        this.workshop = get(o,"workshop",null);

        // Coordinates default to "0", so a dealer without a mapcoordinate element lands at 0,0.
        // Empty or non-numeric text makes Double.valueOf throw NumberFormatException out of
        // updateFrom.
        latitude = Double.valueOf(get(o,"mapcoordinate","latitude","0"));
        longitude = Double.valueOf(get(o,"mapcoordinate","longitude","0"));

        return true;
    }

    /**
     * Looks only at direct children, matching the tag name case-insensitively; other nodes (for
     * example whitespace text) never match.
     */
    private static String get(Element o, String tag, String defaultValue) {
        // The first matching child wins; any exception thrown during the walk is logged and falls
        // through to the default.
        try{
            NodeList childs = o.getChildNodes();
            for (int ii = 0;ii<childs.getLength();ii++){
                Node e = childs.item(ii);
                if (e.getNodeName().equalsIgnoreCase(tag)){
                    // getTextContent returns the concatenated text of the child and all its
                    // descendants.
                    return e.getTextContent();
                }
            }
        } catch (Exception e){
            Ln.e(e.getMessage());
        }
        Ln.e("tag " + tag + " not found");
        return defaultValue;
    }
    /**
     * Two-level lookup: finds the first direct child named tag and returns that child's tag2
     * child, e.g. mapcoordinate then latitude. When only tag2 is missing, the inner call logs tag2
     * and supplies the default.
     */
    private static String get(Element o, String tag, String tag2, String defaultValue) {
        try{
            NodeList childs = o.getChildNodes();
            for (int ii = 0;ii<childs.getLength();ii++){
                Node e = childs.item(ii);
                if (e.getNodeName().equalsIgnoreCase(tag)){
                    return get((Element) e, tag2, defaultValue);
                }
            }
        } catch (Exception e){
            Ln.e(e.getMessage());
        }
        Ln.e("tag " + tag + " not found");
        return defaultValue;
    }
}

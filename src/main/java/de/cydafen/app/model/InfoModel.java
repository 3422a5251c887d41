/*
 * Info content with a headline, a subline, more-info text and a list of lines; each Line pairs an
 * int headline with a description string.
 */
package de.cydafen.app.model;

import java.util.ArrayList;
import java.util.List;

public class InfoModel {
    public String headline;
    public String subline;
    public String moreinfo;

    public List<Line> lines = new ArrayList<>();

    public static class Line {
        public int headline;
        public String description;

        public Line (int headline, String description){
            this.headline = headline;
            this.description = description;
        }
    }
}

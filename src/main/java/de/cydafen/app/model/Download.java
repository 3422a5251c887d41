/*
 * Stored record of one download: source URL, target and unzip paths, state, progress and a
 * timestamp, kept as JSON. Equality, hashing and ordering all use downloadId alone, so a set holds
 * one entry per id and sorting orders by id text.
 */
package de.cydafen.app.model;

import de.belvivel.kvdbmodel.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public class Download implements IJson, Comparable<Download> {

    public String downloadId;
    public String downloadUrl;
    public String downloadTo;
    public String unzipTo;
    /**
     * progress is not written by toJSON, so a reloaded download starts again at 0.
     */
    public DownloadState state = DownloadState.INIT;
    public float progress = 0;
    public int dataid;

    public long updatedAt;

    @Override
    public boolean updateFrom(JSONObject o) throws JSONException {

        downloadId   = o.getString("downloadId");
        downloadUrl  = o.getString("downloadUrl");
        downloadTo   = o.getString("downloadTo");
        unzipTo      = o.getString("unzipTo");
        // updatedAt and dataid are optional on read and default to 0. The other keys are required,
        // and a state name that matches no DownloadState constant makes valueOf throw
        // IllegalArgumentException.
        updatedAt    = o.optLong("updatedAt", 0);
        state        = DownloadState.valueOf(o.getString("state"));
        if (o.has("dataid")){
            dataid = o.getInt("dataid");
        }

        return true;
    }

    @Override
    public boolean toJSON(JSONObject o) throws JSONException {

        o.put("downloadId",  downloadId);
        o.put("downloadUrl", downloadUrl);
        o.put("downloadTo",  downloadTo);
        o.put("unzipTo",     unzipTo);
        o.put("state",       state.name());
        o.put("dataid",    dataid);
        o.put("updatedAt",    updatedAt);

        return true;
    }
    @Override
    public boolean equals(Object o) {
        return downloadId.equals(((Download)o).downloadId);
    }

    @Override
    public int hashCode() {
        return downloadId.hashCode();
    }

    @Override
    public int compareTo(Download download) {
        return downloadId.compareTo(download.downloadId);
    }
}

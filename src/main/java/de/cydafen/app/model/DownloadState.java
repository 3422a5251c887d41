/*
 * Stages of a download, stored by name in Download's JSON.
 */
package de.cydafen.app.model;

public enum DownloadState {
    INIT,
    DOWNLOADING,
    DOWNLOADED,
    UNZIPPING,
    UNZIPPED,
}

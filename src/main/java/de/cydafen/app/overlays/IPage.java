/*
 * Lifecycle callbacks for a page, with no transition or back handling.
 */
package de.cydafen.app.overlays;

import android.os.Bundle;

public interface IPage {
	void onCreate(Bundle args);
	void onLowMemory();
	void onSaveInstanceState(Bundle args);
	void onPause();
	void onResume();
	void onDestroy();
}

/*
 * Contract for an overlay: lifecycle callbacks, in and out transitions, and a back hook returning
 * a boolean.
 */
package de.cydafen.app.overlays;

import android.os.Bundle;

public interface IOverlay {
	void onCreate(Bundle args);
	void onLowMemory();
	void onSaveInstanceState(Bundle args);
	void onPause();
	void onResume();
	void onDestroy();
	void in();
	void out();
	boolean back();
}

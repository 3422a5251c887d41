/*
 * Orders color packs in ascending order of globalId by subtracting the two ids.
 */
package de.cydafen.app;

import de.cydafen.app.model.exterior.CarColorPackModel;

import java.util.Comparator;

public class ColorPackComparator implements Comparator<CarColorPackModel> {

	@Override
	public int compare(CarColorPackModel l, CarColorPackModel r) {
		return l.globalId - r.globalId;
	}

}

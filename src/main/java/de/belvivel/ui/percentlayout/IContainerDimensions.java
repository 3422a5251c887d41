/*
 * Receives the container width and height that a PercentLayout hands down to its children.
 */
package de.belvivel.ui.percentlayout;

public interface IContainerDimensions {
	public void setContainerDimensions(int width, int height);
}

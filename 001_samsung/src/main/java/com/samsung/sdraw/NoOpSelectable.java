/*
 * A Selectable that ignores select and deselect and always reports itself unselected.
 */
package com.samsung.sdraw;

class NoOpSelectable implements Selectable {
	@Override
	public void deselect() {
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void select() {		
	}
}

/*
 * Pairs a state label with a selected flag; both can be changed after construction, and toString
 * prints them together.
 */
package com.pelnolio.beans;

public class AirOrPlaneState {

	private String stateStr;
	private boolean isSelect;

	public AirOrPlaneState(String stateStr, boolean isSelect) {
		this.stateStr = stateStr;
		this.isSelect = isSelect;
	}

	public String getStateStr() {
		return stateStr;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}

	@Override
	public String toString() {
		return "AirOrPlaneState{" +
				"stateStr='" + stateStr + '\'' +
				", isSelect=" + isSelect +
				'}';
	}

}

package com.torlatra.torrent;

/**
 * The values of a limit list on the older settings screen (a string array resource).
 */
class LimitValuesProvider {
	final PreferenceView owner;
	final int arrayId;

	LimitValuesProvider(PreferenceView owner, int arrayId) {
		this.owner = owner;
		this.arrayId = arrayId;
	}

	/**
	 * True when value is one of the list's values.
	 */
	boolean contains(String value) {
		for (String v : owner.getResources().getStringArray(arrayId)) {
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}
}

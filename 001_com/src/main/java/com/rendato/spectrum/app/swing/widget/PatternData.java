package com.rendato.spectrum.app.swing.widget;

/** Pattern and help tag data */
class PatternData {

	/**
	 * A plain holder: the fields are public and mutable, and null is stored as given.
	 */
	public String pattern;
	public String helpTag;

	public PatternData(String strPattern, String strHelpTag) {
		this.pattern = strPattern;
		this.helpTag = strHelpTag;
	}
}

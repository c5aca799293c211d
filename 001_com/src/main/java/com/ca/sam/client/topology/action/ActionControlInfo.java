package com.ca.sam.client.topology.action;

/**
 * The fixed description of an ActionControl: the action name, the radio group ("" for none) and
 * whether the action toggles.
 */
public class ActionControlInfo {

	private final String name;

	private String radioGroup = "";

	private boolean toggle = false;

	public ActionControlInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getRadioGroup() {
		return radioGroup;
	}

	public void setRadioGroup(String radioGroup) {
		this.radioGroup = (radioGroup == null) ? "" : radioGroup;
	}

	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(Boolean toggle) {
		this.toggle = Boolean.TRUE.equals(toggle);
	}
}

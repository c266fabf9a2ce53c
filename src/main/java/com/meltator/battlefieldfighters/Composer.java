package com.meltator.battlefieldfighters;

/**
 * One aircraft of the catalogue in Data: its name, a line about it and its list icon.
 */
public class Composer {

	public String name;
	public String description;
	public int icon;

	public Composer(String name, String description, int icon) {
		this.name = name;
		this.description = description;
		this.icon = icon;
	}
}

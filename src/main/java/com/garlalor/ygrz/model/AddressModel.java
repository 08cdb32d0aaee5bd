package com.garlalor.ygrz.model;

/**
 * A province, city or district: its id and name.
 */
public class AddressModel {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

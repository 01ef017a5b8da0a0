/*
 * Holds a name and two String values, attribute and max_attribute, fixed at construction and read
 * through getters.
 */
package com.callatix.gtv.bean;

public class AttributeBean {
	private String name;
	private String attribute;
	private String max_attribute;
	public AttributeBean(String name, String attribute, String max_attribute) {
		super();
		this.name = name;
		this.attribute = attribute;
		this.max_attribute = max_attribute;
	}
	public String getName() {
		return name;
	}
	public String getAttribute() {
		return attribute;
	}
	public String getMax_attribute() {
		return max_attribute;
	}
}

/*
 * Holds an integer id, a label, and two ItemListBean arrays named child and parent, all set by the
 * constructor. Each has a plain getter and setter that store and return references.
 */
package com.callatix.gtv.bean;

public class ItemBean {
	int id;
	String label;
	ItemListBean[] child;
	ItemListBean[] parent;
	public ItemBean(int id, String label, ItemListBean[] child,
			ItemListBean[] parent) {
		super();
		this.id = id;
		this.label = label;
		this.child = child;
		this.parent = parent;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public ItemListBean[] getChild() {
		return child;
	}
	public void setChild(ItemListBean[] child) {
		this.child = child;
	}
	public ItemListBean[] getParent() {
		return parent;
	}
	public void setParent(ItemListBean[] parent) {
		this.parent = parent;
	}
	
	
}

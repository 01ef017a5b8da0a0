/*
 * Splits one skill-name array into three tiers of six and keeps a separate ex array. The
 * constructor reads indexes 0 to 17, so a shorter array throws ArrayIndexOutOfBoundsException.
 */
package com.callatix.gtv.bean;

public class AddSkillBean {
	
	String[] totleSkill = null;
	String[] lowSkill = null;
	String[] medSkill = null;
	String[] heighSkill = null;
	String[] exSkill = null;
	
	public AddSkillBean(String[] allSkill,String[] ex) {
		this.totleSkill = allSkill;
		this.exSkill = ex;
		// The low tier keeps 0 and 1, then 3, 4 and 5, and puts index 2 last.
		String[] lowSkil ={allSkill[0],allSkill[1],allSkill[3],allSkill[4],allSkill[5],allSkill[2]};
		this.lowSkill = lowSkil;
		// The medium and high tiers rotate their block: 6..11 becomes 7,8,9,10,11,6 and 12..17
		// becomes 13..17,12.
		String[] medSkil ={allSkill[7],allSkill[8],allSkill[9],allSkill[10],allSkill[11],allSkill[6]};
		this.medSkill = medSkil;
		String[] hegSkil ={allSkill[13],allSkill[14],allSkill[15],allSkill[16],allSkill[17],allSkill[12]};
		this.heighSkill = hegSkil;
	}

	public String[] getTotleSkill() {
		return totleSkill;
	}

	/**
	 * The tier arrays are not rebuilt when the total array is replaced.
	 */
	public void setTotleSkill(String[] totleSkill) {
		this.totleSkill = totleSkill;
	}

	public String[] getLowSkill() {
		return lowSkill;
	}

	public void setLowSkill(String[] lowSkill) {
		this.lowSkill = lowSkill;
	}

	public String[] getMedSkill() {
		return medSkill;
	}

	public void setMedSkill(String[] medSkill) {
		this.medSkill = medSkill;
	}

	public String[] getHeighSkill() {
		return heighSkill;
	}

	public void setHeighSkill(String[] heighSkill) {
		this.heighSkill = heighSkill;
	}

	public String[] getExSkill() {
		return exSkill;
	}

	public void setExSkill(String[] exSkill) {
		this.exSkill = exSkill;
	}


	
}

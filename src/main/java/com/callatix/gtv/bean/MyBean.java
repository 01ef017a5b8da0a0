/*
 * Empty base type with no members; RuneBean extends it.
 */
package com.callatix.gtv.bean;

public class MyBean {

}

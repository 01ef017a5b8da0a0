/*
 * Declares an empty model class that has no fields or behavior yet.
 */
package com.callatix.gtv.model;

public class MyModel {

}

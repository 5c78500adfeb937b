/*
 * Holds one alarm zone's settings as public integers, including four scene values.
 */
package com.brisarix.v700;

public class alarm_zone {
	public int defence ;
	public int delay ;
	public int[] scene = new int[4] ;
	public int sensor ;
	public int type ;
}

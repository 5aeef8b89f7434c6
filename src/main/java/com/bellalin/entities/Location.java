/*
 * Plain data holder for a named location and the machines belonging to it.
 */
package com.bellalin.entities;

import java.util.ArrayList;

/**
 * An entity object to represent a location, holds all the machines which are
 * associated with this location.
 * 
 */
public class Location {

	public String Name;
	
	public String Description;
	
	public String LocationID;
	
	/**
	 * Machines at this location; left null until something assigns it.
	 */
	public ArrayList<Machine> MachineList;
	
}

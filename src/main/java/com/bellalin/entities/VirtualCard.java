/*
 * Holds the outcome of a virtual card request: the card id, its status and a failure message.
 */
package com.bellalin.entities;

/**
 * An entity object to represent a virtual card.
 * 
 *
 */
public class VirtualCard {
	public String CardID;
	public String FailureMessage;
	/**
	 * When false, FailureMessage carries the reason.
	 */
	public boolean Succeeded;
	public int CardStatus;
	public String CardStatusText;

}

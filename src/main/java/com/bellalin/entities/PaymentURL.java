/*
 * Single-field holder for a payment address returned by the web service.
 */
package com.bellalin.entities;

/**
 * An entity object to represent a payment URL.
 * 
 */
public class PaymentURL {

	public String PaymentURL;
	
}

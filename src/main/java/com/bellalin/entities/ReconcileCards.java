/*
 * Holds the account balance returned when cards are reconciled.
 */
package com.bellalin.entities;

public class ReconcileCards {

	public float AccountBalance;

}

/*
 * Binds Data to a list of Promotion and exposes it through getPromotions.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.Promotion;

import java.util.ArrayList;

public class GetPromotionsResponse extends BaseResponse<ArrayList<Promotion>> {
	// Read when called, since parsing fills Data after construction
	public ArrayList<Promotion> getPromotions() {
		return Data;
	}
}

/*
 * Value object pairing a purchase amount with an optional promotion id.
 */
package com.bellalin.entities;

import java.math.BigDecimal;

public class Purchase {

	public BigDecimal Amount;
	
	/**
	 * Boxed Integer, so a purchase with no promotion can carry null here.
	 */
	public Integer PromotionId;
	
	public Purchase(BigDecimal _amount, Integer _promotionId){
		Amount = _amount;
		PromotionId = _promotionId;
	}
	
}

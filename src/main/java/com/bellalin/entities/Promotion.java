/*
 * Plain data holder describing one promotion: its code, dates, amounts and account.
 */
package com.bellalin.entities;

public class Promotion {
	
	public String PromotionName;
	public String PromotionCreateDate;
	public float PromotionAmountGiven;
	public int PromotionId;
	public boolean PromotionIsActive;
	public String PromotionCode;
	public String PromotionDescription;
	public String PromotionImageURL;
	public String PromotionEndDate;
	/**
	 * Start and end dates are kept as raw strings and are never parsed in this class.
	 */
	public String PromotionStartDate;
	public float PromotionAmountRequired;
	public int PromotionAccountId;
	
}

package com.bellalin.web.responses;

import com.bellalin.entities.Promotion;

import java.util.ArrayList;

public class GetPromotionsResponse extends BaseResponse<ArrayList<Promotion>> {
	public ArrayList<Promotion> Promotions = Data;
}

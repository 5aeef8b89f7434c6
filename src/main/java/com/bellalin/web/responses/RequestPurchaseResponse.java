/*
 * Binds Data to PaymentURL for the reply to a purchase request.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.PaymentURL;

public class RequestPurchaseResponse extends BaseResponse<PaymentURL> {

}

/*
 * Binds Data to VirtualCard for virtual card creation replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.VirtualCard;

public class VirtualCardResponse extends BaseResponse<VirtualCard> {
}

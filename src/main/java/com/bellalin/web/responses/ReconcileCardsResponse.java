/*
 * Binds Data to ReconcileCards for balance reconciliation replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.ReconcileCards;

public class ReconcileCardsResponse extends BaseResponse<ReconcileCards>
{
    
    public ReconcileCardsResponse()
    {
        super();
    }
}

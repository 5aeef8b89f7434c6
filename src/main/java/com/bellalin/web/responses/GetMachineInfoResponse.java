/*
 * Binds Data to a single Machine for machine lookup replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.Machine;

public class GetMachineInfoResponse extends BaseResponse<Machine> {

}

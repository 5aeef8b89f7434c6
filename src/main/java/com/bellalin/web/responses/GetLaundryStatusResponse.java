/*
 * Binds Data to a list of Machine for status replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.Machine;

import java.util.ArrayList;

public class GetLaundryStatusResponse extends BaseResponse<ArrayList<Machine>> {

}

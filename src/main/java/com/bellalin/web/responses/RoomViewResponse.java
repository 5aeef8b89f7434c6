/*
 * Binds Data to a list of Location for room view replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.Location;

import java.util.ArrayList;

public class RoomViewResponse extends BaseResponse<ArrayList<Location>> {
}

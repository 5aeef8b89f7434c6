/*
 * Binds Data to User for the reply to account creation.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.User;

public class CreateUserResponse extends BaseResponse<User> {
}

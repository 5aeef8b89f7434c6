/*
 * Binds Data to User so this class can name the parse target.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.User;

public class AuthenticateUserResponse extends BaseResponse<User> {
}

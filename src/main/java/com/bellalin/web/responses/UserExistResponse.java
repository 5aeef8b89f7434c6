/*
 * Binds Data to UserAccountExist for account existence check replies.
 */
package com.bellalin.web.responses;

import com.bellalin.entities.UserAccountExist;

public class UserExistResponse extends BaseResponse<UserAccountExist> {
}

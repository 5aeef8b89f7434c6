/*
 * Holds the signed-in user's login and account details; only the login pair is set by the
 * constructor, and every other field starts at its default until assigned elsewhere.
 */
package com.bellalin.entities;

/**
 * An entity object to represent a user.
 * 
 */
public class User {
  public String mEmail;
  public String mPassword;
  
  public String ExternalKey;
  /**
   * saveUserCredentials reads Token.Value, so this must be set before credentials are saved.
   */
  public Token Token;
  public int InternalId;
  public int AppUserId;
  public float AccountBalance;
  public String AccountName;
  public int AccountOperatorID;
  public float AccountLowBalanceIndicator;
  public int AccountCurrencyTypeID;
  /**
   * AddFundsFragment compares entered amounts against this value and formats it for the
   * minimum-purchase message.
   */
  public float AccountMinimumPurchaseAmount;
  public String AccountWelcomeTitle;
  public String AccountWelcomeText;
  public boolean IsRoomViewAvailable; 
  /**
   * Currency code text for the account.
   */
  public String AccountCurrencyUniCode;
  public String PrimaryLocation;
	
  /**
   * Sets only the email and password; numbers start at zero and the other references, including
   * Token, start as null.
   */
  public User(String _email, String _password){

	  mEmail = _email;
	  mPassword = _password;
	  
  }
	
  
}

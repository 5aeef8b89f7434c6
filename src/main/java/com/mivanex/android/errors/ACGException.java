package com.mivanex.android.errors;

/**
 * A class responsible for holding all pertinent information about a system exception (such as a web or app exception).
 */
public class ACGException extends Exception {
    
    private static final long serialVersionUID = -7985680480971500483L;
    
    public Exception mInnerException;
    public ACGErrorCodes mErrorCode;
    public int mInnerExceptionCode;
    public String mExceptionInfo;
    
    /**
     * Every constructor ends in the four-argument one. Missing parts default to a null inner
     * exception, code 0 and null info.
     */
    public ACGException(ACGErrorCodes _errorCode) {
        this(_errorCode, null, 0);
    }
    
    public ACGException(ACGErrorCodes _errorCode, Exception _innerException) {
        this(_errorCode, _innerException, 0);
    }
    
    public ACGException(ACGErrorCodes _errorCode, Exception _innerException, int _innerExceptionCode) {
        this(_errorCode, _innerException, _innerExceptionCode, null);
    }
    
    public ACGException(ACGErrorCodes _errorCode, String _exceptionInfo) {
        this(_errorCode, null, 0, _exceptionInfo);
    }
    
    public ACGException(ACGErrorCodes _errorCode, Exception _innerException, int _innerExceptionCode, String _exceptionInfo) {
        mErrorCode = _errorCode;
        mInnerException = _innerException;
        mInnerExceptionCode = _innerExceptionCode;
        mExceptionInfo = _exceptionInfo;
    }
    
    @Override
    public String toString() {
        // Logging or string concatenation therefore shows the user text, not the class name.
        return userString();
    }
    
    /**
     * The error message which will be shown to the user. Keep in mind, users do not have
     * an unique, memorable ID by which they can understand the problem.  Therefore, you 
     * should always ensure that users have enough instruction to reproduce the problem (what they
     * did in the app immediately before) without having to use the automatic error reporting system.
     * Note that the automatic error reporting system may not always be enabled.
     */
    public String userString() {
        
        // Custom info replaces the generic text. For example, NETWORK_ERROR with no info gives
        // "There was a problem completing your request: NETWORK_ERROR".
        if(mExceptionInfo != null) {
            return mExceptionInfo;
        } else {
            return "There was a problem completing your request: " + mErrorCode.name();
        }
    }
    
    /**
     * The error string used for display in the developer automatic reporting system.
     */
    public String detailedString() {
        // Example: AUTH_ERROR, code 401, info "Bad login" gives "Exception: AUTH_ERROR with extra
        // status: 401", then "Bad login" on the next line.
        String totalError = "Exception: " + mErrorCode.name();
        
        // 0 means no extra status, so a real status of 0 is never printed.
        if(mInnerExceptionCode != 0) {
            totalError += " with extra status: " + mInnerExceptionCode;
        }
        
        if(mExceptionInfo != null) {
            totalError += "\n" + mExceptionInfo;
        }
        
        if(mInnerException != null) {
            totalError += "\n\n" + mInnerException.toString();
        }
        
        return totalError;
    }
    
    /**
     * Convenience method to assess if the exception is an HTTP error or subclass of an HTTP error.
     * This can save time if doing numerous actions on HTTP errors.
     * 
     * Easily changed to include other subclass calls.
     */
    public boolean isHttpError() {
        // AUTH_ERROR counts as an HTTP error here.
        return mErrorCode == ACGErrorCodes.HTTP_ERROR ||  mErrorCode == ACGErrorCodes.AUTH_ERROR;
    }
    
}

package com.brivatix.ads;

/**
 * Error of a load or show, with a code and a message. It is thrown by the load checks and passed
 * to the listeners.
 */
public class AdError extends Exception {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError TIMEOUT_ERROR = new AdError(1002, "Timeout");
    public static final AdError PARAMETER_ERROR = new AdError(1003, "Parameter Error");
    public static final AdError UN_SUPPORT_TYPE_ERROR = new AdError(1004, "Unsupported Type");
    public static final AdError CANCEL_ERROR = new AdError(1005, "Cancelled");
    public static final AdError DIS_CONDITION_ERROR = new AdError(1006, "Condition Not Met");
    public static final AdError CAPPING_PLACEMENT_ERROR = new AdError(2001, "Placement Capped");
    public static final AdError PACING_PLACEMENT_ERROR = new AdError(2002, "Placement In Pacing");
    public static final AdError CAPPING_SPOT_ERROR = new AdError(2003, "Spot Capped");
    public static final AdError PACING_SPOT_ERROR = new AdError(2004, "Spot In Pacing");
    public static final AdError UNKNOWN_ERROR = new AdError(9999, "Unknown Error");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns an error with the same code and the given message; the shared constants stay as
     * they are.
     */
    public AdError setErrorMessage(String errorMessage) {
        return new AdError(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + errorMessage + "}";
    }
}

package app.billing;

/**
 * The outcome of one billing operation: the store's response code and a message for the log.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Response 0 is the store's OK; every other code is a failure. */
    public boolean isSuccess() {
        // So RESPONSE_BAD_ANSWER (-1002) and RESPONSE_USER_CANCELED both count as failures.
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example, "IabResult: Success. (response 0)".
        return "IabResult: " + message + " (response " + response + ")";
    }
}

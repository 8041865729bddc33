/*
 * Carries one fetch's outcome: body and errorMessage, both null until set.
 */
package app.net.loader;

public class FetchResult
{
    public String errorMessage;

    public String body;


    public FetchResult()
    {
        errorMessage = null;

        body = null;
    }
}

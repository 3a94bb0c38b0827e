// Stand-in for the HTTP request library's failure (see ProbeBase): the cause and the answer, if any.
package com.http.request;

public class RequestException extends Exception
{
    private final ResponseInfo response;

    public RequestException(Throwable cause, ResponseInfo response)
    {
        super(cause);
        this.response = response;
    }

    public ResponseInfo getResponse()
    {
        return response;
    }
}

// Stand-in for the HTTP request library's answer (see ProbeBase): the HTTP status and the body.
package com.http.request;

public class ResponseInfo
{
    public int status;
    public String body;

    public ResponseInfo(int status)
    {
        this.status = status;
    }
}

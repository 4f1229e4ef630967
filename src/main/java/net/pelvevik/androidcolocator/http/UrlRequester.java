/*
 * Contract for sending an HTTP GET or POST with name-value parameters, returning the response as a
 * string, and releasing the connection.
 */
package net.pelvevik.androidcolocator.http;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract interface UrlRequester
{
  public abstract String request(String url, HttpMethod method, List<NameValuePair> params, String extra)
    throws Exception;

  public abstract void close();

  public static enum HttpMethod
  {
    GET,
    POST;

    private HttpMethod() {}
  }
}

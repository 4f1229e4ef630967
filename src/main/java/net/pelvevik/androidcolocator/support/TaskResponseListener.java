/*
 * Receives a fetched URL with its response body or error message.
 */
package net.pelvevik.androidcolocator.support;

public interface TaskResponseListener {

	public void sendTaskResponse(String url, String result, String error);
}

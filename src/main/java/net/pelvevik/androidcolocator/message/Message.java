/*
 * Gson model of a message, filled from the JSON keys id, title, message and html_content_id.
 */
package net.pelvevik.androidcolocator.message;

import com.google.gson.annotations.SerializedName;

public class Message extends BaseMessage {

    @SerializedName("id")
    protected String messageId;

    @SerializedName("title")
    protected String title;

    @SerializedName("message")
    protected String body;

    @SerializedName("html_content_id")
    private Integer htmlContentId;
}

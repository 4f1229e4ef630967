/*
 * Message that also carries a url from the JSON key url.
 */
package net.pelvevik.androidcolocator.message;

import com.google.gson.annotations.SerializedName;

public class LinkMessage extends Message {

    @SerializedName("url")
    private String url;

}

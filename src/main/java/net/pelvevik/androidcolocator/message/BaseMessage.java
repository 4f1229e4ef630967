/*
 * Abstract root shared by the Gson message models.
 */
package net.pelvevik.androidcolocator.message;

public abstract class BaseMessage {
    protected BaseMessage() {}
}

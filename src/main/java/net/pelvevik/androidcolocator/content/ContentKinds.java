package net.pelvevik.androidcolocator.content;

/** The kinds of content a list or screen shows. */
public final class ContentKinds {

    public enum ContentKind {
        Artists,
        Events,
        Venues,
        Schedule,
        Discover
    }

    private ContentKinds() {
    }
}

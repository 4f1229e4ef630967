package net.pelvevik.androidcolocator.f8;

/** A filter that fills a query's ##TAG_FILTER## with its tag condition. */
public interface TagFilter {
    String applyTagFilter(String query);
}

/*
 * Binary search over a sorted int range, used to map a byte offset to the index of the okio
 * segmented byte string segment that holds it.
 */
package net.pelvevik.androidcolocator.ioutil;

import okio.SegmentedByteString;

public final class SortedSearch {

    public static final int binarySearch(int[] arr, int key, int start, int end) {
        int low = start;
        int high = end - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = arr[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal <= key) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // On a miss, returns -(insertion point) - 1; for example, low 3 gives -4.
        return -low - 1;
    }

    /**
     * Returns the index of the segment that holds the given byte offset.
     */
    public static final int indexOfOffset(SegmentedByteString fragment, int offset) {
        // Only the first segments.length directory entries are searched. With entries [5, 9] and
        // offset 5, key 6 is missing, the search returns -2, and ~(-2) gives 1.
        int result = binarySearch(fragment.getDirectory$okio(), offset + 1, 0, fragment.getSegments$okio().length);
        return result < 0 ? ~result : result;
    }
}

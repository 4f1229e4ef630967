package net.pelvevik.androidcolocator.thirdparty

/**
 * Third-party data usage whose JSON form is longer than the limit.
 */
class TpdUsageTooLargeException(size: Int, limit: Int) :
    Exception("Tpd usage of size $size exceeds the limit of $limit")

package net.pelvevik.androidcolocator.database;

/** Entry types and their numeric values. */
public enum EntryType {
    /** Constant for a Detail entry. */
    DETAIL(0),
    /** Constant for a Schedule entry. */
    SCHEDULE(1),
    /** Constant for no entry. */
    NONE(-1);

    /**
     * Numeric value of the entry type; NONE uses -1 so it cannot collide with the non-negative
     * types.
     */
    private final int type;
    EntryType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
}

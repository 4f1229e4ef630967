package net.pelvevik.androidcolocator.f8;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.Locale;

/**
 * Reads the comma-wrapped tag id lists of the content tables (e.g. ",12,34,") and writes tag
 * conditions for the tables of an object type.
 */
public class TagIdParser {

    /** Where a condition looks: the objects' tags column, their *Tags table, or the shows' tags column. */
    public enum TableType {
        ObjectTable,
        TagAssociationTable,
        ShowTable
    }

    private static final String AND = " AND ";
    private static final String OR = " OR ";

    private TagIdParser() {
    }

    /** The ids of the list, or null for a null or empty list. Empty entries are skipped. */
    public static int[] parseIds(String tags) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        String[] parts = tags.split(",");
        int[] ids = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                ids[count++] = Integer.parseInt(trimmed);
            }
        }
        int[] result = new int[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    /**
     * Appends one condition per id, each followed by the join. The format gets the table, the
     * column and the id, e.g. "%s.%s = %d".
     */
    public static void appendIdFilter(StringBuilder sb, int entityId, int[] ids, String format, String join, TableType tableType) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            appendCondition(sb, entityId, id, format, join, tableType);
        }
    }

    /** As appendIdFilter, plus a condition for the selected tag when there is one. */
    public static void appendItemFilter(StringBuilder sb, int entityId, int[] ids, TagManager.Tag selected, String format, String join, TableType tableType) {
        appendIdFilter(sb, entityId, ids, format, join, tableType);
        if (selected != null) {
            appendCondition(sb, entityId, selected.tagId, format, join, tableType);
        }
    }

    /** Removes the join that ends the conditions, " OR " or " AND ". */
    public static void removeLastJoin(StringBuilder sb, boolean orJoin) {
        String join = orJoin ? OR : AND;
        int start = sb.length() - join.length();
        if (start >= 0 && sb.indexOf(join, start) == start) {
            sb.setLength(start);
        }
    }

    private static void appendCondition(StringBuilder sb, int entityId, int id, String format, String join, TableType tableType) {
        sb.append(String.format(Locale.US, format, tableName(entityId, tableType),
                tableType == TableType.TagAssociationTable ? "tag_id" : "tags", id)).append(join);
    }

    /** Object types: 0 event, 1 show, 2 artist, 4 venue. */
    static String tableName(int entityId, TableType tableType) {
        if (tableType == TableType.ShowTable) {
            return "ShowsExtended";
        }
        String objects;
        switch (entityId) {
            case 0:
                objects = "Events";
                break;
            case 1:
                objects = "Shows";
                break;
            case 2:
                objects = "Artists";
                break;
            case 4:
                objects = "Venues";
                break;
            default:
                throw new IllegalArgumentException("No tags for object type " + entityId);
        }
        if (tableType == TableType.TagAssociationTable) {
            return objects + "Tags";
        }
        // The show lists read the shows through the ShowsExtended view
        return entityId == 1 ? "ShowsExtended" : objects;
    }
}

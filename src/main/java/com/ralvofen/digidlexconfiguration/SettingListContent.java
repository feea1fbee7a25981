/*
 * Builds a fixed table of eight settings entries when the class loads. Each entry pairs an id with
 * a title and a subtitle string resource. The entries are exposed both in display order through
 * ITEMS and keyed by id through ITEM_MAP. addItem puts every entry into both collections, and the
 * ids 0 to 7 equal their positions in ITEMS.
 */
package com.ralvofen.digidlexconfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the entries of the settings list.
 */
public class SettingListContent
{

    /**
     * The list items, in display order.
     */

    public static List<ContentItem> ITEMS = new ArrayList<ContentItem>();

    /**
     * The list items, by ID.
     */
    public static Map<Integer, ContentItem> ITEM_MAP = new HashMap<Integer, ContentItem>();

    static {
        // Ids equal insertion positions, so the sensors entry has id 5 and sits at ITEMS index 5;
        // a list click at position 5 therefore reports id 5.
        addItem(new ContentItem(0, R.string.list_Device, R.string.list_Device_subText));
        addItem(new ContentItem(1, R.string.list_Network, R.string.list_Network_subText));
        addItem(new ContentItem(2, R.string.list_Features, R.string.list_Features_subText));
        addItem(new ContentItem(3, R.string.list_Sources, R.string.list_Sources_subText));
        addItem(new ContentItem(4, R.string.list_DataCollection, R.string.list_DataCollection_subText));
        addItem(new ContentItem(5, R.string.list_Sensors, R.string.list_Sensors_subText));
        addItem(new ContentItem(6, R.string.list_FMS, R.string.list_FMS_subText));
        addItem(new ContentItem(7, R.string.list_CurrentStatus, R.string.list_CurrentStatus_subText));
    }

    private static void addItem(ContentItem item)
    {
        ITEMS.add(item);
        // A repeated id would replace the earlier map entry, while ITEMS would keep both.
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Holds string resource ids rather than text; the adapter resolves content and subtext through
     * a Context when drawing each row.
     */
    public static class ContentItem
    {
        private int id,
         content,
         subtext;

        public ContentItem(int id, int content, int subtext)
        {
            this.id = id;
            this.content = content;
            this.subtext = subtext;
        }

        public int getID()
        {
            return this.id;
        }

        public int getContent()
        {
            return this.content;
        }

        public int getSubtext()
        {
            return this.subtext;
        }
    }
}

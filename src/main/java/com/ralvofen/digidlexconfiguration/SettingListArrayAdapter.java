/*
 * Renders SettingListContent.ContentItem entries by turning each item's content and subtext string
 * resource ids into text through the context. For simple_list_item_checked it reuses
 * ArrayAdapter's own row and sets only text1. For any other layout it inflates the given resource
 * when no recycled row is passed in and fills both text1 and text2, so that layout must contain
 * both ids.
 */
package com.ralvofen.digidlexconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SettingListArrayAdapter extends ArrayAdapter<SettingListContent.ContentItem>
{
    private Context context;
    private int resource;
    private List<SettingListContent.ContentItem> list;

    public SettingListArrayAdapter(Context context, int resource, List<SettingListContent.ContentItem> objects)
    {
        super (context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.list = objects;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View view;
        TextView text1;
        TextView text2;

        if (resource == android.R.layout.simple_list_item_checked)
        {
            // The base adapter binds the item's toString text to text1; the next lines replace it
            // with the resolved title.
            view = super.getView(position,convertView,parent);
            text1 = view.findViewById(android.R.id.text1);
            text1.setText(context.getString(getItem(position).getContent()));
        }
        else
        {
            // A recycled row is reused as is, and only its two texts are rewritten.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);
            }

            text1 = convertView.findViewById(android.R.id.text1);
            text1.setText(context.getString(getItem(position).getContent()));
            text2 = convertView.findViewById(android.R.id.text2);
            text2.setText(context.getString(getItem(position).getSubtext()));
            view = convertView;
        }

        return view;
    }
}

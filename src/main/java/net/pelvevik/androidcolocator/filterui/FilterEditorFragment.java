package net.pelvevik.androidcolocator.filterui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.List;

/**
 * The filter screen: the entries of the filter in the intent, the first one for "no selection".
 * Picking one sends the filter back with that entry selected and closes the screen.
 */
public class FilterEditorFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FilterList filter;
    private boolean noColorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filter = (FilterList) requireArguments().getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
        noColorView = requireArguments().getBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", false);

        final List<Object> entries = filter.getFilters();
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<Object>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The "no selection" entry is null, which ArrayAdapter cannot bind, so rows are inflated here.
                TextView view = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
                Object entry = entries.get(position);
                TagManager.Tag tag = entry instanceof TagManager.Tag ? (TagManager.Tag) entry : null;
                view.setText(tag != null ? tag.getName() : filter.getDefaultTitle());
                ColorDrawable swatch = null;
                if (!noColorView && tag != null && tag.color != 0) {
                    swatch = new ColorDrawable(tag.color);
                    swatch.setBounds(0, 0, view.getLineHeight(), view.getLineHeight());
                }
                view.setCompoundDrawables(swatch, null, null, null);
                return view;
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(Math.max(entries.indexOf(filter.getSelectedFilter()), 0), true);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        filter.setSelectedFilter(filter.getFilters().get(position));
        Intent data = new Intent();
        data.putExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filter);
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }
}

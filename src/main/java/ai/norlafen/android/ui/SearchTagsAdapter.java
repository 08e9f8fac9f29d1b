/*
 * Shows tag names as selectable chips in a RecyclerView, blue when a UserTagsGet.Datum is selected
 * and grey otherwise. Selection lives on the Datum objects themselves: bind turns a null state
 * into false, and setSelected flips matching entries by name and redraws them. A row tap only
 * passes the item to the OnItemClickListener, so the caller decides whether to call setSelected.
 * getSelectedItems then joins the selected names into one comma-separated string.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.model.UserTagsGet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchTagsAdapter extends RecyclerView.Adapter<SearchTagsAdapter.SearchViewHolder> {
    private final SearchTagsAdapter.OnItemClickListener listener;
    private List<UserTagsGet.Datum> entries = new ArrayList<>();
    private Context mContext;

    public SearchTagsAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchTagsAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_tags_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {

        // Logs the name at each bind; the text set on the next line is set again inside bind.
        Log.d("TAG", "onBindViewHolder: entries.get(position).getName() : " +entries.get(position).getName());
        holder.tagname.setText(entries.get(position).getName());
        holder.bind(entries.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public interface OnItemClickListener {
        void onItemClick(UserTagsGet.Datum item);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView tagname;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            tagname = itemView.findViewById(R.id.tagname);
            tagname.setSelected(false);
        }

        @SuppressLint("SetTextI18n")
        public void bind(UserTagsGet.Datum item, OnItemClickListener listener) {
            tagname.setText(item.getName());
            // A null state is written back to the item as false before the colour is chosen below.
            if (item.getSelected() == null) {
                item.setSelected(false);
                tagname.setBackgroundResource(R.drawable.button_rounded_grey);
            }
            if (item.getSelected()) {
                tagname.setBackgroundResource(R.drawable.button_rounded_blue);
            } else {
                tagname.setBackgroundResource(R.drawable.button_rounded_grey);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap does not change selection here; the listener gets the item and
                    // decides.
                    listener.onItemClick(item);

                }
            });

        }
    }

    /**
     * Every entry whose name matches tag ignoring case is set to the inverse of tag's state when
     * called, not its own stored state. A null state on tag sets false. For example, tag "Work"
     * with true turns both "Work" and "work" to false.
     */
    public void setSelected(UserTagsGet.Datum tag) {
        Boolean selected = tag.getSelected();
        for (int i = 0; i < entries.size(); i++) {
            if (tag.getName().equalsIgnoreCase(entries.get(i).getName())) {
                if (selected != null) {
                    entries.get(i).setSelected(!selected);
                } else {
                    entries.get(i).setSelected(false);
                }
                // Each match is redrawn on its own, so rows whose names differ keep their views
                // untouched.
                notifyItemChanged(i);

            }
        }
    }

    /**
     * Keeps the given list itself and redraws every row; the list must be non-null, since its size
     * is logged.
     */
    public void setSearch(List<UserTagsGet.Datum> entries) {
        this.entries = entries;
        Log.d("TAG", "setSearch: 4444 --  "+entries.size());
        notifyDataSetChanged();
    }

    public UserTagsGet.Datum getItem(int position) {
        if (entries.size() == 0) {
            return null;
        } else {
            return entries.get(position);
        }
    }

    /**
     * Builds the names in list order: with "Work" and "Home" selected in that order, the result is
     * "Work,Home". An empty list, or one with no selected entries, gives an empty string.
     */
    public String getSelectedItems() {
        if (entries.size() == 0) {
            return "";
        } else {
            String selected = "";
            for (UserTagsGet.Datum item : entries) {
                // items that were never bound have no selection state yet
                if (Boolean.TRUE.equals(item.getSelected())) {
                    if (selected.length() == 0) {
                        selected = item.getName();
                    } else {
                        selected = selected + "," + item.getName();
                    }
                }
            }
            return selected;
        }
    }

    /**
     * Returns the adapter's own list, so selection changes made through it show up after the next
     * redraw.
     */
    public List<UserTagsGet.Datum> getItems() {
        return entries;
    }

}

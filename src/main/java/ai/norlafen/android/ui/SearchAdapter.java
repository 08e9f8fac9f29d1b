/*
 * Shows a list of UserCredentialGet.Datum entries in a RecyclerView. Each row holds a username, a
 * masked password, the URL, a provider icon chosen from the URL and an eye toggle. The list is
 * replaced in whole by setSearch or filterList, which keep the caller's list itself. A row tap is
 * handed to the OnItemClickListener together with the adapter's context. getItems returns that
 * same list object, so the caller and the adapter share it.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.utils.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    private final SearchAdapter.OnItemClickListener listener;
    private List<UserCredentialGet.Datum> entries = new ArrayList<>();
    private Context mContext;

    public SearchAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        // The holder binds data and click handlers first; the row is then forced visible.
        holder.bind(entries.get(position), listener);
        holder.llMain.setVisibility(View.VISIBLE);

        // The first row gets a bottom margin of dimen_5 and dimen_0 on the other sides; margins at
        // other positions are not touched here.
        if (position == 0) {
            Util.setMargins(holder.llMain, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0), mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0), mContext.getResources().getDimensionPixelSize(R.dimen.dimen_0), mContext.getResources().getDimensionPixelSize(R.dimen.dimen_5));
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public interface OnItemClickListener {
        void onItemClick(UserCredentialGet.Datum item, Context context);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView username;
        TextView password;
        TextView uri;
        ImageView passeye;
        ImageView ivProvider;
        RelativeLayout llMain;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.user_name);
            password = itemView.findViewById(R.id.user_password);
            uri = itemView.findViewById(R.id.user_uri);
            passeye = itemView.findViewById(R.id.passeye);
            ivProvider = itemView.findViewById(R.id.ivProvider);
            // The eye icon's state lives in its view tag as a Boolean, starting false, which the
            // click handler reads and flips.
            passeye.setTag(false);
            llMain=itemView.findViewById(R.id.llMain);
        }

        @SuppressLint("SetTextI18n")
        public void bind(UserCredentialGet.Datum item, OnItemClickListener listener) {
            // The username's visibility follows the URL, not the username: an entry with a null or
            // empty URL hides its username.
            if (item.getUrl() == null || TextUtils.isEmpty(item.getUrl())) {
                username.setVisibility(View.GONE);
            } else {
                username.setText(item.getUsername());
                username.setVisibility(View.VISIBLE);
            }
            // The password view always shows this fixed mask; the entry's own password is never
            // put into it.
            password.setText("********");
            passeye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the old state before flipping it: an old false switches the icon to
                    // open, an old true switches it back to closed.
                    Boolean tag = (Boolean) passeye.getTag();
                    passeye.setTag(!tag);
                    if (tag) {
                        passeye.setImageResource(R.drawable.logo_passeye_closed);
                    } else {
                        passeye.setImageResource(R.drawable.logo_passeye_open);
                    }
                }
            });
            uri.setText(item.getUrl());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the bound item and the adapter's context to the listener; the item is
                    // captured at each bind, so a recycled holder reports its newest entry.
                    listener.onItemClick(item, mContext);
                }
            });
            ivProvider.setImageResource(Util.getProviderIcons(item.getUrl()));
        }
    }

    /**
     * A null list is ignored, leaving the current entries shown.
     */
    public void setSearch(List<UserCredentialGet.Datum> entries) {
        if (entries != null) {
            this.entries = entries;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null on an empty list; otherwise the position must be within the list's range.
     */
    public UserCredentialGet.Datum getItem(int position) {
        if (entries.size() == 0) {
            return null;
        } else {
            return entries.get(position);
        }
    }

    public List<UserCredentialGet.Datum> getItems() {
        return entries;
    }

    /**
     * Behaves like setSearch: null is ignored, and any other list replaces the current one and
     * redraws all rows.
     */
    public void filterList(List<UserCredentialGet.Datum> filterList) {
        if (filterList != null) {
            entries = filterList;
            notifyDataSetChanged();
        }
    }
}

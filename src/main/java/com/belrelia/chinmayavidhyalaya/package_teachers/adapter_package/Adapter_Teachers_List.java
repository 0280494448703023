/*
 * Binds a list of teachers to a RecyclerView, one row per teacher with the name and a circular
 * photo, and narrows the rows by a name search. The displayed list is the very list passed to the
 * constructor, while a separate copy made there keeps every original entry. filter empties the
 * displayed list, refills it from that copy and notifies the view. Taps on a row reach whatever
 * listener SetOnItemClickListener stored, or nothing if none is set.
 */
package com.belrelia.chinmayavidhyalaya.package_teachers.adapter_package;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.package_teachers.array_package.Teachers_List_Array;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import typeface.CustomFontTextView;

public class Adapter_Teachers_List extends RecyclerView.Adapter<Adapter_Teachers_List.ItemRowHolder> {
    /**
     * Replaced in the constructor by the caller's list, so clearing it in filter also empties that
     * caller list.
     */
    private ArrayList<Teachers_List_Array> category_array = new ArrayList<>();
    Context mContext;
    OnItemClickListener mListener;
    /**
     * Snapshot of the entries at construction time; filter always reads from here, so entries
     * added to the caller's list afterwards never appear after a search.
     */
    private ArrayList<Teachers_List_Array> arraylist;

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position, String click_action, int innerposition);
    }

    // Constructor of adapter
    public Adapter_Teachers_List(Context mContext, ArrayList<Teachers_List_Array> category_array) {
        this.category_array = category_array;
        this.mContext = mContext;
        arraylist = new ArrayList<Teachers_List_Array>();
        arraylist.addAll(category_array);
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflate layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_teachers_list, viewGroup, false);
        return new ItemRowHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder itemRowHolder
            , @SuppressLint("RecyclerView") final int position) {

        // Set on each bind because recycled holders would otherwise show a previous teacher's
        // name.
        itemRowHolder.name_tv.setText(category_array.get(position).getName());

        // image display code
        if (category_array.get(position).getImage() != null &&
                !category_array.get(position).getImage().equals("")) {

            // Loader image - will be displayed till image is loading
            Picasso.get()
                    .load(category_array.get(position).getImage())
                    .placeholder(R.mipmap.default_icon)
                    .into(itemRowHolder.profile_iv);

        } else {

            // Setting default image when url is empty.
            itemRowHolder.profile_iv.setImageResource(R.mipmap.default_icon);

        }

        // Click event on layout, reported to the listener as "view_all"
        itemRowHolder.click_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports -1 for position and "view_all" for the action, with the row's
                    // position looked up at tap time as innerposition, so it reflects moves since
                    // binding.
                    mListener.onItemClick(v, -1, "view_all", itemRowHolder.getPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return (category_array != null) ? category_array.size() : 0;
    }

    // View holder for a list row
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        CustomFontTextView name_tv, day_tv;
        LinearLayout click_lay;
        CircleImageView profile_iv;

        public ItemRowHolder(View convertView) {
            super(convertView);
            // widget initialization
            click_lay = convertView.findViewById(R.id.click_lay);
            name_tv = convertView.findViewById(R.id.name_tv);
            profile_iv = convertView.findViewById(R.id.profile_iv);
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void filter(String charText) {
        // Lowercasing both sides with the default locale gives case-insensitive substring
        // matching: query "ra" keeps "Ravi" and "Sara" but not "Meena".
        charText = charText.toLowerCase(Locale.getDefault());
        category_array.clear();
        // Empty query: every snapshot entry returns in its original order.
        if (charText.length() == 0) {
            category_array.addAll(arraylist);
        } else {
            for (Teachers_List_Array wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    category_array.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}

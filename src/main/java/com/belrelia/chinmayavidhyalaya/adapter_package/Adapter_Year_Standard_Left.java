/*
 * Binds a list of Year_Array rows to a RecyclerView, showing each row's name in one text view and
 * colouring it by its status string. Rows are inflated in onCreateViewHolder, then filled and
 * coloured in onBindViewHolder. Each row's click layout forwards taps to the listener set through
 * SetOnItemClickListener. The adapter keeps the list passed to its constructor, not a copy, so
 * changing a row's status in that list and refreshing the adapter changes how the row is drawn.
 */
package com.belrelia.chinmayavidhyalaya.adapter_package;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.array_package.Year_Array;

import java.util.ArrayList;

import typeface.CustomFontTextView;

/**
 * Dropdown list of years or departments; a row whose status is "1" is drawn as selected (app
 * colour with white text), any other status as a plain white row.
 */
public class Adapter_Year_Standard_Left extends RecyclerView.Adapter<Adapter_Year_Standard_Left.ItemRowHolder> {
    /**
     * The empty list is replaced by the constructor's argument, and getItemCount treats a null
     * argument as zero rows.
     */
    private ArrayList<Year_Array> category_array = new ArrayList<>();
    Context mContext;
    /**
     * Stays null until SetOnItemClickListener is called, and clicks before then are dropped.
     */
    OnItemClickListener mListener;

    public interface OnItemClickListener {
        /**
         * As this adapter fills them, position is always -1, click_action carries the row's status
         * and innerposition carries the row's adapter position.
         */
        public void onItemClick(View itemView, int position, String click_action, int innerposition);
    }

    // Constructor of adapter
    public Adapter_Year_Standard_Left(Context mContext, ArrayList<Year_Array> category_array) {
        this.category_array = category_array;
        this.mContext = mContext;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; attaching
     * here too would give the view a parent before the RecyclerView adds it.
     */
    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflate layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_year_standard_left, viewGroup, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder itemRowHolder
            , @SuppressLint("RecyclerView") final int position) {

        // Each bound row needs a non-null status for the equals check below, and "1" marks the
        // selected row.
        itemRowHolder.name_tv.setText(category_array.get(position).getName());

        // Selected row in the app colour, the others white
        if (category_array.get(position).getStatus().equals("1")) {
            itemRowHolder.name_tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));
            itemRowHolder.name_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            // Both colours are set in each branch because holders are recycled, so a holder that
            // last showed a selected row would otherwise keep the app colour.
            itemRowHolder.name_tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            itemRowHolder.name_tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        // Click event on row, reported with the row's status and its position
        itemRowHolder.click_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time rather than taken from the bound
                    // position, so it stays right after rows move without a rebind.
                    int pos = itemRowHolder.getAdapterPosition();
                    // For example, tapping the third row whose status is "0" reports (v, -1, "0",
                    // 2).
                    mListener.onItemClick(v, -1, category_array.get(pos).getStatus(), pos);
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
        CustomFontTextView name_tv;
        LinearLayout click_lay;

        /**
         * Looks up both views once per holder so that binding does not search the view tree for
         * every row.
         */
        public ItemRowHolder(View convertView) {
            super(convertView);
            // widget initialization
            click_lay = convertView.findViewById(R.id.click_lay);
            name_tv = convertView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns click reporting off.
     */
    public void SetOnItemClickListener(final OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}

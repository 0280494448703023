/*
 * Binds a list of event records into card rows of a RecyclerView. Each row shows the title, a
 * "from - to" time range, a day number and short month taken from a yyyy-MM-dd date string, a
 * Picasso-loaded image with a default icon fallback, and a randomly coloured rectangle behind the
 * time area. Taps on a card go to the one OnItemClickListener set through SetOnItemClickListener;
 * until one is set, taps do nothing. The adapter keeps the caller's list object itself rather than
 * a copy of it.
 */
package com.belrelia.chinmayavidhyalaya.package_events.adapter_package;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Event_Array;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import typeface.CustomFontTextView;

public class Adapter_Events extends RecyclerView.Adapter<Adapter_Events.ItemRowHolder> {

    Context mContext;
    /**
     * The empty initializer is replaced by the constructor argument, which may be null;
     * getItemCount treats null as zero rows.
     */
    private ArrayList<Event_Array> event_array = new ArrayList<>();
    OnItemClickListener mListener;

    public Adapter_Events(Context mContext, ArrayList<Event_Array> event_array) {
        this.event_array = event_array;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_events, parent, false);
        return new Adapter_Events.ItemRowHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final Adapter_Events.ItemRowHolder itemRowHolder, @SuppressLint("RecyclerView") int position) {

        itemRowHolder.title_tv.setText(event_array.get(position).getTitle());

        // Plain concatenation: a from time of 10:00 and a to time of 12:00 display as "10:00 -
        // 12:00".
        itemRowHolder.time_tv.setText(event_array.get(position).getFrom_time()+" - "+event_array.get(position).getTo_time());


        // Parses the stored date string; Locale.ENGLISH keeps parsing and the month names fixed
        // whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd", Locale.ENGLISH);
        // "dd" gives a two-digit day and "MMM" a three-letter English month abbreviation from the
        // same parsed date.
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM", Locale.ENGLISH);

        // The empty defaults are what gets displayed when the date is null, empty or unparseable.
        Date date_selected = null;
        String date_str = "";
        String month_str = "";

        if ((event_array.get(position).getDate_st() != null) && !(event_array.get(position).getDate_st().equals(""))){
            try {
                // On a ParseException date_selected stays null, so both labels fall through as
                // empty strings.
                date_selected = sdf.parse(event_array.get(position).getDate_st());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date_selected != null) {
                date_str = sdf1.format(date_selected);
                month_str = sdf2.format(date_selected);
            }
        }
        // Set on every bind so a recycled holder never keeps the previous row's day and month.
        itemRowHolder.date_tv.setText(date_str);
        itemRowHolder.month_tv.setText(month_str);



        //Background Change
        Random rnd = new Random();
        // A new drawable is made per bind with each RGB channel drawn from 0 to 255 at full alpha,
        // so a row's colour changes every time it is rebound.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        itemRowHolder.time_lay.setBackground(shape);

        // A null or empty URL skips Picasso and sets the default icon directly; otherwise the icon
        // shows until the load finishes.
        if ((event_array.get(position).getImage() != null) && !(event_array.get(position).getImage().equals(""))) {
            Picasso.get().load(event_array.get(position).getImage()).placeholder(R.mipmap.default_icon).into(itemRowHolder.main_image);
        }else {
            itemRowHolder.main_image.setImageResource(R.mipmap.default_icon);
        }



        // A fresh listener is attached on each bind, replacing the one from the holder's earlier
        // row.
        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // Sends -1 as position and "view_all" as the action; the real row index is
                    // read from the holder at click time, so it reflects where the row sits then,
                    // not where it was bound.
                    mListener.onItemClick(v, -1, "view_all",itemRowHolder.getPosition());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != event_array ? event_array.size() : 0);
    }

    /**
     * Looks up the child views once per inflated row so binds reuse them.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView main_image;
        LinearLayout time_lay;
        CustomFontTextView date_tv, month_tv, title_tv, time_tv;
        CardView cardView;

        public ItemRowHolder(View view) {
            super(view);

            this.cardView = view.findViewById(R.id.cardView);
            this.main_image = view.findViewById(R.id.main_image);
            this.date_tv = view.findViewById(R.id.date_tv);
            this.month_tv = view.findViewById(R.id.month_tv);
            this.title_tv = view.findViewById(R.id.title_tv);
            this.time_tv = view.findViewById(R.id.time_tv);
            this.time_lay = view.findViewById(R.id.time_lay);

        }

    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns clicks off.
     */
    public void SetOnItemClickListener(final OnItemClickListener mListener){
        this.mListener=mListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, String clickAction,int adapterPosition);
    }


}

/*
 * Binds gallery albums into RecyclerView cards. Each card shows the album's first image as a
 * cover, its title, its date string as given, and a count badge of its images on a randomly
 * coloured oval. Taps go to the single OnItemClickListener set through SetOnItemClickListener,
 * carrying the holder's current position. The adapter keeps the caller's list object rather than a
 * copy.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery.adapter_gallery_list;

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

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Gallery_List_Array;
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Images_List_Array;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import typeface.CustomFontTextView;

public class Adapter_Gallery_List extends RecyclerView.Adapter<Adapter_Gallery_List.ItemRowHolder> {

    Context mContext;
    /**
     * Replaced by the constructor argument; getItemCount treats a null list as zero rows.
     */
    private ArrayList<Gallery_List_Array> gallery_list_arrays = new ArrayList<>();
    OnItemClickListener mListener;

    public Adapter_Gallery_List(Context mContext, ArrayList<Gallery_List_Array> gallery_list_arrays) {
        this.gallery_list_arrays = gallery_list_arrays;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_list, parent, false);
        return new Adapter_Gallery_List.ItemRowHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final Adapter_Gallery_List.ItemRowHolder itemRowHolder,@SuppressLint("RecyclerView") int position) {


        // The isEmpty test comes first so get(0) is never reached on an album with no images; the
        // cover also falls back when the first image's URL is null or empty.
        if (!gallery_list_arrays.get(position).getImages_list_arrays().isEmpty() && (gallery_list_arrays.get(position).getImages_list_arrays().get(0).getImage_st() != null) && !(gallery_list_arrays.get(position).getImages_list_arrays().get(0).getImage_st().equals(""))) {
            Picasso.get().load(gallery_list_arrays.get(position).getImages_list_arrays().get(0).getImage_st()).placeholder(R.mipmap.default_icon).into(itemRowHolder.main_image);
        }else {
            itemRowHolder.main_image.setImageResource(R.mipmap.default_icon);
        }

        itemRowHolder.title_tv.setText(gallery_list_arrays.get(position).getTitle());

        // Shown exactly as stored, with no parsing or reformatting.
        itemRowHolder.date_tv.setText(gallery_list_arrays.get(position).getDate_st());

        // An album with no images hides the badge; the text is still reset so a recycled holder
        // holds no stale count.
        if(gallery_list_arrays.get(position).getImages_list_arrays().size() == 0){
            itemRowHolder.img_count_tv.setText("0");
            itemRowHolder.img_count_tv.setVisibility(View.GONE);
        }else {
            // The badge shows the list size, so an album of 5 images shows "5", and the badge is
            // made visible again in case a recycled holder had it hidden.
            itemRowHolder.img_count_tv.setText(String.valueOf(gallery_list_arrays.get(position).getImages_list_arrays().size()));
            itemRowHolder.img_count_tv.setVisibility(View.VISIBLE);
        }

        //Background Change
        Random rnd = new Random();
        // A new oval drawable per bind with random opaque RGB channels from 0 to 255, so the badge
        // colour changes whenever the row is rebound.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        itemRowHolder.img_count_tv.setBackground(shape);


        // Reattached on every bind, replacing the listener left from the holder's earlier row.
        itemRowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // The position argument is always -1 and the action "view_all"; the listener
                    // has to use the last argument to find the album.
                    mListener.onItemClick(v, -1, "view_all",itemRowHolder.getPosition());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != gallery_list_arrays ? gallery_list_arrays.size() : 0);
    }

    /**
     * Caches child view lookups once per inflated card.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView main_image;
        CustomFontTextView title_tv, date_tv, img_count_tv;
        CardView cardView;

        public ItemRowHolder(View view) {
            super(view);

            this.cardView = view.findViewById(R.id.cardView);
            this.main_image = view.findViewById(R.id.main_image);
            this.title_tv = view.findViewById(R.id.title_tv);
            this.date_tv = view.findViewById(R.id.date_tv);
            this.img_count_tv = view.findViewById(R.id.img_count_tv);

        }

    }

    /**
     * Holds one listener; a later call replaces it.
     */
    public void SetOnItemClickListener(final OnItemClickListener mListener){
        this.mListener=mListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position, String clickAction,int adapterPosition);
    }


}

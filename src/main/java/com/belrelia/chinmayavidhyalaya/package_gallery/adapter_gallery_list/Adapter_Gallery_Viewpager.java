/*
 * Pages through a list of images, one full page each, in a zoomable image view. instantiateItem
 * inflates a page, loads the image with Picasso or the default icon, adds the page to the
 * ViewPager and returns that same view as the page key. isViewFromObject matches pages by
 * identity, and destroyItem removes the keyed view again.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery.adapter_gallery_list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.package_gallery.array_package.Images_List_Array;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_Gallery_Viewpager extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    ArrayList<Images_List_Array> array_list = new ArrayList<>();

    public Adapter_Gallery_Viewpager(Context context,  ArrayList<Images_List_Array> array_list){
        this.context = context;
        this.array_list = array_list;
        // The inflater is fetched once here and reused for every page.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array_list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key is the page view itself, so identity comparison suffices; the cast needs the
        // layout root to be a LinearLayout.
        return view == ((LinearLayout)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflated without attaching so it can be added explicitly below, exactly once.
        View view = layoutInflater.inflate(R.layout.adapter_gallery_viewpager,container,false);

        ZoomageView imageView = view.findViewById(R.id.mzoomView);


        if ((array_list.get(position).getImage_st() != null) && !(array_list.get(position).getImage_st().equals(""))) {
            Picasso.get().load(array_list.get(position).getImage_st()).placeholder(R.mipmap.default_icon).into(imageView);
        }else {
            imageView.setImageResource(R.mipmap.default_icon);
        }

        // The cast means this adapter only works with a ViewPager as container.
        ViewPager vp = (ViewPager)container;
        vp.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ViewPager vp = (ViewPager)container;
        // Removes the same view that instantiateItem added and returned as the key.
        vp.removeView((LinearLayout)object);
    }
}

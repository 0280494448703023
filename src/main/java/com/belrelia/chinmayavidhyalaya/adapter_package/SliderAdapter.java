/*
 * Feeds a ViewPager one page per Slider_Array, building each page's view when the pager asks for
 * it and removing it when the pager drops it. instantiateItem returns the page view itself as the
 * page's key, so isViewFromObject can compare by identity. destroyItem casts that same key back to
 * a View to remove it. The list passed in is kept as given, so getCount follows its size.
 */
package com.belrelia.chinmayavidhyalaya.adapter_package;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.array_package.Slider_Array;

import java.util.ArrayList;

import typeface.CustomFontTextView;

/**
 * Pager of tutorial slides: each page shows the slide's image with its title and description.
 */
public class SliderAdapter extends PagerAdapter {

    private Context context;
    /**
     * Fetched once in the constructor from the context's system service and reused for every page.
     */
    private LayoutInflater layoutInflater;
    ArrayList<Slider_Array> array_list = new ArrayList<>();

    public SliderAdapter(Context context, ArrayList<Slider_Array> array_list) {
        this.context = context;
        this.array_list = array_list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array_list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching so that the view is added to the container exactly once,
        // below.
        View view = layoutInflater.inflate(R.layout.slider_item, container, false);

        ImageView slide_iv = view.findViewById(R.id.slide_iv);
        CustomFontTextView title_tv = view.findViewById(R.id.slide_title_tv);
        CustomFontTextView description_tv = view.findViewById(R.id.slide_description_tv);

        // getImage is a drawable resource id, as setImageResource takes.
        slide_iv.setImageResource(array_list.get(position).getImage());
        title_tv.setText(array_list.get(position).getTitle());
        description_tv.setText(array_list.get(position).getDescription());

        // The pager expects instantiateItem to add the page to the container itself, and the
        // returned view is the key later passed to destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

/*
 * Supplies circular profile-image cells for a list of users through BaseAdapter. getView inflates
 * a new cell on each call and loads the user's image with Picasso, falling back to a default icon
 * when the URL is null or empty.
 */
package com.belrelia.chinmayavidhyalaya.package_events.adapter_package;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrelia.chinmayavidhyalaya.R;
import com.belrelia.chinmayavidhyalaya.package_events.array_package.Interest_User_Array;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Adapter_Interested_User extends BaseAdapter {

    private Context mContext;
    LayoutInflater layoutInflater;
    ArrayList<Interest_User_Array> interest_User_Array = new ArrayList<>();

    public Adapter_Interested_User(Context mContext, ArrayList<Interest_User_Array> interest_User_Array) {
        this.mContext = mContext;
        this.interest_User_Array = interest_User_Array;
    }

    @Override
    public int getCount() {
        return interest_User_Array.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position index rather than the user record, matching getItemId.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new view is inflated on every call; the recycled view passed in is overwritten and not
        // reused.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.adapter_event_interest_users, parent, false);


        CircleImageView pro_image = view.findViewById(R.id.pro_image);
        // setForegroundGravity is a View method that needs API level M, which is why getView is
        // marked RequiresApi.
        pro_image.setForegroundGravity(GravityCompat.START);

        // A null or empty URL sets the default icon directly; otherwise Picasso shows it as a
        // placeholder until the image arrives.
        if ((interest_User_Array.get(position).getImage() != null) && !(interest_User_Array.get(position).getImage().equals(""))) {
            Picasso.get().load(interest_User_Array.get(position).getImage()).placeholder(R.mipmap.default_icon).into(pro_image);
        }else {
            pro_image.setImageResource(R.mipmap.default_icon);
        }

        return view;
    }
}

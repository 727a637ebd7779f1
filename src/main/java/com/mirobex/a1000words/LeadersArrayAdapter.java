/*
 * Binds Leader records to list rows. It inflates the row layout when no recycled view is given,
 * loads the leader's profile picture by id, picks a flag drawable from the locale, colours the
 * current user's names red, and fills in rank, names and score.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirobex.flashcardcommon.Leader;
import com.mirobex.flashcardcommon.User;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeadersArrayAdapter extends ArrayAdapter<Leader> {

    private Context mContext;
    private int mResource;

    /**
     * Holds the same list handed to the superclass; getView reads leaders from it by position.
     */
    private List<Leader> leadersList = new ArrayList<>();

    public LeadersArrayAdapter(Context context,
                               int resource,
                               ArrayList<Leader> objects)
    {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        leadersList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused, so every view below is set on each call to avoid showing a
        // previous leader's data.
        if(convertView == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(mResource, parent, false);
        }

        Leader leader = leadersList.get(position);

        ImageView ivFlag = convertView.findViewById(R.id.ivFlag);
        ImageView ivPic = convertView.findViewById(R.id.ivPic);

        // The picture address is built from the leader id; NO_STORE keeps the download out of
        // Picasso's disk cache, and the placeholder shows until it loads.
        Picasso.get()
                .load("https://graph.facebook.com/"+leader.getId()+"/picture?type=square")
                .networkPolicy(NetworkPolicy.NO_STORE)
                .placeholder(R.drawable.fb_deafault)
                .into(ivPic);

        // Without a locale the row shows no flag, also when it is recycled.
        if(leader.getLocale()!=null) {
            // Takes the part of the locale before the first comma, then the part after "_"; for
            // example "en_US,x" becomes "us". That name is looked up as a drawable, and
            // getIdentifier gives 0 when no match exists.
            String flag = leader.getLocale().split(",")[0].toLowerCase();
            if (flag.contains("_")) {
                flag = flag.split("_")[1];
            }
            ivFlag.setImageResource(mContext.getResources().getIdentifier(flag, "drawable", mContext.getPackageName()));
        } else ivFlag.setImageResource(R.drawable.noflag);

        TextView tvLeaderPos = convertView.findViewById(R.id.tvleaderID);
        TextView tvLeaderName = convertView.findViewById(R.id.tvLeaderName);
        TextView tvLeaderLastName = convertView.findViewById(R.id.tvLeaderLastname);
        TextView tvScore = convertView.findViewById(R.id.tvScore);

        // The comparison calls equals on leader.getId(), which the picture request also relies on.
        String currentUserId = User.getInstance().getFacebookUserID();

        if (leader.getId().equals(currentUserId)) {
            // 0xffff0000 is opaque red in ARGB.
            tvLeaderName.setTextColor(0xffff0000);
            tvLeaderLastName.setTextColor(0xffff0000);
        } else {
            // Other rows are reset explicitly because a recycled row may still be red.
            tvLeaderName.setTextColor(mContext.getResources().getColor(R.color.leadercolor));
            tvLeaderLastName.setTextColor(mContext.getResources().getColor(R.color.leadercolor));
        }

        // A stored position of 0 falls back to the list index, so the leader at index 4 shows "5".
        if (leader.getPosition() != 0) {
            tvLeaderPos.setText(String.valueOf(leader.getPosition()));
        } else {
            tvLeaderPos.setText(String.valueOf(position+1));
        }
        tvLeaderName.setText(leader.getName());
        tvLeaderLastName.setText(leader.getLastname());
        tvScore.setText(String.valueOf(leader.getScore()));

        return convertView;
    }
}

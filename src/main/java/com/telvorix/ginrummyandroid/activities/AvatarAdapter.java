/*
 * Feeds a fixed array of AvatarData into a RecyclerView, one avatar per row, and turns a tap into
 * a saved opponent choice. Tapping row n writes n as the pref_opponent setting, so the array order
 * must match the opponent ids.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummy.R;

class AvatarAdapter extends RecyclerView.Adapter<AvatarDataViewHolder> {

    private final AvatarData[] avatars;

    public AvatarAdapter(final AvatarData[] avatars) {
        this.avatars = avatars;
    }

    @Override
    public void onBindViewHolder(final AvatarDataViewHolder holder, final int position) {
        holder.bind(avatars[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row position doubles as the opponent id, so a tap on the third avatar stores
                // 2; listeners of pref_opponent, such as the chooser screen, react to this write.
                GameSettings.setOpponent(holder.itemView.getContext(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return avatars.length;
    }

    @Override
    public AvatarDataViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.avatar, null);
        return new AvatarDataViewHolder(rowView);
    }
}

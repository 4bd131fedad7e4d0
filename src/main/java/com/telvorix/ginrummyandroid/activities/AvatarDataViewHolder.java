/*
 * Holds one avatar row and finds the ivAvatar view once, at construction; bind only sets that
 * view's background, so the other AvatarData fields are not shown here.
 */
package com.telvorix.ginrummyandroid.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummy.R;

class AvatarDataViewHolder extends RecyclerView.ViewHolder {

    private final View avatarView;

    public AvatarDataViewHolder(final View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.ivAvatar);
    }

    public void bind(final AvatarData avatarData) {
        avatarView.setBackgroundResource(avatarData.backgroundRes);
    }
}

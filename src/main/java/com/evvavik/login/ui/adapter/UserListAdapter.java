/*
 * Shows saved login accounts in a RecyclerView; each row has a display name, a relative last-login
 * time, an icon and two optional markers. Callers configure it through setters: the layout params
 * applied to each newly created row, whether delete icons show, and listeners for row and delete
 * clicks. Binding reads UserManager's singleton for the icon and for which user gets the
 * frequent-login label. Clicks are reported back only as adapter positions.
 */
package com.evvavik.login.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.R;
import com.evvavik.login.bean.User;
import com.evvavik.login.model.UserManager;
import com.evvavik.util.PGCommonUtil;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    ArrayList<User> users;
    Activity activity;
    /**
     * Applied to each row in onCreateViewHolder; rows created before setLayoutParams is called
     * keep whatever params they had.
     */
    ConstraintLayout.LayoutParams layoutParams;
    boolean showDeleteIcon;
    OnClickItemListener onClickItemListener;
    OnClickItemDeleteListener onClickItemDeleteListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cl_userItemLayout;
        TextView tv_displayName;
        TextView tv_lastLoginTime;
        ImageView iv_icon;
        ImageView iv_label;
        ImageView iv_deleteRecord;

        public ViewHolder(View itemView) {
            super(itemView);
            cl_userItemLayout = itemView.findViewById(R.id.cl_user_item_layout);
            tv_displayName = itemView.findViewById(R.id.tv_display_name);
            tv_lastLoginTime = itemView.findViewById(R.id.tv_last_login_time);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_label = itemView.findViewById(R.id.iv_often_label);
            iv_deleteRecord = itemView.findViewById(R.id.iv_delete_record);
        }
    }


    public UserListAdapter(ArrayList<User> _users, Activity _activity) {
        users = _users;
        activity = _activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.item_user_login_info, null);
        rootView.setLayoutParams(layoutParams);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        holder.tv_displayName.setText(user.getDisplayName());
        // The last_login_time string is a format template; its placeholder is filled with
        // PGCommonUtil's text for the time elapsed since the stored timestamp.
        String lastLoginTime = String.format(activity.getString(R.string.last_login_time), PGCommonUtil.getHowLongSinceLastTime(user.getLastLoginTimestamp(), activity));
        holder.tv_lastLoginTime.setText(lastLoginTime);
        holder.iv_icon.setImageDrawable(UserManager.getInstance().getIconDrawableByUser(user));
        // Compares by reference, so the label shows only when the list holds the very same User
        // object UserManager returns, not an equal copy. INVISIBLE rather than GONE keeps the
        // label's space in the layout.
        if (UserManager.getInstance().getOftenLoginUser() == user) {
            holder.iv_label.setVisibility(View.VISIBLE);
        } else {
            holder.iv_label.setVisibility(View.INVISIBLE);
        }

        holder.cl_userItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemListener != null) {
                    // The position reported is the one captured when this row was bound.
                    onClickItemListener.onClick(view, position);
                }
            }
        });

        // The flag is read at bind time, so after setShowDeleteIcon the caller must rebind rows,
        // for example through notifyDataSetChanged, before visible rows change.
        if (showDeleteIcon) {
            holder.iv_deleteRecord.setVisibility(View.VISIBLE);
            holder.iv_deleteRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickItemDeleteListener != null) {
                        onClickItemDeleteListener.onClick(view, position);
                    }
                }
            });
        } else {
            holder.iv_deleteRecord.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never indexes it.
        return users == null ? 0 : users.size();
    }

    public void setLayoutParams(ConstraintLayout.LayoutParams _layoutParams) {
        layoutParams = _layoutParams;
    }

    public void setShowDeleteIcon(boolean flag) {
        showDeleteIcon = flag;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    /**
     * 点击登录列表点击每一项的监听器
     */
    public interface OnClickItemListener {
        void onClick(View v, int position);
    }

    public void setOnClickItemDeleteListener(OnClickItemDeleteListener listener) {
        this.onClickItemDeleteListener = listener;
    }

    /**
     * 点击列表每一项中删除图标的监听器
     */
    public interface OnClickItemDeleteListener {
        void onClick(View v, int position);
    }

}

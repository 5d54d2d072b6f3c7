package com.evvavik.login.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvavik.R;

/**
 * Shows one text, e.g. the contact info or a success note. Back is the hosting activity's button.
 */
public class MoreInfoFragment extends Fragment {

    /**
     * The text travels in arguments so it survives fragment recreation.
     */
    public static MoreInfoFragment newInstance(String text) {
        MoreInfoFragment fragment = new MoreInfoFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_info, container, false);
        ((TextView) view.findViewById(R.id.tv_more_info)).setText(requireArguments().getString("text"));
        return view;
    }
}

/*
 * Builds the user-centre button list: every login type leaves the change-phone entry hidden. The
 * privacy policy, user policy and confidentiality agreement buttons each open PolicyActivity with
 * a title and a page URL from URLProvider.
 */
package com.evvavik.login.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvavik.R;
import com.evvavik.config.URLProvider;
import com.evvavik.login.model.UserManager;
import com.evvavik.login.ui.PGUserFragmentCenter;
import com.evvavik.login.ui.PolicyActivity;

public class UserCenterBtnListFragment extends Fragment {

    /**
     * Takes no arguments; the view reads the current user itself when it is built.
     */
    public static UserCenterBtnListFragment newInstance() {
        return new UserCenterBtnListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds it.
        View view = inflater.inflate(R.layout.fragment_user_center_btn_list, container, false);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        // Every branch below also sets GONE, so the entry stays hidden whatever the login type;
        // only type 1 gets its click handler.
        view.findViewById(R.id.ll_btn_modify_phone).setVisibility(View.GONE);
        // Needs a current user in UserManager before this view is created.
        switch (UserManager.getInstance().getCurrentUser().getLoginType()) {
            case 1:
                view.findViewById(R.id.ll_btn_modify_phone).setVisibility(View.GONE);
                view.findViewById(R.id.ll_btn_modify_phone).setOnClickListener(v -> onClickModifyPhone(v));

                break;

            default:
                view.findViewById(R.id.ll_btn_modify_phone).setVisibility(View.GONE);
                break;

        }

        // These three handlers are attached for every login type.
        view.findViewById(R.id.ll_btn_privacy_policy).setOnClickListener(v -> onClickPrivacyPolicy(v));
        view.findViewById(R.id.ll_btn_user_policy).setOnClickListener(v -> onClickUserPolicy(v));
        view.findViewById(R.id.ll_btn_confidentiality_agreement).setOnClickListener(v -> onClickConfidentialityAgreement(v));

    }


    /**
     * Opens the first of the two phone-change steps; ModifyOldPhoneFragment then leads to
     * ModifyNewPhoneFragment.
     */
    private void onClickModifyPhone(View v) {
        PGUserFragmentCenter.getInstance().switchFragment(ModifyOldPhoneFragment.newInstance());
    }

    private void onClickPrivacyPolicy(View v) {
        // Both title extras get the same string. The URL code chosen here decides which
        // page PolicyActivity loads from POLICY_CONTENT_URL.
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_privacy_policy_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_privacy_policy_title));
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.PRIVACY_POLICY_URL));
        // Starts a separate activity instead of going through PGUserFragmentCenter.switchFragment,
        // as the phone entry does.
        startActivity(intent);
    }

    private void onClickUserPolicy(View v) {
        // Same extras as the privacy page, with the user-policy title and URL.
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_user_policy_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_user_policy_title));
        // getURL is called on each tap, so this fragment keeps no copy of the URL.
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.USER_POLICY_URL));
        startActivity(intent);
    }

    private void onClickConfidentialityAgreement(View v) {
        // Same extras as the privacy page, with the confidentiality title and URL.
        Intent intent = new Intent(requireActivity(), PolicyActivity.class);
        intent.putExtra(PolicyActivity.POLICY_TITLE1, getString(R.string.evmenex_confidentiality_agreement_title));
        intent.putExtra(PolicyActivity.POLICY_TITLE2, getString(R.string.evmenex_confidentiality_agreement_title));
        intent.putExtra(PolicyActivity.POLICY_CONTENT_URL, URLProvider.getURL(URLProvider.URLCode.CONFIDENTIALITY_AGREEMENT));
        // Each tap starts a new PolicyActivity launch with default intent flags.
        startActivity(intent);
    }

}

/*
 * Hosts the workbench screen, showing either the classic fragment or a container fragment for the
 * current workbench. On create it reads the account's home-revision flag. If the flag is off, it
 * shows the classic fragment. If it is on, it loads the current workbench and picks classic when
 * its id is "1" and the container otherwise. Fragments are kept in the fragment manager under
 * their tag and switched by show and hide, with currentFragment tracking the visible one. A
 * ChangeWorkEvent from the event bus switches between the two kinds when the new workbench id
 * calls for the other one.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.event.ChangeWorkEvent;
import com.pelvara.app.oa.work.fragment.NewContainerFragment;
import com.pelvara.app.oa.work.fragment.OldFragment;
import com.pelvara.app.oa.work.model.WorkEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;

import de.greenrobot.event.EventBus;

/**
 * 工作台管理器
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the first switchFragment call. onActivityResult dereferences it for request code
     * 2002.
     */
    Fragment currentFragment;
    /**
     * Passed as the "workInfo" argument only when a container fragment is first created.
     */
    WorkEntity currentWork;

    /**
     * Reuses the fragment already stored under tag, or creates one. "经典版工作台" yields OldFragment,
     * and any other tag yields NewContainerFragment. Because arguments are set only on creation, a
     * reused container keeps the workbench it was made with. The previous fragment is hidden only
     * when it differs. commitAllowingStateLoss lets the switch run from network callbacks after
     * state is saved. A failed commit is only logged, and currentFragment is updated anyway.
     */
    private void switchFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragment == null) {
            if (tag.equals("经典版工作台")) {
                fragment = new OldFragment();
            } else {
                fragment = new NewContainerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("workInfo", currentWork);
                fragment.setArguments(bundle);
            }
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            PelvaraLog.log("是否切换==" + e.getMessage());
        }
        currentFragment = fragment;
    }

    /**
     * 加载当前正在使用的工作台
     */
    private void loadCurrentWork() {
        showDialog();
        // Cached and fresh responses go through the same selection logic below.
        BaseRequest request = PelvaraRestClient.get("api/hp/wb/current").tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.execute(new WbgResponseCallback<WbgResponse<WorkEntity>>() {
            @Override
            public void onCacheSuccess(WbgResponse<WorkEntity> response) {
                dismissDialog();
                currentWork = response.data;
                // Id "1" selects the classic tag. Any other id, for example "5", selects "管理器",
                // which becomes a container fragment.
                if ("1".equals(currentWork.getId())) {
                    switchFragment("经典版工作台");
                } else {
                    switchFragment("管理器");
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error only the dialog closes, so no fragment is shown if nothing was shown
                // before.
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<WorkEntity> response) {
                dismissDialog();
                currentWork = response.data;
                if ("1".equals(currentWork.getId())) {
                    switchFragment("经典版工作台");
                } else {
                    switchFragment("管理器");
                }
            }
        });
    }

    /**
     * Quietly stops if the profile, its nested profile or its settings is missing. Otherwise it
     * stores the profile in Account and then chooses a fragment the same way onCreate does.
     */
    public void getProfileInfo() {
        GetRequest request = PelvaraRestClient.get("auth/profile")
                .tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                Profile info = response.data;
                if (info == null || info.profile == null || info.settings == null) {
                    return;
                }
                Account.getInstance().update(info);
                if (info.profile.openHomeRevision) {
                    loadCurrentWork();
                } else {
                    switchFragment("经典版工作台");
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    /**
     * The two checks are independent. Result code 20 finishes the screen, and request code 2002 is
     * forwarded to the visible fragment, so both can apply to one result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (20 == resultCode) {
            finish();
        }
        if (2002 == requestCode) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        ButterKnife.bind(this);
        // Registration lets onEvent receive ChangeWorkEvent. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        if (Account.getInstance().getOpenHomeRevision()) {
            loadCurrentWork();
        } else {
            switchFragment("经典版工作台");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Switches only when the kind must change. A container plus new id "1" goes to classic, and
     * classic plus any other id goes to the container. When the old and new kinds already match,
     * nothing is switched, so a visible container keeps its earlier arguments.
     */
    public void onEvent(ChangeWorkEvent event) {
        showDialog();
        currentWork = event.workEntity;
        if (currentFragment instanceof NewContainerFragment && "1".equals(currentWork.getId())) {
            switchFragment("经典版工作台");
        } else if (currentFragment instanceof OldFragment && !"1".equals(currentWork.getId())) {
            switchFragment("管理器");
        }
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

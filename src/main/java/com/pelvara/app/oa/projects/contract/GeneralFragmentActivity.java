/*
 * Hosts any Fragment class named in the intent, under an optional toolbar title. startAction
 * stores the class and title, plus extra arguments in the overload. onCreate creates the fragment
 * through reflection, hands it every intent extra as arguments, and adds it to content_container
 * only on first creation.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * 此Activity为合同模块服务 ，在需要显示普通fragment的地方使用。
 */
public class GeneralFragmentActivity extends BaseActivity {
    public static void startAction(Context context, Class clz, String title) {

        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_fragment_layout);
        initToolbar();
        Intent intent = getIntent();
        if (intent != null) {
            Class clz = (Class) intent.getSerializableExtra("clz");
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) setTitle(title);

            Bundle bundle = intent.getExtras();
            // After recreation the fragment manager restores the fragment itself, so adding it
            // again would create a duplicate.
            if (clz != null && savedInstanceState == null) {
                try {
                    // The class needs an accessible no-argument constructor; reflection errors are
                    // only printed, which leaves the container empty.
                    Fragment fragment = (Fragment) Class.forName(clz.getName()).newInstance();
                    if (fragment != null) {
                        // The arguments include the "title" and "clz" extras as well as any caller
                        // bundle.
                        fragment.setArguments(bundle);
                    }
                    getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment).commitAllowingStateLoss();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public static void startAction(Context context, Class clz, Bundle bundle, String title) {

        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        // putExtras runs last, so keys named "title" or "clz" in the bundle replace the values set
        // above.
        intent.putExtras(bundle);
        context.startActivity(intent);

    }
}

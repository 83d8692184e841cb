/*
 * Shows one file's image in a themed page. newInstance stores the file both on the instance and in
 * the arguments under "File". onCreate then inflates the layout, paints the root and two child
 * views with the theme's white, and gives the file's absolute path to the WebViewForPic.
 * onCreateView returns that same view, building it only if mView is still null. mFile is also
 * saved under KEY_CONTENT, so getTitle can still report the name after the fragment is restored.
 */
package com.pelvara.oa.mail.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.view.WebViewForPic;

import java.io.File;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class MyFragment extends Fragment {

    /**
     * Held per instance: getTitle reports the file passed to this fragment's newInstance call or
     * restored from its own state.
     */
    private File mFile;

    private View mView;
    /**
     * Key for the copy of mFile written in onSaveInstanceState; it is separate from the "File"
     * argument key, which drives image loading.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private WebViewForPic webViewForPic;

    public static MyFragment newInstance(File file) {
        MyFragment fragment = new MyFragment();
        fragment.mFile = file;

        Bundle args = new Bundle();
        // The fragment framework keeps arguments across recreation, so onCreate and onCreateView
        // load the image from this entry rather than from mFile.
        args.putSerializable("File", file);

        fragment.setArguments(args);

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 20; i++) {
            builder.append(file.getName()).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public String getTitle() {
        return mFile.getName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the bundle is null, so mFile keeps the value newInstance assigned.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mFile = (File) savedInstanceState.getSerializable(KEY_CONTENT);
        }
        // The image path comes from the arguments rather than mFile, so it is available even when
        // there is no saved state.
        File file = (File) getArguments().getSerializable("File");

        mView = View.inflate(PelvaraOAApplication.getInstance(),
                R.layout.attachdetail_layout, null);
        // Each color id is picked by GlobalField.themeMode.getId from the base white resource, so
        // the colors follow whatever theme mode is set when this runs.
        mView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
        mView.findViewById(R.id.ll_empty_mailsubject).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
        mView.findViewById(R.id.pic_view).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
        webViewForPic = mView.findViewById(R.id.webview_for_pic_view);

        webViewForPic.loadImg(file.getAbsolutePath());
    }

    public WebViewForPic getWebViewForPic() {
        return webViewForPic;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreate normally sets mView first, so this branch runs only when it is still null;
        // returning the same view keeps the already loaded image.
        if (mView == null) {
            File file = (File) getArguments().getSerializable("File");

            mView = View.inflate(PelvaraOAApplication.getInstance(),
                    R.layout.attachdetail_layout, null);
            mView.setBackgroundColor(Color.BLACK);
            mView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
            mView.findViewById(R.id.ll_empty_mailsubject).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
            mView.findViewById(R.id.pic_view).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.white)));
            webViewForPic = mView.findViewById(R.id.webview_for_pic_view);
            webViewForPic.loadImg(file.getAbsolutePath());
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated instance would have no mFile for getTitle, because newInstance
        // is not called again.
        outState.putSerializable(KEY_CONTENT, mFile);
    }

}

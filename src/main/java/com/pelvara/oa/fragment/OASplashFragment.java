/*
 * Displays one image, chosen by the caller's arguments, in an inflated layout.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class OASplashFragment extends Fragment
{

    public OASplashFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Inflated with attachToRoot set to false; the fragment manager adds it to the container.
        View view = inflater.inflate(0x7f030149, container, false);
        ImageView imageView = view.findViewById(0x7f0b057f);
        // Requires an arguments bundle; if the _imageid key is missing, getInt returns 0.
        imageId = getArguments().getInt("_imageid");
        imageView.setImageResource(imageId);
        return view;
    }

    private int imageId;
}

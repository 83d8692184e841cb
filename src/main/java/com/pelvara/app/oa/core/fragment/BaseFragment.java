/*
 * Empty abstract subclass of the support-library Fragment that adds no members.
 */
package com.pelvara.app.oa.core.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}

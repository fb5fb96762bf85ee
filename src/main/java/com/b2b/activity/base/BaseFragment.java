/*
 * Base class for fragments: it declares request queue and image loader fields and shows short
 * toasts through the host activity.
 */
package com.b2b.activity.base;

import android.app.Fragment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {
    protected RequestQueue mQueue;
    protected ImageLoader imageLoader;

    public void showToast(String msg) {
        // Uses getActivity as the toast context, so this needs the fragment to be attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}

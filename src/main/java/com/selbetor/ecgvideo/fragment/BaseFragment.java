/*
 * Plain AndroidX Fragment subclass that adds no fields or behaviour of its own.
 */
package com.selbetor.ecgvideo.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}

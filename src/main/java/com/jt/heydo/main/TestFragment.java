package com.jt.heydo.main;

import android.support.v4.app.Fragment;

/**
 * Placeholder class of the Live tab: FcMainActivity opens the live screen instead of showing it.
 */
public class TestFragment extends Fragment {
}

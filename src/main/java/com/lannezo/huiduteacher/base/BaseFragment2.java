package com.lannezo.huiduteacher.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments.
 */
public class BaseFragment2 extends Fragment {
}

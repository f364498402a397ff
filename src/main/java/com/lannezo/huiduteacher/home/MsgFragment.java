package com.lannezo.huiduteacher.home;

import android.support.v4.app.Fragment;

/**
 * Messages tab; its RefreshEvent asks the class list to reload.
 */
public class MsgFragment extends Fragment {

    /**
     * Posted on the event bus; a non-empty content makes the class list reload.
     */
    public static class RefreshEvent {
        public String content;
    }
}

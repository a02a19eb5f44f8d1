/*
 * The second multi-screen layout: the three panes of MultiScreenThreeActivity, with all of its
 * behaviour, arranged as one wide pane above two side by side (activity_vlcplayer_multiplayer2).
 */
package com.dortevik.iptvforgeo.Activities;

import com.dortevik.iptvforgeo.R;

public class MultiScreenTwoActivity extends MultiScreenThreeActivity {

    /**
     * The parent's onCreate sets its own layout; this screen puts its own in place, with the same
     * ids.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_vlcplayer_multiplayer2);
    }
}

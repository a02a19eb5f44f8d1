/*
 * The built-in player that movie, latest-movie, episode and live channel screens open when their
 * player setting is "Build-In Player". It is PlayerScreenActivity under the name its callers use:
 * that screen reads the extras id, position, isLive, type ("movie", "latestMovie" or "series")
 * and isSecondAdapter (the callers' name and LiveCheck are not needed), builds the stream URL,
 * records the item as recently watched and plays it full screen.
 */
package com.dortevik.iptvforgeo.CustomPlayerUI;

import com.dortevik.iptvforgeo.Activities.PlayerScreenActivity;

public class PlayerActivity extends PlayerScreenActivity {
}

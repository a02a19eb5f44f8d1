/*
 * One programme of the XMLTV guide that SplashActivity keeps in Constants.AllData: title,
 * description, start and stop (XMLTV time, e.g. "20240101120000 +0000") and the channel id.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class LiveEpg {

    private String title;
    private String desc;
    private String start;
    private String stop;
    private String channelId;

    public LiveEpg() {
    }

    public LiveEpg(String title, String desc, String start, String stop, String channelId) {
        this.title = title;
        this.desc = desc;
        this.start = start;
        this.stop = stop;
        this.channelId = channelId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}

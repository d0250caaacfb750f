package com.weltario.play.bean;

/** One tracking event, sent as JSON in the "data" parameter of track.do. */
public class TrackingBean {
    private String actionId, machineId, trackData, action;
    private long time;
    private int userid;

    public void setActionId(String s) { actionId = s; }
    public void setMachineId(String s) { machineId = s; }
    public void setTime(long t) { time = t; }
    public void setUserid(int id) { userid = id; }
    public void setTrackData(String s) { trackData = s; }
    public void setAction(String s) { action = s; }
}

/*
 * Serializable notification request passed from a caller to NotificationService: a title, message,
 * display time, icon and id travel in the Intent, while the Intent and Activity fields are
 * transient and survive only in-process. isRemoveOnly marks a message carrying no activity, intent
 * or icon.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class NotificationMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

	private String m_Msg = "";             //消息内容
    private String m_Title = "";
    private int    m_SpecialID = 0;     //特殊ID
    private int    m_IconID = 0;        //图标ID
    /**
     * Compared against System.currentTimeMillis by NotificationService, so it is an absolute epoch
     * time in milliseconds.
     */
    private long   m_Time = 0L;         //显示时间
    // Not serialisable: NotificationService carries these two in-process, not in the Intent.
    private transient Intent m_Intent = null;     //启动Activity的Intent
    private transient Activity m_Activity = null; //需要弹出通知栏的Activity
    
    public NotificationMessage()
    {
    	
    }
    
    /**
     * Leaves icon, intent and activity unset, so the message counts as remove-only.
     */
    public NotificationMessage(int tSpecialID)
    {
        m_Msg = "";
        m_Title = "";
        m_SpecialID = tSpecialID;
        m_Time = 0L;
        m_IconID = 0;        //图标ID
        m_Intent = null;     //启动Activity的Intent
        m_Activity = null; //需要弹出通知栏的Activity
    }

    public NotificationMessage(int tSpecialID, String tTitle, String tMsg, long tTime, int iconID, Intent tIntent, Activity tAct)
    {
        m_Msg = tMsg;
        m_Title = tTitle;
        m_SpecialID = tSpecialID;
        m_Time = tTime;
        m_IconID = iconID;        //图标ID
        m_Intent = tIntent;     //启动Activity的Intent
        m_Activity = tAct; //需要弹出通知栏的Activity
    }

    public String getMsg()
    {
        return m_Msg;
    }

    public int getSpecialID()
    {
        return m_SpecialID;
    }

    public String getTitle()
    {
        return m_Title;
    }

    public long getTime()
    {
        return m_Time;
    }

    public int getIconID()
    {
        return m_IconID;
    }
    
    public void setIconID(int IconID)
    {
        m_IconID = IconID;
    }

    public Intent getIntent()
    {
        return m_Intent;
    }
    
    public void setIntent(Intent intent)
    {
        m_Intent = intent;
    }

    public Activity getActivity()
    {
        return m_Activity;
    }
    
    public void setActivity(Activity activity)
    {
        m_Activity = activity;
    }
    
    /**
     * True only when activity and intent are both null and the icon id is 0; NotificationService
     * drops such messages without showing anything and does not attach its stored intent or
     * activity to them.
     */
    public boolean isRemoveOnly()
    {
    	if(m_Activity==null && m_Intent==null && m_IconID==0)
    		return true;
    	
    	return false;
    }
}

/*
 * Background service that queues NotificationMessages and posts each one once its time has passed.
 * SendNotificationService, called from an activity, keeps the message's intent and activity in
 * static fields and starts the service with the message in the intent; a null message stops the
 * service. onStart queues the message and restores its intent and activity, and a daemon Timer
 * made in onCreate checks the queue once a second, showing at most one due message per tick. Every
 * notification uses id 1024, so each new one replaces the one before.
 */
package com.weltador.game.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class NotificationService extends Service
{
	/**
	 * Synchronized because onStart adds to it on the main thread while the Timer thread reads and
	 * removes from it.
	 */
	static List<NotificationMessage>     m_MessageAdd = Collections.synchronizedList(new ArrayList<NotificationMessage>());
	static String s_SerKey = null;
	/**
	 * The intent and activity of the last non-remove-only message sent; every later queued message
	 * that is not remove-only gets these.
	 */
	static Intent s_Intent = null;
	static Activity s_Act = null;
	static int s_IconID = 0;
	NotificationMessage m_Message = null;
	Timer m_Timer = null;

	public NotificationService()
	{
		
	}
	
	public NotificationService(Context context)
	{
		
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// A daemon timer, starting at once and repeating every 1000 ms, so checking does not keep
		// the process alive on its own.
		m_Timer = new Timer(true);
		m_Timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if (NotificationService.this.GetNextMsg())
						NotificationService.this.showNotification(m_Message);
				}
			}
			, 0L, 1000L);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			// The message is read under s_SerKey; its intent and activity come from the statics.
			NotificationMessage message = (NotificationMessage)intent.getSerializableExtra(s_SerKey);
			if (!message.isRemoveOnly())
			{
				message.setIntent(s_Intent);
				message.setActivity(s_Act);
			}
			m_MessageAdd.add(message);
		}
	}

	@Override
	public void onDestroy()
	{
		m_Timer.cancel();
		super.onDestroy();
	}

	/**
	 * Scans the queue in order and takes the first message whose time is already past; removing it
	 * and returning at once keeps the index valid. For example, with two messages both due, the
	 * first is shown on this tick and the second a second later; a due remove-only message is just
	 * removed and returns false.
	 */
	public boolean GetNextMsg()
	{
		long now = System.currentTimeMillis();
		int count = m_MessageAdd.size();
		if (count > 0)
		{
			for (int i = 0; i < count; i ++)
			{
				if ((m_MessageAdd.get(i)).getTime() < now)
				{
					NotificationMessage msg = m_MessageAdd.get(i);
					if(msg.isRemoveOnly())
					{
						m_MessageAdd.remove(i);
						return false;
					}
					
					m_Message = msg;
					m_MessageAdd.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	public void showNotification(NotificationMessage tMsg)
	{
		Intent intent = tMsg.getIntent();
	    Activity  tContext = tMsg.getActivity();
	    
		// Needs a non-null intent and activity. Request code 0 for every message; the extras are
		// updated each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager tNotifyManager = (NotificationManager)tContext.getSystemService(NOTIFICATION_SERVICE);
		
		// Above API level 15 the Builder is used; older devices fill in the legacy Notification
		// fields and also get the default sound.
		boolean isNewApi = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
		if(isNewApi)
		{
			Notification n = new Notification.Builder(tContext)
														.setAutoCancel(true)
										                .setContentTitle(tMsg.getTitle())
										                .setContentText(tMsg.getMsg())
										                .setContentIntent(contentIntent)
										                .setSmallIcon(tMsg.getIconID())
										                .setWhen(tMsg.getTime())
										                .build();
			tNotifyManager.notify(1024, n);
		}
		else
		{
			@SuppressWarnings("deprecation")
			Notification n = new Notification();
			n.icon = tMsg.getIconID();
			n.when = tMsg.getTime();
			n.defaults = Notification.DEFAULT_SOUND;
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			
			n.setLatestEventInfo(this, tMsg.getTitle(), tMsg.getMsg(), contentIntent);
			tNotifyManager.notify(1024, n);
		}
	}
    
    public static void SendNotificationService(Activity tAct, NotificationMessage tMsg)
    {
    	Intent intent = new Intent();
  	   	intent.setClass(tAct, NotificationService.class);
		
  	   	try
  	   	{
  	   		
  	   		if(tMsg==null)
  	   		{
  	   			// A null message stops the service, which cancels its timer in onDestroy.
  	   			tAct.stopService(intent);
  	   		}
  	   		else
  	   		{
	  	   		Bundle bundle = new Bundle();
	  	   		// The message is stored under the package name as its key; its intent and activity
	  	   		// are not serialisable and go through the statics.
	  	   		if(!tMsg.isRemoveOnly())
	  	   		{
	  	   			s_Intent = tMsg.getIntent();
	  	   			s_Act = tMsg.getActivity();
	  	   		}
	  	   		bundle.putSerializable(ActivityTools.GetPackageName(), tMsg);
	  	   		intent.putExtras(bundle);
	  	   		tAct.startService(intent);
  	   		}
  	   	}
  	   	catch(Exception e)
  	   	{
  	   		// Any failure while building or sending the request is only printed, and the message
  	   		// is not queued.
  	   		System.out.println("------------- Error: " + e.toString() );
  	   	}
    }
}

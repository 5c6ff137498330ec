package com.hm.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hm.utils.DebugUtils;

/**
 * This class monitors the application and when no more Activities are bound to it, it runs the tear-down tasks.
 */
public class LifeCycleMonitorService extends Service
{
    @Override
    public IBinder onBind(Intent aIntent)
    {
        DebugUtils.log("Activity is bound to the life cycle monitor.");
        // Returning null still counts the bind; onDestroy runs after every bound activity has
        // unbound.
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        DebugUtils.log("No more Activities are bound to the life cycle monitor. Tearing down.");
        LifeCycleTasks.runOnTearDown(getApplicationContext());
        super.onDestroy();
    }
}

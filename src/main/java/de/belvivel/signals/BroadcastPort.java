/*
 * Broadcast receiver that reads a Serializable extra named "data" from each intent and hands it to
 * every object in the port set. For each port it uses reflection to find each public method with
 * exactly one parameter of the configured data type, and it invokes every match.
 */
package de.belvivel.signals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Delivers broadcast data to every registered port method that takes the data type.
 * 
 * @param <K>
 * @param <T>
 */
@SuppressWarnings("unused")
public class BroadcastPort<T extends Serializable, K> extends BroadcastReceiver {
    private Class<T> dataType;
    /**
     * Held by reference, not copied, so changes the caller makes show up at the next broadcast;
     * null means broadcasts are ignored.
     */
    private Set<Object> ports;

    public BroadcastPort(Class<T> dataType, Set<Object> ports) {
        this.dataType = dataType;
        this.ports = ports;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ports != null) {
            for (Object port : ports) {
                // The intent must carry extras, or getExtras gives null; the extra is read again
                // for each port.
                sendTo(port, (T) intent.getExtras().getSerializable("data"));
            }
        }
    }


    private void sendTo(Object port, T data) {
        try {
            boolean wasSend = false;
            // getMethods includes inherited public methods, so one port can receive the data
            // through several methods.
            for (Method m : port.getClass().getMethods()) {
                if (m.getParameterTypes().length != 1)
                    continue;
                // Needs exact class equality: with dataType String, a method taking Object is
                // skipped.
                if (m.getParameterTypes()[0].equals(this.dataType)) {
                    wasSend = true;
                    m.invoke(port, data);
                }
            }
            if (!wasSend)
                Log.e("SIGNAL", "Listener configured, but no matching function found for event :" + dataType + " and class " + port.getClass().getCanonicalName());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}

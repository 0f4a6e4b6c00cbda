/*
 * Starts an activity, or runs a helper class, chosen by name. launchIntent calls
 * AdController.prepare and passes a StartActivityTask for the intent to AdController.runAfterAd.
 * launchActivityByName resolves a class under the app's package and either launches it through
 * launchIntent or creates an instance and invokes its runIntent methods.
 */
package com.zalsarix;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IntentLauncher {
    public static void launchIntent(final Activity activity,
                              final Intent intent) {
        AdController.prepare();
        AdController.runAfterAd(activity, new StartActivityTask(activity, intent));
    }

    public static void launchActivityByName(final Activity activity,
                                      final String activityName,
                                      final String actName) {
        // Example: package org.sample and name ui.Player give org.sample.ui.Player, so only
        // classes under the app's package can be reached.
        final String className = activity.getPackageName() + "." + activityName;
        try {
            Class<?> runnableClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(runnableClass)) {
                Intent intent = new Intent(activity, runnableClass);
                // CLEAR_TOP brings an existing instance of the target in the task to the top,
                // finishing the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent(activity, intent);
            } else {
                // Otherwise instantiate the class and call its runIntent(Activity) methods.
                Object runnableInstance = runnableClass.newInstance();
                // getDeclaredMethods ignores inherited methods, so runIntent must be declared on
                // the class itself. Every method with that name is invoked with the activity, in
                // no guaranteed order.
                Method[] runnableMethods = runnableClass.getDeclaredMethods();
                for (Method runnableMethod : runnableMethods) {
                    if (runnableMethod.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is printed, and the loop goes
                            // on to any further runIntent method.
                            runnableMethod.invoke(runnableInstance, activity);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Unknown names are ignored.
        } catch (InstantiationException | IllegalAccessException e) {
            // A class without an accessible no-argument constructor, or an inaccessible runIntent,
            // ends here and nothing more runs.
            e.printStackTrace();
        }
    }
}

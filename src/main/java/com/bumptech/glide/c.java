/*
 * Static helpers that check a runtime permission together with its app-op mode, clamp an int to a
 * byte range without branching, search an iterator wrapper for an element, pick the first non-null
 * of two values, interleave two strings, and read or pull an EdgeEffect in a way that depends on
 * the API level. The reflective setter l feeds float arrays into a view's "set" methods and uses
 * the clamp d to build packed ARGB colors.
 */
package com.bumptech.glide;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EdgeEffect;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.q_2;

import appops.AppOpsHelper;
import appops.PermissionUtils;

import attributes.PropertyValue;

import checks.Checks;

import edgeeffect.EdgeEffectApi31;
import edgeeffect.EdgeEffectLegacy;

import iteration.IterableWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import nl.wellaria.tnd.R;

import objects.ObjectUtils;

import ordinals.Ordinals;

import player.WatchNextProgram;

import tv.Program;
import tv.ProgramBuilder;
import tv.WatchNextContract;

public abstract class c {
    /**
     * Returns a PermissionChecker code. It returns DENIED when the process lacks the permission.
     * It returns GRANTED when the permission has no matching app-op. Otherwise the op mode
     * decides: anything other than MODE_ALLOWED gives DENIED_APP_OP.
     */
    public static int c(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) != PackageManager.PERMISSION_DENIED) {
            String op = PermissionUtils.permissionToOp(permission);
            if (op != null) {
                // When the context reports no package name, the first package registered for this
                // uid stands in for it. A uid with no packages is denied outright.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return PermissionChecker.PERMISSION_DENIED;
                    }
                    packageName = packagesForUid[0];
                }
                int currentUid = android.os.Process.myUid();
                String currentPackageName = context.getPackageName();
                int mode;
                // This branch runs when the uid and package match the context's own. It is the
                // only branch that can use the API 29 two-step check; every other case goes
                // through a single checkOp on the package.
                if (currentUid == myUid && ObjectUtils.equal(currentPackageName, packageName)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AppOpsManager appOpsManager = AppOpsHelper.getAppOpsManager(context);
                        // On Android Q and later the op is checked first for the Binder calling
                        // uid. Only when that check allows it is the op checked again for this uid
                        // under the context's op package name, so both checks must pass.
                        mode = AppOpsHelper.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName);
                        if (mode == AppOpsManager.MODE_ALLOWED) {
                            mode = AppOpsHelper.checkOpNoThrow(appOpsManager, op, myUid, AppOpsHelper.getOpPackageName(context));
                        }
                    } else {
                        mode = PermissionUtils.checkOp(PermissionUtils.getSystemService(context, AppOpsManager.class), op, packageName);
                    }
                } else {
                    mode = PermissionUtils.checkOp(PermissionUtils.getSystemService(context, AppOpsManager.class), op, packageName);
                }
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return PermissionChecker.PERMISSION_DENIED_APP_OP;
                }
            }
            return PermissionChecker.PERMISSION_GRANTED;
        }
        return PermissionChecker.PERMISSION_DENIED;
    }

    // Clamps the value to the range 0..255 without branching.
    public static int d(int value) {
        // Worked values: -5 gives 0 because the sign mask zeroes it; 300 gives offset 45, which
        // the second mask turns into 0, so the result is 255; 100 gives offset -155, which is
        // kept, so the result is 100.
        int offset = (value & ~(value >> 31)) - 255;
        return (offset & offset >> 31) + 255;
    }

    /**
     * This is a linear scan that advances through wrapper.next() while the underlying iterator has
     * more elements. A null obj matches a null element. Any other obj is compared with its own
     * equals. The scan stops at the first match, so elements after the match are not consumed.
     */
    public static boolean f(IterableWrapper wrapper, Object obj) {
        Iterator iterator = wrapper.iterator;
        if (obj == null) {
            while (iterator.hasNext()) {
                if (wrapper.next() == null) {
                    return true;
                }
            }
        } else {
            while (iterator.hasNext()) {
                if (obj.equals(wrapper.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns first when it is non-null, even if second is also set. It throws
     * NullPointerException only when both are null.
     */
    public static Object g(Object first, Object second) {
        if (first != null) {
            return first;
        }
        if (second != null) {
            return second;
        }
        throw new NullPointerException("Both parameters are null");
    }

    /**
     * The pull distance can only be read on API 31 and later. Earlier versions always report 0.
     */
    public static float h(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    /**
     * Alternates characters, starting with first, which must be the same length as second or
     * exactly one longer. For example, "ace" and "bd" give "abcde", because index 2 has no char in
     * second. Any other length pair, such as "ab" with "abc", throws.
     */
    public static String i(String first, String second) {
        int length = first.length();
        int secondLength = second.length();
        int difference = length - secondLength;
        if (difference < 0 || difference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        int capacity = first.length() + second.length();
        StringBuilder builder = new StringBuilder(capacity);
        for (int index = 0; index < first.length(); index++) {
            builder.append(first.charAt(index));
            if (second.length() > index) {
                builder.append(second.charAt(index));
            }
        }
        return builder.toString();
    }

    public abstract List e(String str, List list);

    public static void j(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        // The parent walk runs only when a connection exists and the editor has no hint text. It
        // ends at the first parent that is not a View, which includes null at the top of the
        // hierarchy.
        if (inputConnection != null && editorInfo.hintText == null) {
            // Walks up the parent chain without acting on any of the parents.
            ViewParent parent = view.getParent();
            while (true) {
                ViewParent viewParent = parent;
                if (!(viewParent instanceof View)) {
                    return;
                }
                parent = viewParent.getParent();
            }
        }
    }

    /**
     * Returns the distance the effect consumed. On API 31 and later this comes from
     * onPullDistance. Older versions call onPull and report the full delta as consumed.
     */
    public static float k(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectLegacy.onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Calls "set" + name on the view's runtime class, with the parameter type chosen by the
     * ordinal of the property's type. Ordinals 0 to 6 map to int, float, ARGB int, ColorDrawable,
     * string (rejected), boolean and float. Only public methods are found, because getMethod is
     * used. A missing or inaccessible setter passes the view to d_2.p and prints the trace. An
     * exception thrown inside the setter is only printed.
     */
    public static void l(PropertyValue propertyValue, View view, float[] values) {
        boolean enabled = true;
        Class<?> cls = view.getClass();
        String name = propertyValue.name;
        String methodName = "set" + name;
        try {
            switch (Ordinals.ordinal(propertyValue.type)) {
                case 0:
                    // The float is truncated toward zero, so 2.9 is passed as 2.
                    cls.getMethod(methodName, new Class[]{Integer.TYPE}).invoke(view, new Object[]{Integer.valueOf((int) values[0])});
                    return;
                case 1:
                    cls.getMethod(methodName, new Class[]{Float.TYPE}).invoke(view, new Object[]{Float.valueOf(values[0])});
                    return;
                case 2: {
                    Method method = cls.getMethod(methodName, new Class[]{Integer.TYPE});
                    // Gamma-encodes the color components (1 / 2.2) into 0..255 channels
                    int red = d((int) (((float) Math.pow((double) values[0], 0.45454545454545453d)) * 255.0f));
                    int green = d((int) (((float) Math.pow((double) values[1], 0.45454545454545453d)) * 255.0f));
                    int blue = d((int) (((float) Math.pow((double) values[2], 0.45454545454545453d)) * 255.0f));
                    // Alpha is scaled linearly, without gamma, and every channel goes through d so
                    // it fits in 8 bits. For example, values {1, 1, 1, 0.5} give channels 255 and
                    // alpha 127 (0.5 × 255 = 127.5, truncated), packed as 0x7FFFFFFF.
                    method.invoke(view, new Object[]{Integer.valueOf((d((int) (values[3] * 255.0f)) << 24) | (red << 16) | (green << 8) | blue)});
                    return;
                }
                case 3: {
                    Method method = cls.getMethod(methodName, new Class[]{Drawable.class});
                    int red = d((int) (((float) Math.pow((double) values[0], 0.45454545454545453d)) * 255.0f));
                    int green = d((int) (((float) Math.pow((double) values[1], 0.45454545454545453d)) * 255.0f));
                    int blue = d((int) (((float) Math.pow((double) values[2], 0.45454545454545453d)) * 255.0f));
                    // The same ARGB packing as the int case, wrapped in a new ColorDrawable for
                    // setters that take a Drawable.
                    int color = (d((int) (values[3] * 255.0f)) << 24) | (red << 16) | (green << 8) | blue;
                    Object[] arguments = new Object[1];
                    ColorDrawable colorDrawable = new ColorDrawable();
                    arguments[0] = colorDrawable;
                    colorDrawable.setColor(color);
                    method.invoke(view, arguments);
                    return;
                }
                case 4:
                    throw new RuntimeException("unable to interpolate strings " + name);
                case 5:
                    Class booleanType = Boolean.TYPE;
                    Method method = cls.getMethod(methodName, new Class[]{booleanType});
                    Object[] arguments = new Object[1];
                    // Only values strictly above 0.5 enable the setter's flag. Exactly 0.5 and NaN
                    // both pass false.
                    if (!(values[0] > 0.5f)) {
                        enabled = false;
                    }
                    arguments[0] = Boolean.valueOf(enabled);
                    method.invoke(view, arguments);
                    return;
                case 6:
                    cls.getMethod(methodName, new Class[]{Float.TYPE}).invoke(view, new Object[]{Float.valueOf(values[0])});
                    return;
                // Ordinals outside 0 to 6 are ignored without calling any setter.
                default:
                    return;
            }
        } catch (NoSuchMethodException e) {
            d_2.p(view);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            d_2.p(view);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads an Android system property by reflectively calling the static get(String) of
 * android.os.SystemProperties and returns its value. If the class, the method or the call fails,
 * the error is printed and "1.0" is returned instead.
 */
package com.cylalor.permissionguide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyReader {
    
    
    @SuppressWarnings("rawtypes")
    public static String getProperty(String arg) {

        String value = "1.0";

        try {
            Class systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getDeclaredMethod("get",
                    new Class[]{String.class});
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) method.invoke(systemPropertiesClass,
                    new Object[]{arg});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }
}

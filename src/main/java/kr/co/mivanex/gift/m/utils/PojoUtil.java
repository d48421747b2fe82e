/*
 * Builds a JavaBean from a map by calling the class's setters reflectively, one setter per map
 * key.
 */
package kr.co.mivanex.gift.m.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class PojoUtil {

    public static Object convertMapToObject(Map map, Class clazz) {

        Iterator iterator = map.keySet().iterator();
        Object objJavaBean = null;
        try {
            objJavaBean = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (objJavaBean == null)
            return null;
        while (iterator.hasNext()) {
            String fieldName = (String) iterator.next();
            // A key such as "userName" becomes "setUserName", and only the first letter is
            // upper-cased.
            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            try {
                // getDeclaredMethods covers only methods declared on clazz itself, so inherited
                // setters are never called. Every overload with the matching name is tried; those
                // whose parameter type does not fit the value throw IllegalArgumentException,
                // which is caught, so the field keeps its default.
                Method[] methods = clazz.getDeclaredMethods();
                for (int i = 0; i <= methods.length - 1; i++) {
                    if (methodName.equals(methods[i].getName())) {
                        Logger.d("grs invoke : " + methodName);
                        methods[i].invoke(objJavaBean, map.get(fieldName));
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return objJavaBean;
    }
}

/*
 * Parsing recurses from createStrongObjectFromJSON through convert(), which branches on the raw
 * class of a TypeDiscoverInfo. Scalars are coerced by toNumber and toBoolean, and list types
 * recurse per element with the first generic argument. Any other class goes to createBean, which
 * builds the object with its no-arg constructor and recurses for each matching field using that
 * field's generic type. JSON null, and an empty string for a number or boolean, becomes null, and
 * createBean skips such values for primitive fields.
 */
package com.solsavio.sdk.net.json;

import com.solsavio.sdk.net.reflection.ReflectionUtils;
import com.solsavio.sdk.net.reflection.TypeDiscoverInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON工具：把JSON文本转成指定类型的对象。
 * 对象按 JSON 的 key 填入同名字段（含父类字段），未知的 key 忽略；
 * 支持 int/long/double/boolean（及其包装类型）、String、List&lt;X&gt; 和嵌套的对象。
 */
public class JsonUtility {

    /**
     * 由JSON创建对象
     * @param typeInfo 目标类型（ReflectionUtils.discoverType 的结果）
     * @param json     JSON文本
     * @return 目标类型的对象，JSON 为 null 时返回 null
     * @throws Exception JSON格式错误或与目标类型不符
     */
    public static Object createStrongObjectFromJSON(TypeDiscoverInfo typeInfo, String json) throws Exception {
        // nextValue reads only the first JSON value, so text after it is not checked. A top-level
        // null yields JSONObject.NULL, which convert turns into null.
        Object value = new JSONTokener(json).nextValue();
        return convert(typeInfo, value);
    }

    /**
     * 把一个JSON值转成目标类型，JSON null 转成 null
     */
    private static Object convert(TypeDiscoverInfo typeInfo, Object value) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> cls = typeInfo.getRawClass();
        // Object targets get the raw org.json value unconverted; untyped list elements end up
        // here.
        if (cls == Object.class) {
            return value;
        }
        if (cls == String.class) {
            // Numbers are written in JSON form, so a whole-valued double such as 12.0 comes out as
            // "12".
            if (value instanceof Number) {
                return JSONObject.numberToString((Number) value);
            }
            return value.toString();
        }
        if (cls == int.class || cls == Integer.class) {
            BigDecimal number = toNumber(value);
            // intValue drops the fraction and keeps the low 32 bits: "3.9" gives 3, and 4294967297
            // gives 1.
            return number == null ? null : number.intValue();
        }
        if (cls == long.class || cls == Long.class) {
            BigDecimal number = toNumber(value);
            return number == null ? null : number.longValue();
        }
        if (cls == double.class || cls == Double.class) {
            BigDecimal number = toNumber(value);
            return number == null ? null : number.doubleValue();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return toBoolean(value);
        }
        // Matches List, Collection, ArrayList and other supertypes of ArrayList; the result is
        // always an ArrayList.
        if (cls.isAssignableFrom(ArrayList.class)) {
            if (!(value instanceof JSONArray)) {
                throw new JSONException("Expected an array for " + cls.getName() + " but was " + value);
            }
            List<TypeDiscoverInfo> arguments = typeInfo.getGenericArguments();
            // A raw List has no generic argument, so its elements fall back to Object and stay as
            // org.json values.
            TypeDiscoverInfo elementInfo = arguments == null || arguments.isEmpty()
                    ? ReflectionUtils.discoverType(Object.class) : arguments.get(0);
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(elementInfo, array.get(i)));
            }
            return list;
        }
        // Everything else must come from a JSON object. An array for a non-list type, or a scalar
        // for a bean type, throws here.
        if (value instanceof JSONObject) {
            return createBean(cls, (JSONObject) value);
        }
        throw new JSONException("Cannot convert " + value + " to " + cls.getName());
    }

    /**
     * 创建对象并按 key 填入同名字段
     */
    private static Object createBean(Class<?> cls, JSONObject jsonObject) throws Exception {
        // Needs a no-arg constructor, which may be private. Without one, getDeclaredConstructor
        // throws NoSuchMethodException and the whole parse fails.
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Unknown keys are skipped, and static fields never receive a value.
            Field field = findField(cls, key);
            if (field == null) {
                continue;
            }
            Object fieldValue = convert(ReflectionUtils.discoverType(field.getGenericType()), jsonObject.get(key));
            // Example: {"age": ""} into an int field leaves it at 0 instead of failing in
            // field.set with null.
            if (fieldValue == null && field.getType().isPrimitive()) {
                // 基本类型保留默认值
                continue;
            }
            field.setAccessible(true);
            field.set(bean, fieldValue);
        }
        return bean;
    }

    /**
     * 查找同名的非静态字段，找不到时查父类
     */
    private static Field findField(Class<?> cls, String name) {
        // A subclass field hides a superclass field of the same name; the walk stops before
        // Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * 数字或数字字符串转成数字，空字符串为 null
     */
    private static BigDecimal toNumber(Object value) throws JSONException {
        if (value instanceof Number) {
            // Going through toString keeps a double's decimal text rather than its binary
            // expansion: 0.1 becomes BigDecimal 0.1.
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() == 0) {
                return null;
            }
            try {
                return new BigDecimal(text);
            } catch (NumberFormatException e) {
                throw new JSONException("Not a number: " + value);
            }
        }
        throw new JSONException("Not a number: " + value);
    }

    /**
     * true/false、数字（非0为真）或对应的字符串转成 boolean
     */
    private static Boolean toBoolean(Object value) throws JSONException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
            if (text.length() == 0) {
                return null;
            }
        }
        BigDecimal number = toNumber(value);
        // Example: 2 or "2" gives true, and 0 or "0.0" gives false. Any other string, an object or
        // an array throws from toNumber.
        return number == null ? null : number.signum() != 0;
    }
}

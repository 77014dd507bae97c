// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document as read at one moment. toObject maps the fields onto a bean through its public
 * setters or public fields (property names as Firestore derives them), converting numbers to the
 * declared type and a number to a Date as milliseconds; a {@link ServerTimestamp} property missing
 * from the document gets the document's last write time.
 */
public class DocumentSnapshot {

    private final String mPath;
    private final Map<String, Object> mData;
    private final Date mWritten;

    DocumentSnapshot(String path, Map<String, Object> data, Date written) {
        mPath = path;
        mData = data;
        mWritten = written;
    }

    public boolean exists() {
        return mData != null;
    }

    @NonNull
    public String getId() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /** The field at a dotted path such as {@code members.<uid>}, or null. */
    @Nullable
    public Object get(@NonNull String field) {
        return mData == null ? null : FirebaseFirestore.field(mData, field);
    }

    @Nullable
    public String getString(@NonNull String field) {
        Object v = get(field);
        if (v != null && !(v instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) v;
    }

    @Nullable
    public Map<String, Object> getData() {
        return mData == null ? null : (Map<String, Object>) FirebaseFirestore.value(mData);
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return mData == null ? null : toBean(mData, valueType, mWritten);
    }

    private static <T> T toBean(Map<String, Object> data, Class<T> type, Date written) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        }
        Map<String, Object> props = new LinkedHashMap<>(data);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ServerTimestamp.class) && props.get(f.getName()) == null) {
                    props.put(f.getName(), written);
                }
            }
        }
        for (Method m : type.getMethods()) {
            if (m.isAnnotationPresent(ServerTimestamp.class) && props.get(propertyName(m.getName())) == null) {
                props.put(propertyName(m.getName()), written);
            }
        }
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (!assign(bean, e.getKey(), e.getValue(), written) && !type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                Log.w("FirestoreStub", "No setter/field for " + e.getKey() + " found on class " + type.getName());
            }
        }
        return bean;
    }

    /** Sets the named property through its public setter or public field; false when there is none. */
    private static boolean assign(Object bean, String name, Object value, Date written) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
                        && name.equals(propertyName(m.getName()))) {
                    if (value != null || !m.getParameterTypes()[0].isPrimitive()) {
                        m.invoke(bean, convert(value, m.getGenericParameterTypes()[0], written));
                    }
                    return true;
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equals(name)) {
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(bean, convert(value, f.getGenericType(), written));
                    }
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not set property " + name + " on " + bean.getClass().getName(), e);
        }
        return false;
    }

    /** setFooBar, getFooBar and isFooBar name the property fooBar; a leading run of capitals is lowered. */
    private static String propertyName(String methodName) {
        String prefix = methodName.startsWith("is") ? "is" : methodName.substring(0, Math.min(3, methodName.length()));
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object convert(Object value, Type type, Date written) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), p.getActualTypeArguments()[1], written));
                }
                return out;
            }
            if (List.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) value) out.add(convert(o, p.getActualTypeArguments()[0], written));
                return out;
            }
            type = raw;
        }
        if (!(type instanceof Class)) return value;
        Class<?> c = boxed((Class<?>) type);
        if (c.isInstance(value)) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            // A number outside the int range wraps silently here, whereas Firestore's mapper
            // throws when a value does not fit in 32 bits.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            // Firestore's mapper accepts only a Date or a Timestamp for a Date property and throws
            // on a number, unlike this stub.
            if (c == Date.class) return new Date(n.longValue());
        }
        if (value instanceof Map && !c.isInterface()) return toBean((Map<String, Object>) value, c, written);
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> boxed(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == boolean.class) return Boolean.class;
        return c == char.class ? Character.class : Byte.class;
    }
}

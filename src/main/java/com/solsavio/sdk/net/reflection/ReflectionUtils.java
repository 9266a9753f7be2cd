/*
 * Turns a reflected Java type into a TypeDiscoverInfo tree by recursing into each generic
 * argument, so Map<String, List<Integer>> becomes Map with arguments [String, List with
 * [Integer]]. Wildcards and type variables collapse to their first upper bound, and any other Type
 * falls back to Object with no arguments.
 */
package com.solsavio.sdk.net.reflection;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具
 */
public class ReflectionUtils {

    /**
     * 分析类型
     * @param type Class 或泛型类型（如字段、方法参数的 getGenericType）
     * @return 原始类型和泛型参数
     */
    public static TypeDiscoverInfo discoverType(Type type) {
        List<TypeDiscoverInfo> arguments = new ArrayList<>();
        if (type instanceof Class) {
            return new TypeDiscoverInfo((Class<?>) type, arguments);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            for (Type argument : parameterizedType.getActualTypeArguments()) {
                arguments.add(discoverType(argument));
            }
            return new TypeDiscoverInfo((Class<?>) parameterizedType.getRawType(), arguments);
        }
        if (type instanceof GenericArrayType) {
            // 泛型数组（如 List<String>[]）：原始类型为数组类，唯一的参数为元素类型
            TypeDiscoverInfo component = discoverType(((GenericArrayType) type).getGenericComponentType());
            arguments.add(component);
            // The array class is built from the component's raw class, so for List<String>[] the
            // raw class is List[] and the single argument describes List<String>.
            return new TypeDiscoverInfo(Array.newInstance(component.getRawClass(), 0).getClass(), arguments);
        }
        if (type instanceof WildcardType) {
            // ? extends X 按 X 处理
            return discoverType(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            // T 按其第一个上界处理
            return discoverType(((TypeVariable<?>) type).getBounds()[0]);
        }
        return new TypeDiscoverInfo(Object.class, arguments);
    }
}

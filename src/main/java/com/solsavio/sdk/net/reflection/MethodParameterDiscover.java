/*
 * Turns a reflected method's generic parameter types and generic return type into TypeDiscoverInfo
 * values, passing each single type to ReflectionUtils.discoverType.
 */
package com.solsavio.sdk.net.reflection;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 方法参数分析器
 */
public class MethodParameterDiscover {

    /**
     * 分析方法参数
     * @param method 要分析的方法
     * @return 返回参数的类型列表
     */
    public static List<TypeDiscoverInfo> discoverParameter(Method method) {
        // Generic types keep their type arguments, so a List<String> parameter reaches
        // discoverType as a parameterized type rather than the raw List class.
        Type[] paramTypeList = method.getGenericParameterTypes();

        List<TypeDiscoverInfo> lsRet = new ArrayList<>();
        // The result keeps declaration order, and a method with no parameters yields an empty
        // list.
        for(Type paramType : paramTypeList) {
            lsRet.add(ReflectionUtils.discoverType(paramType));
        }

        return lsRet;
    }

    /**
     * 分析方法返回值类型
     * @param method 要分析的方法
     * @return 返回值的类型
     */
    public static TypeDiscoverInfo discoverReturnType(Method method) {
        return ReflectionUtils.discoverType(method.getGenericReturnType());
    }
}

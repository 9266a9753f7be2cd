/*
 * Holds one node of the tree that ReflectionUtils.discoverType builds, and ReflectionUtils passes
 * a new list on every call.
 */
package com.solsavio.sdk.net.reflection;

import java.util.List;

/**
 * 类型分析结果：原始类型，以及泛型参数的分析结果（如 List<String> 为 List 和 [String]）
 */
public class TypeDiscoverInfo {

    // 原始类型
    private final Class<?> rawClass;
    // 泛型参数，没有泛型时为空列表
    private final List<TypeDiscoverInfo> genericArguments;

    /**
     * The given list is stored itself, not copied, so later changes to it show through
     * getGenericArguments.
     */
    public TypeDiscoverInfo(Class<?> rawClass, List<TypeDiscoverInfo> genericArguments) {
        this.rawClass = rawClass;
        this.genericArguments = genericArguments;
    }

    public Class<?> getRawClass() {
        return rawClass;
    }

    public List<TypeDiscoverInfo> getGenericArguments() {
        return genericArguments;
    }
}

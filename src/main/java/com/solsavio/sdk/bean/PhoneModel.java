/*
 * Holds device facts in static fields shared by the whole process and turns them into one
 * query-string fragment. getBase walks a fixed list of keys, URL-encodes each value as UTF-8 and
 * writes every key even when its value is null, so the fragment always has the same keys in the
 * same order. isSimulator and isRoot are not part of it.
 */
package com.solsavio.sdk.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 设备信息，由 Util.setGrPhoneModel 在SDK初始化时填入，作为请求的公共参数。
 */
public class PhoneModel {

    // 基带版本
    public static String baseband;
    // 设备id
    public static String device_id;
    // 机型
    public static String device_model;
    // 品牌
    public static String device_brand;
    // 系统版本
    public static String system;
    public static String oaid;
    // 内存大小
    public static String memory;
    // CPU核数
    public static String cpu_count;
    // 剩余内存
    public static String remain_memory;
    // CPU型号
    public static String processor_model;
    // CPU最大频率
    public static String cpu_max_frequency;
    // 存储大小
    public static String disk_size;
    // 剩余存储
    public static String remain_disk_size;
    // 分辨率
    public static String screen_resolution;
    // 网络类型
    public static String network;
    // 游戏版本
    public static String app_version;
    // 是否模拟器
    public static boolean isSimulator;
    // 是否root
    public static boolean isRoot;

    /**
     * 设备信息的URL参数串，形如 "&device_id=...&device_model=..."（值已URL编码）
     */
    public static String getBase() {
        // Some wire names differ from the field names: system is sent as system_version,
        // processor_model as cpu_name and screen_resolution as resolution.
        StringBuilder sb = new StringBuilder();
        append(sb, "baseband", baseband);
        append(sb, "device_id", device_id);
        append(sb, "device_model", device_model);
        append(sb, "device_brand", device_brand);
        append(sb, "system_version", system);
        append(sb, "oaid", oaid);
        append(sb, "memory", memory);
        append(sb, "cpu_count", cpu_count);
        append(sb, "remain_memory", remain_memory);
        append(sb, "cpu_name", processor_model);
        append(sb, "cpu_max_frequency", cpu_max_frequency);
        append(sb, "disk_size", disk_size);
        append(sb, "remain_disk_size", remain_disk_size);
        append(sb, "resolution", screen_resolution);
        append(sb, "network", network);
        append(sb, "app_version", app_version);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // The key is written before the null check, so a null value gives "&oaid=" with nothing
        // after it rather than dropping the key; a value of "A B" gives "&device_model=A+B".
        sb.append('&').append(key).append('=');
        if (value != null) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        }
    }
}

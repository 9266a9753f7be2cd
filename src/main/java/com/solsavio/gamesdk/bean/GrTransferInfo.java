/*
 * Passes pay details between the game and the pay dialog as loose key/value pairs; GrPayDialog
 * reads payServerId and forwards the whole object to the pay calls.
 */
package com.solsavio.gamesdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付信息的传递容器：按 key 保存任意值（如 payRoleId、payProductName、productCount）。
 */
public class GrTransferInfo {

    // 信息类型（9000 游戏传入的支付信息，9001 传给支付界面的支付信息）
    private final int type;
    private final Map<String, Object> elements = new HashMap<String, Object>();

    public GrTransferInfo(int type) {
        this.type = type;
    }

    /**
     * 保存一个值，相同 key 覆盖
     */
    public void addElement(String key, Object value) {
        elements.put(key, value);
    }

    /**
     * 读取一个值，没有时为null
     */
    public Object getValueByKey(String key) {
        return elements.get(key);
    }
}

/*
 * Template base for a platform integration. Each public *SDK method logs and delegates to an
 * abstract hook that a subclass implements. initSDK and loginSDK also track progress in state. The
 * base class never sets StateInited or StateLogined itself, so isInited and isLogined become true
 * only once a subclass assigns state.
 */
package com.gr.sdk;

import com.solsavio.sdk.bean.GrAgentReportBean;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrSDKParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.pluginInterface.GRAddNewCallBack;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.NetWorkUtil;

public abstract class BaseSDK {

    /**
     * isInited and isLogined compare ordinals, so the order of these constants is the lifecycle
     * order. A new state must be inserted at its place in that order.
     */
    public enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }

    protected SDKState state = SDKState.StateDefault;

    /**
     * Set by loginSDK when it is called before init and never reset here. From then on, every
     * initSDK call also calls loginSDK after its init.
     */
    private boolean loginAfterInit;

    public void initSDK(GrSDKParams params) {
        getParams(params);
        LogUtil.i("f init sdk");
        init();
        if (loginAfterInit) {
            loginSDK();
        }
    }

    public void loginSDK() {

        LogUtil.i("f login sdk");

        // The token callback is registered before the init and network checks, so each call
        // replaces it even when no login follows.
        GrSDK.getInstance().setTokenCallBack(new GRAddNewCallBack.GetTokenData() {
            @Override
            public void onGetTokenData() {
                LogUtil.i("f gettoken success");
                getTokenSuccess();
            }
        });
        if (!isInited()) {
            loginAfterInit = true;
            init();
            return;
        }

        // With no network connection the call returns silently and state stays unchanged.
        if (!NetWorkUtil.isConnected(GrSDK.getInstance().getContext())) {
            return;
        }

        state = SDKState.StateLogin;
        login();
    }

    public void logoutSDK() {
        LogUtil.i("f logout sdk");
        logout();
    }

    public void exitSDK() {
        LogUtil.i("f exit sdk");
        exit();
    }

    public void submitExtraDataSDK(GrUserExtraData data) {
        LogUtil.i("f submitExtraData sdk");
        submitExtraData(data);
    }

    public void reportAgentSDK(GrAgentReportBean grAgentReportBean) {
        LogUtil.i("f reportAgent sdk");
        reportAgent(grAgentReportBean);
    }

    public void paySDK(GrPayParams params) {
        LogUtil.i("f pay sdk");
        pay(params);
    }

    private boolean isInited() {
        // Example: StateLogin (ordinal 3) and StateLogined (4) both count as inited; StateIniting
        // (1) does not.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    protected abstract void init();

    protected abstract void login();

    protected abstract void logout();

    protected abstract void exit();

    protected abstract void submitExtraData(GrUserExtraData data);

    protected abstract void reportAgent(GrAgentReportBean grAgentReportBean);

    protected abstract void pay(GrPayParams params);

    protected abstract void getParams(GrSDKParams grSDKParams);

    protected abstract void getTokenSuccess();
}

/*
 * Bridge exposed to a WebView's JavaScript. Each @JavascriptInterface method turns string
 * arguments or JSON into SDK beans and posts them, tagged with a GR* code, to a WeakHandler bound
 * to the main looper. The handler's callback then dispatches to GrAPI (pay, extended data, login,
 * logout, player info) or opens GrOnlineActivity, so those calls run on the UI thread and not on
 * the thread that invoked the bridge. Background music is handled synchronously instead:
 * grSetMusic creates or releases a looping MediaPlayer, and pauseMusic and startMusic let the host
 * toggle it.
 */
package com.solsavio.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.activity.GrOnlineActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GamePlayerBean;
import com.solsavio.sdk.bean.GrMusic;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.net.json.JsonUtility;
import com.solsavio.sdk.net.reflection.ReflectionUtils;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;

/**
 * webview与html交互接口
 */

public class WebViewJsInterfaceImp implements WebViewJsInterface {

    /**
     * Used by the handler for GrAPI calls, intents, toasts and resource lookups, and as the
     * context for creating the MediaPlayer.
     */
    private Activity activity;
    /**
     * Message what codes shared by the bridge methods and the handler switch; a code without a
     * case in that switch is silently ignored.
     */
    private final int GRPAY = 0;
    private final int GRSUBMITEXTENDDATA = 1;
    private final int GRLOGIN = 2;
    private final int GRLOGOUT = 3;
    private final int GRGAMEPLAYERINFO = 4;
    private final int GRAUTOLOGINFAIL = 5;
    private final int GRQQONLINE = 6;
    private final int GR53ONLINE = 7;
    private WeakHandler handler;

    public WebViewJsInterfaceImp(Activity activity) {
        this.activity = activity;
        // Bound to the main looper so GrAPI calls and startActivity always run on the UI thread,
        // whichever thread the posting bridge method ran on.
        handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GRPAY:
                        GrAPI.getInstance().grPay(activity, (GrPayParams) msg.obj);
                        break;
                    case GRSUBMITEXTENDDATA:
                        GrAPI.getInstance().grSubmitExtendData(activity, (GrUserExtraData) msg.obj);
                        break;
                    case GRLOGIN:
                        // Login starts only while SPUtil reports GR_COM_PLATFORM_SUCCESS as false,
                        // so repeated grLogin calls after a successful login do nothing.
                        if (!SPUtil.getBoolValue(activity, "GR_COM_PLATFORM_SUCCESS")) {
                            GrAPI.getInstance().grLogin(activity);
                        }
                        break;
                    case GRLOGOUT:
                        GrAPI.getInstance().grLogout(activity);
                        break;
                    case GRGAMEPLAYERINFO:
                        // Only roleId, roleName and serverName are forwarded; the concatenation
                        // with "" turns a null field into the text "null".
                        GrAPI.getInstance().grSetGamePlayerInfo(activity, ((GamePlayerBean) msg.obj).getRoleId() + "", ((GamePlayerBean) msg.obj).getRoleName() + "", ((GamePlayerBean) msg.obj).getServerName() + "");
                        break;
                    case GRAUTOLOGINFAIL:
                        // Unlike GRLOGIN, this shows the gr_loginfail string and then starts login
                        // without checking the stored success flag.
                        ToastUtils.toastShow(activity, GrRUtil.string(activity, "gr_loginfail"));
                        GrAPI.getInstance().grLogin(activity);
                        break;
                    case GRQQONLINE:
                        // QQ chat needs the QQ client installed; without it only a gr_install_qq
                        // toast appears and no activity starts.
                        if (AppUtils.isQQClientAvailable(activity)) {
                            Intent intent = new Intent(activity, GrOnlineActivity.class);
                            intent.putExtra("qqUrl", (String) msg.obj);
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.toastShow(activity,GrRUtil.string(activity, "gr_install_qq"));
                        }
                        break;
                    case GR53ONLINE:
                        // Same activity as the QQ case, but with no client check and the URL
                        // placed under the 53Url extra in place of qqUrl.
                        Intent intent = new Intent(activity, GrOnlineActivity.class);
                        intent.putExtra("53Url", (String) msg.obj);
                        activity.startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }

    @JavascriptInterface
    public void pay() {
        // Fixed order of 1 item, 100 coins and price 1 for role and server "1"; the extension is
        // the current time in milliseconds, so each call carries a different extension.
        GrPayParams grPayParams = new GrPayParams();
        grPayParams.setBuyNum(1);
        grPayParams.setCoinNum(100);
        grPayParams.setExtension("" + System.currentTimeMillis());
        grPayParams.setPrice(1);
        grPayParams.setProductId("1");
        grPayParams.setProductName("元宝");
        grPayParams.setProductDesc("购买100元宝");
        grPayParams.setRoleId("1");
        grPayParams.setRoleLevel(1);
        grPayParams.setRoleName("测试角色名");
        grPayParams.setServerId("1");
        grPayParams.setServerName("测试");
        grPayParams.setVip("vip1");
        handler.sendMessage(handler.obtainMessage(GRPAY, grPayParams));
    }

    @JavascriptInterface
    @Override
    public void pay(String buyNum, String coin, String extension, String price, String productId, String productName,
                    String productDesc, String roleId, String roleLevel, String roleName, String serverId, String serverName, String vip) {
        // buyNum, coin, price and roleLevel go through Integer.valueOf, so a value such as "6.0",
        // "" or null throws NumberFormatException before anything is posted and the payment is
        // dropped with only a stack trace. The string fields use "" + value, so a null becomes the
        // text "null".
        try {
            GrPayParams grPayParams = new GrPayParams();
            grPayParams.setBuyNum(Integer.valueOf(buyNum));
            grPayParams.setCoinNum(Integer.valueOf(coin));
            grPayParams.setExtension(extension + "");
            grPayParams.setPrice(Integer.valueOf(price));
            grPayParams.setProductId("" + productId);
            grPayParams.setProductName("" + productName);
            grPayParams.setProductDesc("" + productDesc);
            grPayParams.setRoleId("" + roleId);
            grPayParams.setRoleLevel(Integer.valueOf(roleLevel));
            grPayParams.setRoleName("" + roleName);
            grPayParams.setServerId("" + serverId);
            grPayParams.setServerName("" + serverName);
            grPayParams.setVip("" + vip);

            // The message is posted only after every field has parsed, so the handler never sees a
            // half-filled GrPayParams.
            Message message = new Message();
            message.what = GRPAY;
            message.obj = grPayParams;
            handler.sendMessage(message);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pay(String json) {
        try {
            // The JSON is mapped onto GrPayParams by reflection; any parse failure is caught here
            // and no payment message is posted.
            GrPayParams grPayParams = (GrPayParams) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(GrPayParams.class), json);
            Message message = new Message();
            message.what = GRPAY;
            message.obj = grPayParams;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void playerInfo(String roleId, String roleName, String serverId, String serverName) {
        // Nothing is parsed here, so this call always posts, with null arguments stored as they
        // are.
        GamePlayerBean gamePlayerBean = new GamePlayerBean();
        gamePlayerBean.setRoleId(roleId);
        gamePlayerBean.setRoleName(roleName);
        gamePlayerBean.setServerId(serverId);
        gamePlayerBean.setServerName(serverName);

        Message message = new Message();
        message.what = GRGAMEPLAYERINFO;
        message.obj = gamePlayerBean;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    @Override
    public void grSubmitExtendData(String dataType, String serverID, String serverName, String roleName, String roleLevel,
                                   String roleId, String moneyNum, String roleCreateTime, String guildId, String guildName, String guildLevel, String guildLeader, String power,
                                   String professionid, String profession, String gender, String professionroleid, String professionrolename, String vip,
                                   String money, String orderid) {
        // Logged before parsing, so the raw strings show up even when a numeric field later fails
        // and the submission is skipped.
        Log.e("solsavio", "GRUserExtraData [dataType=" + dataType + ", roleID=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleCreateTime="
                + roleCreateTime + ", serverID=" + serverID + ", serverName=" + serverName + ", orderId=" + orderid + ", money=" + money
                + ", moneyNum=" + moneyNum + ", guildId=" + guildId + ", guildName=" + guildName + ", guildLevel=" + guildLevel + ", guildLeader="
                + guildLeader + ", professionid=" + professionid + ", profession=" + profession + ", gender=" + gender + ", professionroleid="
                + professionroleid + ", professionrolename=" + professionrolename + ", power=" + power + ", vip=" + vip + "]");

        GrUserExtraData extraData = new GrUserExtraData();
        try {
            // dataType, roleCreateTime, power, professionid, professionroleid, vip and money must
            // all parse as numbers; if any one of them is null or non-numeric, the exception skips
            // the whole submission. For example, roleCreateTime "1.5e9" fails Long.valueOf.
            extraData.setDataType(Integer.valueOf(dataType));
            extraData.setServerID(serverID + "");
            extraData.setServerName(serverName + "");
            extraData.setRoleName(roleName + "");
            extraData.setRoleLevel(roleLevel + "");
            extraData.setRoleID(roleId + "");
            extraData.setMoneyNum(moneyNum + "");
            extraData.setRoleCreateTime(Long.valueOf(roleCreateTime));
            extraData.setGuildId(guildId + "");
            extraData.setGuildName(guildName + "");
            extraData.setGuildLevel(guildLevel + "");
            extraData.setGuildLeader(guildLeader + "");
            extraData.setPower(Long.valueOf(power));
            extraData.setProfessionid(Integer.valueOf(professionid));
            extraData.setProfession(profession + "");
            extraData.setGender(gender + "");
            extraData.setProfessionroleid(Integer.valueOf(professionroleid));
            extraData.setProfessionrolename(professionrolename + "");
            extraData.setVip(Integer.valueOf(vip));
            extraData.setMoney(Integer.valueOf(money));
            extraData.setOrderId(orderid + "");

            Message message = new Message();
            message.what = GRSUBMITEXTENDDATA;
            message.obj = extraData;
            handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void grSubmitExtendData(String json) {
        try {
            // Reflection-based JSON mapping as in pay(String); on failure nothing is posted and
            // only a stack trace is printed.
            GrUserExtraData extraData = (GrUserExtraData) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(GrUserExtraData.class), json);
            Message message = new Message();
            message.what = GRSUBMITEXTENDDATA;
            message.obj = extraData;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void grQQOnline(String url) {
        // The URL is passed on unchanged; the check for the QQ client happens later, on the main
        // thread.
        Message message = new Message();
        message.what = GRQQONLINE;
        message.obj = url;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    @Override
    public void gr53Online(String url) {
        Message message = new Message();
        message.what = GR53ONLINE;
        message.obj = url;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    @Override
    public void grLogin() {
        // Carries no payload; the handler decides from the stored success flag whether a login is
        // started.
        Message message = new Message();
        message.what = GRLOGIN;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    @Override
    public void grReLogin() {
        Message message = new Message();
        // Posts GRAUTOLOGINFAIL, which shows the failure toast and then always restarts login.
        message.what = GRAUTOLOGINFAIL;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    @Override
    public void grLogout() {
        Message message = new Message();
        // Logout is always forwarded, with no check of login state.
        message.what = GRLOGOUT;
        handler.sendMessage(message);
    }



    @JavascriptInterface
    public void grSetMusic(String json) {
        // Any action other than exactly "open", including a missing one, stops and releases the
        // player. A parse failure or a null result throws inside the try, so playback is left as
        // it was.
        try {
            Log.e("solsavio", " Music : " + json);
            GrMusic grMusic = (GrMusic) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(GrMusic.class), json);
            if ("open".equals(grMusic.getAction())) {
                initMediaPlayer();
            } else {
                stopMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pausing keeps the player, so startMusic can resume from the same point; both methods do
     * nothing before the first open or after stopMusic.
     */
    public void pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void startMusic() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }


    /**
     * A released MediaPlayer cannot be reused, so the field is cleared and the next "open" has to
     * create a new one through initMediaPlayer.
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Null means no player exists; every music method checks for this before touching the player.
     */
    private MediaPlayer mediaPlayer;

    private void initMediaPlayer() {
        try {
            // Releasing any current player first stops repeated "open" calls from leaving several
            // players playing at once.
            stopMusic();
            // MediaPlayer.create returns null on failure, so setLooping then throws and is caught,
            // leaving mediaPlayer null and no music playing.
            mediaPlayer = MediaPlayer.create(activity, GrR.raw.main_theme);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @JavascriptInterface
    @Override
    public String grSDKVersion() {
        Log.e("solsavio", "grSDKVersion ： " + GrControlCenter.getInstance().getVersion());
        // Returned synchronously to JavaScript, unlike the posted calls, so the page receives the
        // version string as the call's result.
        return GrControlCenter.getInstance().getVersion();
    }
}

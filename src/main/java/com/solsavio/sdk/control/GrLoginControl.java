/*
 * Builds the login dialog and runs the two login requests for GrControlCenter. createLoginDialog
 * merges the server's history with accounts kept in local preferences through changeList, and
 * saveHistoryAccount records those local accounts, newest first. startLogin and startAutoLogin
 * both send the request through LoginService and turn the LoginReturn into a single int result
 * code. On success they save the credentials and start the float view, then pass the code back to
 * the caller's HttpCallBack under the same request code. Any exception while handling the answer
 * becomes an onFailure.
 */
package com.solsavio.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.dialog.GrLoginDialog;
import com.solsavio.sdk.floatView.GrFloatView;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrLoginControl {

    private static GrLoginControl loginControl;

    public static GrLoginControl getInstance(){
        if (loginControl == null) {
            synchronized (GrLoginControl.class) {
                loginControl = new GrLoginControl();
            }
        }
        return loginControl;
    }
    private GrLoginControl(){

    }

    public void createLoginDialog(Activity activity, List<LoginBean> historyList){
        GrLoginDialog loginDialog = GrLoginDialog.getInstance(activity);

        List<LoginBean> list = changeList(activity,historyList);

        // The account and password boxes are filled from the server list's first entry, not from
        // the merged list, so an account known only locally is never prefilled.
        LoginBean loginBean = new LoginBean();
        if(historyList !=null&& historyList.size()>0){
            loginBean = historyList.get(0);
        }

        loginDialog.setAccountText(loginBean.getU());
        loginDialog.setPasswordText(loginBean.getP());
        loginDialog.setList(list);

        loginDialog.show();
    }
    private List<LoginBean> changeList(Context context,List<LoginBean> list){

        // The saved value is a comma-separated string of accounts, newest first, as
        // saveHistoryAccount writes it.
        String historyAccount = SPUtil.getString(context, "history_account");
        List<LoginBean> resultList = new ArrayList<>();
        if(!TextUtils.isEmpty(historyAccount)){
            List<String> accountList = new ArrayList<String>();
            if(historyAccount.contains(",")){
                accountList = Arrays.asList(historyAccount.split(","));
            }else{
                accountList.add(historyAccount);
            }

            // With no server list, the result holds only the local accounts, in saved order, each
            // as a bean with just its account set.
            if (list == null||list.size()<0){
                for (String account:accountList){
                    LoginBean loginBean = new LoginBean();
                    loginBean.setU(account);
                    resultList.add(loginBean);
                }
            }else {

                // The dialog holds at most 14 entries: server entries come first in their own
                // order, then local accounts the server did not name fill the rest. For example,
                // server A,B,C plus saved D,A,E gives A,B,C,D,E.
                if(list.size()<14) {

                    resultList.addAll(list);
                    List<String> loginList = new ArrayList<>();
                    for (LoginBean loginBean:list){
                        loginList.add(loginBean.getU());
                    }
                    for(String account:accountList){
                        // The limit of 14 is checked for each account because every addition grows
                        // resultList; with 12 server entries, only the first two new local
                        // accounts fit.
                        if(!loginList.contains(account)&&resultList.size()<14) {
                            LoginBean loginHistory = new LoginBean();
                            loginHistory.setU(account);
                            resultList.add(loginHistory);
                        }
                    }
                } else {
                    // The server's list fills the dialog's 14 places: no local account is added.
                    resultList.addAll(list);
                }

            }
        }else{
            // Without local history the server list is used as it is, or an empty list when it is
            // null, so setList never receives null.
            if(list!=null)
                resultList.addAll(list);
        }

        return resultList;
    }
   /**
    * Needs a session object that is already stored, because it reads the account name from it.
    */
   public void saveHistoryAccount(Context context){

       String account = GrBaseInfo.getInstance().getSessionObj(context).getUname();
       String historyAccount = SPUtil.getString(context, "history_account");
       StringBuilder sbAccount = new StringBuilder();
       if(!TextUtils.isEmpty(account)){
           if(!TextUtils.isEmpty(historyAccount)){
               // Whole comma-separated entries are compared, so a name that is a prefix of a saved
               // one is still added. For example, saved B,C with account A gives A,B,C, while
               // account B leaves it unchanged.
               if(!Arrays.asList(historyAccount.split(",")).contains(account)){
                   sbAccount.append(account);
                   sbAccount.append(",");
                   sbAccount.append(historyAccount);
                   SPUtil.share(context,"history_account", sbAccount.toString());
               }
           }else{
               // There is no size limit here; the limit of 14 in changeList only trims what the
               // dialog shows.
               sbAccount.append(account);
               SPUtil.share(context,"history_account", sbAccount.toString());
           }
       }

   }

   /**
    * The result is -995 on success, -996 for server error -2, -997 for error -5, -998 for any
    * other error and -999 for a null answer. The caller receives it as the object passed to
    * onResponse.
    */
   public void startLogin(final Context context, final int what, final String account, final String password, final HttpCallBack httpCallBack){
        LoginService.getInstance().login(context, what,account, password,new HttpCallBack() {
            @Override
            public void onResponse(int code, Object object) {
                try {
                    LoginReturn loginReturn = (LoginReturn) object;

                    int result = -995;
                    // The session object is replaced before any check, so a failed or null answer
                    // also overwrites the stored session, which startAutoLogin does not do.
                    GrBaseInfo.getInstance().setSessionObj(context,loginReturn);
                    if(loginReturn==null){
                        result = -999;
                    }else {
                        if (loginReturn.getRet() == 1) {
                            result = -995;
                            // password is the MD5 the callers pass, so no typed password is kept
                            SPUtil.share(context,"solsavio_account",account);
                            SPUtil.share(context,"solsavio_password",password);
                            // The auto-login flag is set only when the app's meta-data tag is 1;
                            // for any other value the next login shows the dialog.
                            if(Util.getIntFromMetaData(context,"SOLSAVIO_VERSION_TAG")==1){
                                SPUtil.share(context,"solsavio_login",true);
                            }

                            int hideWindow  = loginReturn.getHidewindow();

                            // A hidewindow of 0 shows the float view. The cast needs the context
                            // to be an Activity; a failed cast goes to the catch and becomes
                            // onFailure.
                            if(hideWindow==0)
                                GrFloatView.getInstance().startFloatView(((Activity)context));


                        } else {
                            if (loginReturn.getError() == -5) {
                                result = -997;
                                // Every server-side failure clears the auto-login flag, so a saved
                                // password that no longer works is not retried automatically on
                                // the next login.
                                SPUtil.share(context,"solsavio_login",false);
                            } else if (loginReturn.getError() == -2) {
                                result = -996;
                                SPUtil.share(context,"solsavio_login",false);
                            } else {
                                result = -998;
                                SPUtil.share(context,"solsavio_login",false);
                            }
                        }
                    }

                    httpCallBack.onResponse(code,result);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed cast of the answer, is reported as a
                    // failure under the same code, which GrControlCenter turns into -100.
                    httpCallBack.onFailure(code,e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String s) {
                httpCallBack.onFailure(code,s);
            }
        });


   }

    /**
     * Unlike startLogin, this stores the session only on success and neither sets nor clears the
     * auto-login flag; the result is -995, -5 or -100.
     */
    public void startAutoLogin(final Context context, final int what, final String account, final String password, final HttpCallBack httpCallBack){
        LoginService.getInstance().login(context, what,account, password, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object object) {
                try{
                    LoginReturn loginReturn = (LoginReturn) object;

                    int result = -100;//默认返回-100 表示登录失败
                    if (loginReturn!=null){
                        if (loginReturn.getRet() == 1) {
                            result = -995;
                            GrBaseInfo.getInstance().setSessionObj(context,loginReturn);
                            SPUtil.share(context,"solsavio_account",account);
                            SPUtil.share(context,"solsavio_password",password);

                            int hideWindow  = loginReturn.getHidewindow();

                            if(hideWindow==0)
                                GrFloatView.getInstance().startFloatView(((Activity)context));
                        }else {
                            if (loginReturn.getError() == -5) {
                                // Server error -5 is passed on unchanged, while every other error,
                                // and a null answer, stays -100.
                                result = -5;
                            }else{
                                result = -100;
                            }
                        }

                    }

                    httpCallBack.onResponse(code,result);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpCallBack.onFailure(code,e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String s) {
                httpCallBack.onFailure(code,s);
            }

        });

    }

}

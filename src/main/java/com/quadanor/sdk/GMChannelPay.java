/*
 * Runs a purchase through an external wallet app in two steps. pay first creates a Channel_Pay
 * order on the GM platform and keeps the returned order number in a static field. It then launches
 * the wallet activity for the product, or offers a store download when launching fails. payend
 * later sends that kept order number, together with the wallet's order number, back to the
 * platform to close the order, so it must follow a successful pay.
 */
package com.quadanor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class GMChannelPay {
    /**
     * Created when the class is first initialized, so it posts to the Looper of that thread. It is
     * used to bring the install prompt back from the worker thread.
     */
    static Handler mHandler = new Handler();
    /**
     * Shared between pay and payend, and each successful order creation overwrites it, so only the
     * latest order can be closed.
     */
    static String OrderSN;//GM订单号

    public static void pay(final Context mContext, final String productId) {
        //在GM平台下单
        final GMAPI gmapi = new GMAPI(mContext);
        final GMDialog dialog = new GMDialog(mContext);
        gmapi.GMPay_CreateOrder(GMAPI.GMPayTypeId.Channel_Pay, "", new GMAPI.APIResult() {
            @Override
            public void OnSuccess(Object Data) {
                dialog.dismiss();
                // The order number is taken from the string form of the result object.
                OrderSN = Data.toString();
                //继续支付流程
                Log.i("第三方渠道支付", "GMLog_"+"GM平台下单成功");
                // The wallet is launched from a new thread, so any UI shown after a failure must
                // go through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("第三方渠道支付", "GMLog_"+"第三方渠道开始购买");
                        ComponentName cn = new ComponentName(
                                "com.trueqwallet.payingsafe",
                                "com.hellobanana.orange.MainActivity");
                        // Any exception thrown while building or starting the intent, not only a
                        // missing wallet app, leads to the install prompt below.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setComponent(cn);
                            // mContext must be an Activity, since the result for Channel_RequestCode comes back
                            // through its onActivityResult.
                            intent.putExtra("product_id", productId);
                            ((Activity)mContext).startActivityForResult(intent, GMApp.Channel_RequestCode);
                        } catch (Exception e) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                                    alertDialog.setTitle("請安裝支付助手");
                                    alertDialog.setMessage("您的手機目前還沒有安裝支付助手，請前往Googleplay商店下載安裝之後再進行支付");
                                    // Download opens the market page for the wallet's package,
                                    // which is the same package named in the component above.
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Comm.openApplicationMarket(mContext, "com.trueqwallet.payingsafe");
                                        }
                                    });
                                    // Cancel only closes the dialog.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alertDialog.show();
                                }
                            });

                        }
                    }
                }).start();
            }

            @Override
            public void OnError(String Msg) {
                // When order creation fails, the error text is passed to the dialog's Task and no
                // wallet is launched.
                dialog.dismiss();
                dialog.Task(Msg);
            }
        });

    }

    public static void payend(final Context mContext,String ChannelOrderSN) {
        //把第三方订单号和GM订单号提交到GM平台，完成结单
        final GMAPI gmapi = new GMAPI(mContext);
        final GMDialog dialog = new GMDialog(mContext);
        // Uses the OrderSN kept by pay rather than a parameter, so the platform receives whichever
        // order was created last in this process.
        gmapi.GMPay_Callback(GMAPI.GMPayTypeId.Channel_Pay, OrderSN, ChannelOrderSN, "", new GMAPI.APIResult() {
            @Override
            public void OnSuccess(Object Data) {
                dialog.dismiss();
                Log.i("第三方渠道支付", "GMLog_"+"支付完成，提交回调数据到平台");
                // The success text comes from the string resource named PaySuccess.
                dialog.Task(mContext.getString(Comm.getStringResIDByName(mContext, "PaySuccess")));
            }

            @Override
            public void OnError(String Msg) {
                // The platform's error text is logged and handed to Task, the same way pay handles
                // its errors.
                Log.i("第三方渠道支付", "GMLog_"+"支付完成，GM平台结单失败，Msg=" + Msg);
                dialog.dismiss();
                dialog.Task(Msg);
            }
        });
    }
}

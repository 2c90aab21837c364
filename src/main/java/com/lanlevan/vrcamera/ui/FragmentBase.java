/*
 * Base for the app's fragments, adding shared UI helpers and optional connectivity callbacks. A
 * single static Toast is reused by every fragment. Each show call removes any pending cancel,
 * updates the text, shows the toast and schedules a new cancel on the shared Handler. When a
 * subclass returns true from shouldReceiveNetChanges, onCreate registers a NetChangeReceiver on
 * the host activity and onDestroy unregisters it. The receiver turns each connectivity broadcast
 * into hook calls unless setNetListening(false) has paused it. After view injection, afterViews
 * leads through initAfterViews to the abstract initViews.
 */
package com.lanlevan.vrcamera.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.lanlevan.module.app.ModuleFragment;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.connect.NetControl;
import com.lanlevan.vrcamera.ui.widget.dialog.DTProgressDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Description : BaseFragment
 */
@EFragment
public abstract class FragmentBase extends ModuleFragment {
    
    // 全局共用一个Toast
    private static Toast toast;
    /**
     * Static, so every fragment shares it. It is bound to the looper of the thread that first
     * loads this class, and it runs the delayed toast cancels.
     */
    private static Handler handler = new Handler();
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            // Posted only after toast has been assigned, so toast is non-null when this runs.
            toast.cancel();
        }
    };
    
    /**
     * Holds only the most recently shown dialog. Each show call replaces it, so
     * dismissProgressDialog reaches only the latest one.
     */
    private Dialog progressDialog; // 进度对话框
    
    private NetChangeReceiver netChangeReceiver;
    /**
     * Starts true. While false, NetChangeReceiver still logs each broadcast but calls no hooks.
     */
    private boolean netListening = true;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shouldReceiveNetChanges must return the same value here and in onDestroy, because both
        // registration and unregistration depend on it.
        if(shouldReceiveNetChanges()){
            netChangeReceiver = new NetChangeReceiver();
            registerBroadcast(netChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    
    /**
     * Looks the view up in the host activity; returns null when the fragment is not attached.
     */
    public View findViewById(@IdRes int id) {
        return getActivity() != null ? getActivity().findViewById(id) : null;
    }
    
    public View findViewInView(@NonNull View container, @IdRes int id) {
        return container.findViewById(id);
    }
    
    /**
     * 初始化View控件
     */
    protected abstract void initViews();
    
    
    /**
     * 视图注入完成后调用
     */
    @AfterViews
    public void afterViews() {
        // A subclass that overrides initAfterViews without calling super will bypass initViews.
        initAfterViews();
    }

    /**
     * Same hook under the name some generated subclasses call.
     */
    public void initAfterViews() {
        initViews();
    }

    /**
     * Turns the net-change callbacks off or back on.
     */
    public void setNetListening(boolean listening) {
        netListening = listening;
    }
    
    public void registerBroadcast(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Registers on hostActivity rather than on the fragment, so unregistering must go through
        // the same object.
        hostActivity.registerReceiver(broadcastReceiver, intentFilter);
    }
    
    public String getClassName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * 是否监听网络变化
     */
    public boolean shouldReceiveNetChanges() {
        return false;
    }
    
    /**
     * 显示进度条对话框
     */
    public void showProgressDialog() {
        // Needs the fragment attached, because the dialog is built on getContext(). A new dialog
        // is made on every call.
        progressDialog = new DTProgressDialog(getContext());
        progressDialog.show();
    }
    
    /**
     * 显示不可取消的进度条对话框
     */
    public void showProgressDialogNotCancelable() {
        progressDialog = new DTProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * 隐藏进度条对话框
     */
    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever created or the current one is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    
    /**
     * 显示短时间Toast
     */
    public void showShortToast(String msg) {
        if (toast != null) {
            // Dropping the pending cancel stops an earlier timer from hiding the new text early.
            // The reused toast keeps the duration it was created with; only its text and cancel
            // delay change. For example, a long toast reused here is cancelled 1000 ms after this
            // call.
            handler.removeCallbacks(hideToastTask);
            toast.setText(msg);
        }else {
            toast = Toast.makeText(hostContext, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideToastTask, 1000);
        toast.show();
    }
    
    public void showShortToast(int stringId){
        showShortToast(getString(stringId));
    }
    
    /**
     * 显示长时间Toast
     */
    public void showLongToast(String msg) {
        if (toast != null) {
            handler.removeCallbacks(hideToastTask);
            toast.setText(msg);
        }else {
            toast = Toast.makeText(hostContext, msg, Toast.LENGTH_LONG);
        }
        // Uses a 3000 ms cancel delay and otherwise follows the same reuse rules as
        // showShortToast.
        handler.postDelayed(hideToastTask, 3000);
        toast.show();
    }
    
    public void showLongToast(int stringId){
        showLongToast(getString(stringId));
    }
    
    /**
     * Called first for every broadcast handled while listening, before any of the more specific
     * hooks below.
     */
    protected void onNetStateChanging(){

    }
    
    protected void onMobileConnected(){
        
    }
    
    protected void onWifiConnected(){
        
    }
    
    protected void onNetDisconnected(){
        
    }
    
    protected void onNetConnected(String ssid){
        
    }
    
    /**
     * An inner class, so it can read netListening and call this fragment's overridable hooks.
     */
    public class NetChangeReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logged before the netListening check, so even a paused fragment records every
            // broadcast action.
            Logger.debug("NetChangeReceiver","BroadcastReceiver:-->"+intent.getAction());
            if (!netListening) {
                return;
            }
            onNetStateChanging();
            // Order of callbacks: onNetStateChanging always runs first. A camera connection takes
            // precedence. Otherwise onNetDisconnected runs, followed by the Wi-Fi callback, or
            // the mobile one when mobile data is up.
            if(NetControl.getInstance().isConnectedToCamera()){
                onNetConnected(NetControl.getInstance().getWifiSsid());
            }else {
                onNetDisconnected();
                if(NetControl.getInstance().isWifiConnected()){
                    onWifiConnected();
                }else if(NetControl.getInstance().isMobileNetworkConnected()){
                    onMobileConnected();
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(shouldReceiveNetChanges()){
            // Unregisters the receiver created in onCreate. This relies on shouldReceiveNetChanges
            // giving the same answer as it did there.
            hostActivity.unregisterReceiver(netChangeReceiver);
        }
    }
}

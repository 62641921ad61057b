/*
 * Turns the close-system-dialogs broadcast into a home-press callback. startListening registers
 * the inner receiver, each broadcast goes through handleIntent, and only those whose reason is
 * "homekey" reach the listener. stopListening should follow startListening, because Android throws
 * when unregistering a receiver that was never registered.
 */
package com.cmcm.cmgame.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 监听Home键广播
 */
class HomeKeyReceiver(private val context: Context) {

    private val receiver = HomeKeyBroadcastReceiver()
    private var listener: HomeKeyListener? = null

    interface HomeKeyListener {
        fun onHomePressed()
    }

    //注册广播
    fun startListening() {
        context.registerReceiver(
            receiver,
            IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        )
    }

    //设置Home键按下监听
    fun setOnHomePressListener(onHomeBtnPressListener: HomeKeyListener) {
        listener = onHomeBtnPressListener
    }

    //取消注册广播
    fun stopListening() {
        context.unregisterReceiver(receiver)
    }


    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val reason = intent.getStringExtra("reason")
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action && "homekey" == reason) {
                // If no listener is set, the press is ignored; setOnHomePressListener replaces any
                // earlier listener.
                listener?.onHomePressed()
            }
        }
    }

    //广播
    inner class HomeKeyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handleIntent(intent)
        }
    }
}

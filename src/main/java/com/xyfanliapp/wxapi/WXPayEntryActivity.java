package com.xyfanliapp.wxapi;

/**
 * WeChat returns here after a payment; handled like the other answers.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}

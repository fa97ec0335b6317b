/*
 * Chat screen; it declares nothing beyond what BaseActivity provides.
 */
package com.garbetro.rc.activity;

public class ChatActivity extends BaseActivity {
}
